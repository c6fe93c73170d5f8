/*
 * Immutable description of one speech request: audio format, model spec, mode, user token, timeout
 * and priority, plus the session stamps from SessionBase. The Builder holds defaults and passes
 * its fields straight to the constructor.
 */
package app.model;

import app.common.model.SpeechModel;
import app.model.config.EngineModelType;
import app.model.config.ModelSpec;

public class SpeechRequest extends SessionBase {

    private ModelSpec spec;

    private int sampleRate;

    private int channelCount;

    private int bufferSize;

    private int mode;

    private String userId;

    private int timeout;

    private String appId;

    private SpeechModel model;

    private int priority;

    public SpeechRequest(String appId, ModelSpec spec, SpeechModel model, int sampleRate, int channelCount, int bufferSize, int mode, String token, int timeout, int priority) {
        // Session type is always 0 for speech requests.
        super(0);

        this.model = model;
        this.appId = appId;
        this.spec = spec;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
        this.mode = mode;
        // The token argument is stored as userId and returned by getUserId.
        this.userId = token;
        this.timeout = timeout;
        this.priority = priority;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the ModelSpec given as spec.
     */
    public ModelSpec getConfig() {
        return spec;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getUserId() {
        return userId;
    }

    public int getTimeout() {
        return timeout;
    }

    public SpeechModel getModel() {
        return model;
    }

    public String getAppId() {
        return appId;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Builder defaults are a 16k model spec, mode 1 and timeout 1, with sample rate, channels and
     * buffer size at zero until set. It has no setters for appId, userId or priority, so build
     * passes null, null and 0 for them.
     */
    public static class Builder {

        /**
         * Uses the deprecated three-argument ModelSpec constructor, which ignores its middle
         * argument, giving name "16k_0" and rate 1.
         */
        ModelSpec spec = new ModelSpec(EngineModelType.EngineModelType16K.getCode(), 0, 1);

        int sampleRate;

        int channelCount;

        int bufferSize;

        int mode = 1;

        String userId;

        int timeout = 1;

        String appId;

        SpeechModel model;

        int priority;

        public Builder setSpec(ModelSpec spec) {
            this.spec = spec;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setModel(SpeechModel model) {
            this.model = model;
            return this;
        }

        /**
         * Each call makes a new request, so one Builder can build several with the same settings;
         * each request gets its own start time and ids.
         */
        public SpeechRequest build() {
            return new SpeechRequest(appId, spec, model, sampleRate, channelCount, bufferSize, mode, userId, timeout, priority);
        }
    }
}
