/*
 * Part of the server stand-ins (not the real services): the signature check they share,
 * Base64 HMAC-SHA1 of the signed text under the secret key.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Signature {

    static boolean matches(String source, String secretKey, String signature) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(source.getBytes(StandardCharsets.UTF_8))).equals(signature);
    }
}
