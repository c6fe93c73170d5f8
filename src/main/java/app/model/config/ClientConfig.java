/*
 * Immutable network settings: timeouts, ping interval, chunk size, backoff factor and four flags.
 * Instances come only from the Builder, because the constructor is private.
 */
package app.model.config;

public class ClientConfig {

    /**
     * The constructor overwrites these field initializers, so these defaults never reach a built
     * instance; the Builder's defaults apply instead.
     */
    private boolean logEnabled = false;

    /**
     * Built configs carry the Builder's false unless setKeepAlive(true) is called.
     */
    private boolean keepAlive = true;

    private boolean useTls = false;

    private boolean retryEnabled = false;

    private int connectTimeout = 1500;

    private int readTimeout = 5000;

    private int chunkSize = 200;

    private int writeTimeout = 5000;

    private int idleTimeout = 5000;

    private int pingInterval = 80;

    /**
     * Built configs carry the Builder's 2.5, not this 3.
     */
    private float backoffFactor = 3;

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public float getBackoffFactor() {
        return backoffFactor;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public boolean isUseTls() {
        return useTls;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Argument order differs from field order, and build passes the arguments by position, so any
     * change to this signature must be matched in build.
     */
    private ClientConfig(int connectTimeout, int writeTimeout, int idleTimeout, int pingInterval, int readTimeout, int chunkSize, float backoffFactor, boolean keepAlive, boolean logEnabled, boolean useTls, boolean retryEnabled) {

        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.idleTimeout = idleTimeout;
        this.pingInterval = pingInterval;
        this.backoffFactor = backoffFactor;
        this.chunkSize = chunkSize;
        this.keepAlive = keepAlive;
        this.logEnabled = logEnabled;
        this.useTls = useTls;
        this.retryEnabled = retryEnabled;
        this.readTimeout = readTimeout;
    }

    /**
     * Only read and connect timeouts, ping interval, keep-alive and logging can be set; everything
     * else keeps these defaults.
     */
    public static class Builder {

        int readTimeout = 5000;

        int connectTimeout = 1500;

        int writeTimeout = 5000;

        int idleTimeout = 5000;

        int pingInterval = 80;

        int chunkSize = 200;

        /**
         * The Builder has no setter for this, so it becomes the backoff factor of every built
         * config.
         */
        float backoffFactor = 2.5F;

        boolean logEnabled = false;

        /**
         * Keep-alive is off by default here, unlike the outer field initializer.
         */
        boolean keepAlive = false;

        boolean useTls = false;

        boolean retryEnabled = false;

        /**
         * Example: new Builder().setReadTimeout(3000).build() gives read 3000, connect 1500, write
         * and idle 5000, ping 80, chunk 200, backoff 2.5, and all four flags false.
         */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setPingInterval(int pingInterval) {
            this.pingInterval = pingInterval;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * Each build copies the current primitive values, so later setter calls on the same
         * Builder don't affect configs already built.
         */
        public ClientConfig build() {
            return new ClientConfig(connectTimeout, writeTimeout, idleTimeout, pingInterval, readTimeout, chunkSize, backoffFactor, keepAlive, logEnabled, useTls, retryEnabled);
        }

    }
}
