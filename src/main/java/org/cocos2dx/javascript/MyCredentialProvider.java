/*
 * Computes a request signature on the device: the HMAC-SHA1 of the source string under the secret
 * key, both read as UTF-8, encoded as one-line Base64. SpeechClient passes it the unsigned URL it
 * built and adds the result to the query as the signature pair.
 */
package org.cocos2dx.javascript;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import speech.sdk.core.auth.CredentialProvider;

/**
 * Signs speech requests on the device with the secret key the app holds.
 */
public class MyCredentialProvider extends CredentialProvider {

    @Override
    public String getAuthorization(String source, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(source.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
