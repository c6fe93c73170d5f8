package speech.sdk.core.auth;

/**
 * Signs the SDK's requests: the app hands one in to SpeechClient.
 */
public abstract class CredentialProvider {

    /**
     * Returns the Base64 HMAC-SHA1 signature of source under secretKey.
     */
    public abstract String getAuthorization(String source, String secretKey);
}
