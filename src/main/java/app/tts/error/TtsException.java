package app.tts.error;

import app.tts.TtsErrorCode;

/**
 * A failed text-to-speech call: the error code, and its message or the cause's.
 */
public class TtsException extends Exception {

    private final TtsErrorCode errorCode;

    public TtsException(TtsErrorCode errorCode) {
        this(errorCode, errorCode.getMessage());
    }

    public TtsException(TtsErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public TtsErrorCode getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode.getCode();
    }
}
