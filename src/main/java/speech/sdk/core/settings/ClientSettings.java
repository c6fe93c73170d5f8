package speech.sdk.core.settings;

import app.model.config.ServerProtocol;

/**
 * SDK-wide settings, read when a SpeechClient is made.
 */
public class ClientSettings {

    private static int maxRecognizeConcurrency = 1;

    private static int maxSliceConcurrency = 1;

    private static String serverAddress = ServerProtocol.ServerProtocolWSS.getPrefix() + "asr.cloud.tencent.com/asr/v2/";

    /**
     * How many recognitions record at once.
     */
    public static void setMaxRecognizeConcurrency(int max) {
        maxRecognizeConcurrency = max;
    }

    /**
     * How many audio slices are sent at once.
     */
    public static void setMaxSliceConcurrency(int max) {
        maxSliceConcurrency = max;
    }

    /**
     * The recognition service's base URL, ending in "/"; the app id follows it.
     */
    public static void setServerAddress(String address) {
        serverAddress = address;
    }

    public static int getMaxRecognizeConcurrency() {
        return maxRecognizeConcurrency;
    }

    public static int getMaxSliceConcurrency() {
        return maxSliceConcurrency;
    }

    public static String getServerAddress() {
        return serverAddress;
    }
}
