package app.model;

/**
 * Session settings carried together with an error code and message.
 */
public class SessionParams extends ErrorInfo {

    private final String appKey;

    private final int channels;

    private final String token;

    @Deprecated
    private final String legacyValue;

    private final boolean vadEnabled;

    private final int bufferSize;

    private int priority;

    private int timeout;

    /**
     * With this constructor priority and timeout stay 0, and model goes to legacyValue.
     */
    @Deprecated
    public SessionParams(String appKey, int channels, String token, int code, String message, String model, boolean vadEnable, int reserved, int bufferSize) {
        super(code, message);

        this.appKey = appKey;
        this.channels = channels;
        this.token = token;
        this.legacyValue = model;
        this.vadEnabled = vadEnable;
        this.bufferSize = bufferSize;
    }

    @Deprecated
    public String getLegacyValue() {
        return legacyValue;
    }

    public int getTimeout() {
        return timeout;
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

    public int getPriority() {
        return priority;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * legacyValue is always the empty string here; reserved is not stored by either constructor.
     */
    public SessionParams(String appKey, int channels, String token, int code, String message, boolean vadEnable, int reserved, int bufferSize, int priority, int timeout) {
        super(code, message);
        this.appKey = appKey;
        this.channels = channels;
        this.token = token;
        this.legacyValue = "";
        this.vadEnabled = vadEnable;
        this.bufferSize = bufferSize;
        this.priority = priority;
        this.timeout = timeout;
    }

}
