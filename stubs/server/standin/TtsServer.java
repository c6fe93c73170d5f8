/*
 * Stand-in for the text-to-speech service (the real one can't be had here): an HTTP server on
 * this machine, built on okhttp's MockWebServer, answering the TextToVoice action of a signed form
 * POST. It checks the signature with the secret key it is given and speaks Text with Debian's
 * espeak-ng (Mandarin voice), resampled by sox to 16 kHz mono 16-bit PCM.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class TtsServer implements Closeable {

    private final MockWebServer server = new MockWebServer();

    public TtsServer(final String secretKey) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return new MockResponse().setBody(answer(request, secretKey).toString());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.start();
    }

    /**
     * The address for TtsEngine.setServerAddress.
     */
    public String baseUrl() {
        return server.url("/").toString();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private static JSONObject answer(RecordedRequest request, String secretKey) throws Exception {
        SortedMap<String, String> params = new TreeMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String signature = params.remove("Signature");
        JSONObject response = new JSONObject().put("RequestId", UUID.randomUUID().toString());
        if (!"TextToVoice".equals(params.get("Action"))) {
            response.put("Error", error("InvalidAction", "only TextToVoice is served"));
        } else if (!Signature.matches("POST" + request.getHeader("Host") + request.getRequestUrl().encodedPath() + "?", params, secretKey, signature)) {
            response.put("Error", error("AuthFailure.SignatureFailure", "the signature does not match"));
        } else {
            response.put("Audio", Base64.getEncoder().encodeToString(speak(params.get("Text"))))
                    .put("SessionId", params.get("SessionId"));
        }
        return new JSONObject().put("Response", response);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("Code", code).put("Message", message);
    }

    /**
     * The text spoken by espeak-ng, as 16 kHz mono 16-bit little-endian PCM.
     */
    public static byte[] speak(String text) throws IOException {
        List<Process> pipeline = ProcessBuilder.startPipeline(Arrays.asList(
                new ProcessBuilder("espeak-ng", "-v", "cmn", "--stdout").redirectError(ProcessBuilder.Redirect.DISCARD),
                new ProcessBuilder("sox", "-D", "-t", "wav", "-", "-r", "16000", "-c", "1", "-b", "16",
                        "-e", "signed-integer", "-t", "raw", "-").redirectError(ProcessBuilder.Redirect.DISCARD)));
        try (OutputStream in = pipeline.get(0).getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return pipeline.get(1).getInputStream().readAllBytes();
    }
}
