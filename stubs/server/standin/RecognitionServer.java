/*
 * Stand-in for the realtime speech recognition service (the real one can't be had here): a
 * websocket server on this machine at /asr/v2/<appid>, built on okhttp's MockWebServer.
 *
 * It checks the signature with the secret key it is given (code 4002 otherwise). No served
 * package recognizes speech, so its recognition is plain: the audio bytes it receives, zero bytes
 * dropped, read as UTF-8 text. Each audio frame is answered with the segment's text so far
 * (slice_type 0, then 1); a frame of silence after text ends the segment (slice_type 2). The end
 * frame is answered with a final message, then it closes. Times are the byte count at 16 kHz
 * 16-bit, in milliseconds.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionServer implements Closeable {

    private static final int BYTES_PER_MS = 32;

    private final MockWebServer server = new MockWebServer();

    public RecognitionServer(final String secretKey) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if (!url.encodedPath().startsWith("/asr/v2/")) {
                    return new MockResponse().setResponseCode(404);
                }
                SortedMap<String, String> params = new TreeMap<>();
                for (String name : url.queryParameterNames()) {
                    params.put(name, url.queryParameter(name));
                }
                String signature = params.remove("signature");
                boolean signed;
                try {
                    signed = Signature.matches(request.getHeader("Host") + url.encodedPath() + "?", params, secretKey, signature);
                } catch (Exception e) {
                    signed = false;
                }
                return new MockResponse().withWebSocketUpgrade(new Session(url.queryParameter("voice_id"), signed));
            }
        });
        server.start();
    }

    /**
     * The base URL for ClientSettings.setServerAddress.
     */
    public String baseUrl() {
        return server.url("/asr/v2/").toString();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private static class Session extends WebSocketListener {
        final String voiceId;
        final boolean signed;
        final ByteArrayOutputStream segment = new ByteArrayOutputStream();
        long received;
        long segmentStart;
        int index;

        Session(String voiceId, boolean signed) {
            this.voiceId = voiceId;
            this.signed = signed;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (signed) {
                socket.send(message(0, "success").toString());
            } else {
                socket.send(message(4002, "signature check failed").toString());
                socket.close(1000, null);
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (segment.size() == 0) {
                segmentStart = received;
            }
            received += bytes.size();
            int before = segment.size();
            for (byte b : bytes.toByteArray()) {
                if (b != 0) {
                    segment.write(b);
                }
            }
            if (segment.size() > before) {
                socket.send(result(before == 0 ? 0 : 1));
            } else if (before > 0) {
                endSegment(socket);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (segment.size() > 0) {
                endSegment(socket);
            }
            try {
                socket.send(message(0, "success").put("final", 1).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            socket.close(1000, null);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        private void endSegment(WebSocket socket) {
            socket.send(result(2));
            segment.reset();
            index++;
        }

        private String result(int sliceType) {
            try {
                JSONObject result = new JSONObject().put("slice_type", sliceType).put("index", index)
                        .put("start_time", segmentStart / BYTES_PER_MS).put("end_time", received / BYTES_PER_MS)
                        .put("voice_text_str", new String(segment.toByteArray(), StandardCharsets.UTF_8));
                return message(0, "success").put("result", result).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private JSONObject message(int code, String message) {
            try {
                return new JSONObject().put("code", code).put("message", message).put("voice_id", voiceId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
