/*
 * Value object for one recognition result, carrying text, timing, audio settings and the error
 * code and message kept by ErrorInfo. Two constructors fill it: the deprecated one keeps a model
 * name, and the other carries start and end times.
 */
package app.model;

/**
 * One recognition result: its voice id, text, start and end time, with an error code and message.
 */
public class SessionParams extends ErrorInfo {

    private final String voiceId;

    private final int channels;

    private final String text;

    @Deprecated
    private final String legacyValue;

    private final boolean vadEnabled;

    private final int bufferSize;

    /**
     * Not final because the deprecated constructor never assigns it, which leaves it at 0; endTime
     * behaves the same way.
     */
    private int startTime;

    private int endTime;

    /**
     * With this constructor startTime and endTime stay 0, and model goes to legacyValue.
     */
    @Deprecated
    public SessionParams(String voiceId, int channels, String text, int code, String message, String model, boolean vadEnable, int reserved, int bufferSize) {
        super(code, message);

        this.voiceId = voiceId;
        this.channels = channels;
        this.text = text;
        this.legacyValue = model;
        this.vadEnabled = vadEnable;
        this.bufferSize = bufferSize;
    }

    @Deprecated
    public String getLegacyValue() {
        return legacyValue;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getChannels() {
        return channels;
    }

    public boolean isVadEnabled() {
        return vadEnabled;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }

    public String getVoiceId() {
        return voiceId;
    }

    /**
     * Preferred constructor: the same as the deprecated one without the model, plus start and end
     * times stored as given.
     */
    public SessionParams(String voiceId, int channels, String text, int code, String message, boolean vadEnable, int reserved, int bufferSize, int startTime, int endTime) {
        super(code, message);
        this.voiceId = voiceId;
        this.channels = channels;
        this.text = text;
        // legacyValue is the empty string here, so getLegacyValue never returns null for results
        // built this way.
        this.legacyValue = "";
        this.vadEnabled = vadEnable;
        this.bufferSize = bufferSize;
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
