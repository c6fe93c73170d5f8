/*
 * Part of the server stand-ins (not the real services): the signature check they share,
 * Base64 HMAC-SHA1 of the signed text under the secret key.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.SortedMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Signature {

    /**
     * Whether signature signs prefix followed by the sorted pairs joined as "k=v&k=v".
     */
    static boolean matches(String prefix, SortedMap<String, String> params, String secretKey, String signature) throws Exception {
        StringBuilder source = new StringBuilder(prefix);
        for (Map.Entry<String, String> param : params.entrySet()) {
            source.append(source.length() == prefix.length() ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return signature != null && Base64.getEncoder().encodeToString(mac.doFinal(source.toString().getBytes(StandardCharsets.UTF_8))).equals(signature);
    }
}
