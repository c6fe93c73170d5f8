package app.network.error;

/**
 * A failed network task: an ErrorCode's code and message, or an HTTP status and its message.
 */
public class TaskException extends Exception {

    private final int code;

    public TaskException(ErrorCode errorCode) {
        this(errorCode.getCode(), errorCode.getMessage());
    }

    public TaskException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "TaskException{code=" + code + ", message=" + getMessage() + "}";
    }
}
