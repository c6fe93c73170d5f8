/*
 * Immutable pair of a numeric code and a message, extended by result types so that task results
 * carry their error state.
 */
package app.model;

public class ErrorInfo {

    protected final int code;

    protected final String message;

    public ErrorInfo(int code, String message) {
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
