/*
 * Codes -201 to -204, which TtsException carries. TtsSynthesizer reports the last three by stage:
 * a request that failed, an error reply from the server, or audio the player refused.
 */
package app.tts;

/**
 * What a text-to-speech call reports when it fails.
 */
public enum TtsErrorCode {
    TTS_ERROR_CODE_TTS_NOT_INITIALIZED(-201, "the TTS client is not initialized: app id, secret id and secret key are needed"),
    TTS_ERROR_CODE_REQUEST_FAILED(-202, "the TTS request failed"),
    TTS_ERROR_CODE_SERVER_ERROR(-203, "the TTS server answered an error"),
    TTS_ERROR_CODE_PLAYBACK_FAILED(-204, "the audio could not be played");

    private final int code;

    private final String message;

    TtsErrorCode(int code, String message) {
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
