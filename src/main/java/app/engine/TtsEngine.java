/*
 * Holds one speaker's credentials and voice settings. TtsSynthesizer copies the secret id, project
 * id, speed, volume and voice type into each request and signs the request with the secret key.
 * The server address is static, so every instance shares it.
 */
package app.engine;

import android.text.TextUtils;

import app.model.config.ServerProtocol;

/**
 * The text-to-speech settings and credentials TtsClient sets.
 */
public class TtsEngine {

    /**
     * Static, so setServerAddress retargets every engine at once; TtsSynthesizer keeps only what
     * follows "://" when it signs, so the address must contain a scheme.
     */
    private static String serverAddress = ServerProtocol.ServerProtocolHTTPS.getPrefix() + "tts.tencentcloudapi.com/";

    private Long appId;

    private String secretId;

    private String secretKey;

    private Long projectId;

    private int speed;

    private int volume;

    /**
     * Stays 1001 until setVoiceType is called; speed and volume start at 0, the int default.
     */
    private int voiceType = 1001;

    /**
     * The TTS service's URL; every engine sends to it.
     */
    public static void setServerAddress(String address) {
        serverAddress = address;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    /**
     * True once the app id, secret id and secret key are there.
     */
    public boolean isInitialized() {
        // Project id, speed, volume and voice type are not checked here, only the three values a
        // signed request cannot do without.
        return appId != null && !TextUtils.isEmpty(secretId) && !TextUtils.isEmpty(secretKey);
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }
}
