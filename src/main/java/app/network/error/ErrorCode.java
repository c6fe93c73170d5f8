/*
 * Fixed codes, -101 to -105, for the ways a network task can fail. TaskException(ErrorCode) copies
 * both code and message, while TtsSynthesizer's parser pairs RESPONSE_PARSE_FAILED's code with the
 * parser's own error text.
 */
package app.network.error;

/**
 * Network failures. Shared constants: a failure's own text goes into its TaskException instead.
 */
public enum ErrorCode {
    SERVER_RESPONSE_IS_NULL(-101, "the server response is null"),
    SERVER_CONNECT_TIME_OUT(-102, "connect to the server timed out"),
    SERVER_CONNECT_ERROR(-103, "connect to the server failed"),
    SERVER_CONNECT_FAILED(-104, "the request to the server failed"),
    RESPONSE_PARSE_FAILED(-105, "the server response could not be parsed");

    private final int code;

    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
