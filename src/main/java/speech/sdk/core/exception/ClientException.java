package speech.sdk.core.exception;

/**
 * A failure on the client side of a recognition: bad arguments, recording or connection.
 */
public class ClientException extends Exception {

    public static final int INVALID_PARAMETER = 1001;

    public static final int AUDIO_RECORD_FAILED = 1002;

    public static final int CONNECT_FAILED = 1003;

    private final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + getMessage() + "}";
    }
}
