/*
 * Runs realtime speech recognition sessions. startRecognize signs a query URL and opens a
 * websocket whose listener is a Recognition. Once the socket opens, the Recognition runs on the
 * recognize pool: it reads buffers from the request's SpeechModel and sends each as little-endian
 * bytes through a WebSocketTask on the slice pool, then sends an empty frame of type 1 when the
 * source ends. Server messages drive the listeners segment by segment until one is marked final.
 * Every way out goes through finish, and sessions are kept by the request's uuid hash so that
 * cancel can find them.
 */
package speech.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.common.model.SpeechModel;
import app.listener.AudioListener;
import app.listener.SessionListener;
import app.listener.SpeechListener;
import app.log.Logger;
import app.model.SessionParams;
import app.model.SpeechRequest;
import app.model.config.ClientConfig;
import app.network.RequestParams;
import app.network.WebSocketTask;
import app.network.error.TaskException;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;
import speech.sdk.core.auth.CredentialProvider;
import speech.sdk.core.exception.ClientException;
import speech.sdk.core.exception.ServerException;
import speech.sdk.core.settings.ClientSettings;

/**
 * Realtime recognition: records the request's audio, streams it over a websocket to the
 * recognition service and reports its answers to the listeners.
 */
public class SpeechClient {

    /**
     * 1600 samples is 0.1 s of 16 kHz audio, sent as 3200 bytes per frame.
     */
    private static final int BUFFER_SAMPLES = 1600;

    /**
     * The expired pair is the timestamp plus 86400 seconds.
     */
    private static final long SIGNATURE_LIFETIME_SECONDS = 24 * 60 * 60;

    private final org.slf4j.Logger logger = LoggerFactory.getLogger(SpeechClient.class);

    private final int appId;

    private final String secretId;

    private final String secretKey;

    private final CredentialProvider credentialProvider;

    /**
     * Each session holds one of these threads for its whole recording, so the pool size from
     * ClientSettings caps how many recordings run at once.
     */
    private final ExecutorService recognizeExecutor;

    private final ExecutorService sliceExecutor;

    /**
     * Keyed by getUuidHash; a second request with the same hash replaces the first one's entry.
     */
    private final Map<Integer, Recognition> running = new ConcurrentHashMap<>();

    public SpeechClient(Context context, int appId, int projectId, String secretId, String secretKey, CredentialProvider credentialProvider) throws ClientException {
        if (context == null || TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey) || credentialProvider == null) {
            // Fails before any thread pool is created.
            throw new ClientException(ClientException.INVALID_PARAMETER, "context, secret id, secret key and credential provider are required");
        }
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.credentialProvider = credentialProvider;
        recognizeExecutor = Executors.newFixedThreadPool(ClientSettings.getMaxRecognizeConcurrency());
        sliceExecutor = Executors.newFixedThreadPool(ClientSettings.getMaxSliceConcurrency());
    }

    public void startRecognize(SpeechRequest request, SpeechListener speechListener, AudioListener audioListener, SessionListener sessionListener, ClientConfig config) {
        Recognition recognition = new Recognition(request, speechListener, audioListener, sessionListener);
        // Each session gets its own client, so finish can shut down its threads and connections
        // without touching other sessions; without keep-alive the pool keeps no idle connection
        // and evicts after 1 ms.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .pingInterval(config.getPingInterval(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(config.isRetryEnabled())
                .connectionPool(config.isKeepAlive() ? new ConnectionPool(5, config.getIdleTimeout(), TimeUnit.MILLISECONDS)
                        : new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                .build();
        // Only the URL is used; the signed query is already in it.
        String url = requestParams(request, config).getUrl();
        Logger.logDebug(logger, "connect to " + url);
        // Set before the asynchronous connect, so finish can free the client even if the
        // connection fails at once.
        recognition.client = client;
        // Connecting is asynchronous; recording starts only in onOpen.
        recognition.socket = client.newWebSocket(new Request.Builder().url(url).build(), recognition);
        // Registered so that cancel can find the session by the request's uuid hash.
        running.put(request.getUuidHash(), recognition);
    }

    /**
     * The same flow as startRecognize; the credentials stay on the device.
     */
    public void startRecognizeWithDeviceAuth(SpeechRequest request, SpeechListener speechListener, AudioListener audioListener, SessionListener sessionListener, ClientConfig config) {
        startRecognize(request, speechListener, audioListener, sessionListener, config);
    }

    /**
     * Stops the recognition of the request whose getUuidHash() is requestId: recording and
     * socket. False when none is running.
     */
    public boolean cancel(int requestId) {
        // remove makes a second cancel of the same id return false.
        Recognition recognition = running.remove(requestId);
        if (recognition == null) {
            return false;
        }
        // Set before closing, so the recording loop stops without an end frame and a later
        // onFailure only cleans up.
        recognition.over = true;
        // 1000 is the websocket's normal close code.
        recognition.socket.close(1000, "cancel");
        return true;
    }

    /**
     * The signed URL: the base from ClientSettings, the app id, then the sorted query whose
     * signature covers host, path and every other pair.
     */
    private RequestParams requestParams(SpeechRequest request, ClientConfig config) {
        // Seconds since the epoch, as the timestamp and expired pairs use.
        long now = System.currentTimeMillis() / 1000;
        // TreeMap keeps the pairs in key order, which both the signed source and the final URL
        // follow.
        Map<String, String> query = new TreeMap<>();
        query.put("appid", String.valueOf(appId));
        query.put("secretid", secretId);
        query.put("timestamp", String.valueOf(now));
        query.put("expired", String.valueOf(now + SIGNATURE_LIFETIME_SECONDS));
        query.put("nonce", String.valueOf(request.getRandomId()));
        query.put("engine_model_type", request.getConfig().getName());
        query.put("needvad", String.valueOf(request.getMode()));
        query.put("voice_format", "1");
        query.put("voice_id", UUID.randomUUID().toString());
        String base = ClientSettings.getServerAddress();
        // The source is the address without its scheme plus the query as RequestParams renders it,
        // built before the signature pair exists, so the signature covers every other pair.
        String source = new RequestParams(base.substring(base.indexOf("://") + 3), query, null, false).getUrl();
        // Added after signing, so it is not part of its own source; the provider gets the secret
        // key to sign with.
        query.put("signature", credentialProvider.getAuthorization(source, secretKey));
        // The URL that is opened keeps the scheme and has the signature among the sorted pairs.
        return new RequestParams(base, query, null, config.isKeepAlive());
    }

    /**
     * One request's session: its recording loop, its socket and the server's answers.
     */
    private class Recognition extends WebSocketListener implements Runnable {
        final SpeechRequest request;
        final SpeechListener speechListener;
        final AudioListener audioListener;
        final SessionListener sessionListener;
        /**
         * The final text of each segment, joined in arrival order with nothing between them, and
         * handed to onSuccess at the final reply.
         */
        final StringBuilder text = new StringBuilder();
        /**
         * Segment indexes already announced, so the flow-start callbacks fire once per index.
         */
        final Set<Integer> segments = new HashSet<>();
        /**
         * finish sets it to null, which makes its cleanup run once.
         */
        OkHttpClient client;
        /**
         * Volatile because it is written on the caller's thread and in onOpen and read on the
         * recording thread and in socket callbacks.
         */
        volatile WebSocket socket;
        /** Set once the session is cancelled, failed or done: recording stops without an end frame. */
        volatile boolean over;

        Recognition(SpeechRequest request, SpeechListener speechListener, AudioListener audioListener, SessionListener sessionListener) {
            this.request = request;
            this.speechListener = speechListener;
            this.audioListener = audioListener;
            this.sessionListener = sessionListener;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sessionListener.onOpen(request);
            // Recording starts only once the connection is open, so no audio is read before there
            // is a socket to send it on.
            recognizeExecutor.execute(this);
        }

        /**
         * Records until the source ends or the recognition is cancelled; the end frame follows
         * a source that ended.
         */
        @Override
        public void run() {
            SpeechModel model = request.getModel();
            try {
                model.start();
            } catch (ClientException e) {
                // A source that cannot start fails the session, and no end frame is sent.
                fail(e, null, null);
                return;
            }
            audioListener.onStartRecord(request);
            short[] buffer = new short[BUFFER_SAMPLES];
            int read;
            // over is checked before each read, so a cancel takes effect after the current read
            // returns; -1 from the source ends the loop.
            while (!over && (read = model.read(buffer, buffer.length)) >= 0) {
                // Copies only the samples read, so a short last read sends no stale tail; a read
                // of 0 still sends an empty slice.
                short[] samples = Arrays.copyOf(buffer, read);
                audioListener.onAudioData(samples, read);
                audioListener.onVoiceVolume(request, volume(samples));
                send(littleEndian(samples), 0);
            }
            // The source is stopped however the loop ends, whether it was cancelled or not.
            model.stop();
            audioListener.onStopRecord(request);
            if (!over) {
                // Frame type 1 with no bytes marks the end of the audio; a cancelled or failed
                // session skips it.
                send(new byte[0], 1);
            }
        }

        private void send(byte[] bytes, int frameType) {
            RequestParams params = new RequestParams(null, null, null, false);
            params.setBytes(bytes);
            params.setFrameType(frameType);
            try {
                // Each slice is its own task on the slice pool, which all sessions share.
                new WebSocketTask<SessionParams>(sliceExecutor, socket, params, null).start();
            } catch (TaskException e) {
                // A slice that fails to start is logged and dropped, and recording goes on.
                Logger.logWarn(logger, "send slice failed: " + e);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            Logger.logDebug(logger, "server message: " + message);
            try {
                JSONObject json = new JSONObject(message);
                // getInt throws on a message without a code, which then fails the session as
                // CONNECT_FAILED.
                int code = json.getInt("code");
                // Any nonzero code ends the session with a ServerException and the raw message.
                if (code != 0) {
                    fail(null, new ServerException(code, json.optString("message")), message);
                    return;
                }
                JSONObject result = json.optJSONObject("result");
                if (result != null) {
                    onResult(json, result);
                }
                // A final mark is handled after any result in the same message: onSuccess gets the
                // joined segment text, then finish closes the session.
                if (json.optInt("final") == 1) {
                    speechListener.onSuccess(request, text.toString());
                    finish();
                }
            } catch (JSONException e) {
                fail(new ClientException(ClientException.CONNECT_FAILED, "bad server message: " + e.getMessage()), null, message);
            }
        }

        /**
         * slice_type 0 starts a segment, 1 carries its partial text, 2 its final text.
         */
        private void onResult(JSONObject json, JSONObject result) {
            int seq = result.optInt("index");
            int sliceType = result.optInt("slice_type");
            SessionParams params = new SessionParams(json.optString("voice_id"), 1, result.optString("voice_text_str"),
                    json.optInt("code"), json.optString("message"), true, 0, request.getBufferSize(),
                    result.optInt("start_time"), result.optInt("end_time"));
            // add is true only for a new index, so a segment's first message announces it whatever
            // its slice_type.
            if (segments.add(seq)) {
                audioListener.onVoiceFlowStart(request, seq);
                audioListener.onVoiceFlowStartRecognize(request, seq);
            }
            // Only final text is kept. Example: final slices "Hello" and "world" make
            // "Helloworld", while types 0 and 1 go to onSliceSuccess without being appended.
            if (sliceType == 2) {
                text.append(params.getText());
                speechListener.onSegmentSuccess(request, params, seq);
                audioListener.onVoiceFlowFinishRecognize(request, seq);
            } else {
                speechListener.onSliceSuccess(request, params, seq);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with a normal close.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // finish runs its cleanup once, so a close after a final reply or a failure ends
            // nothing twice.
            finish();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // A failure after cancel or a finished session is the socket's expected end, so it
            // only cleans up.
            if (over) {
                finish();
                return;
            }
            fail(new ClientException(ClientException.CONNECT_FAILED, String.valueOf(t)), null, null);
        }

        private void fail(ClientException clientException, ServerException serverException, String response) {
            // Only the first failure reaches the listener; exactly one of the two exceptions is
            // non-null, depending on which side failed.
            if (!over) {
                over = true;
                speechListener.onFailure(request, clientException, serverException, response);
                socket.close(1000, null);
                finish();
            }
        }

        /**
         * Ends the session once: the listener hears onClose and the client's threads go.
         */
        private synchronized void finish() {
            // over is set even when cleanup already ran, so the recording loop stops.
            over = true;
            // A null client means finish already ran; synchronized keeps two callers from both
            // getting past this check.
            if (client != null) {
                // The two-argument remove leaves a newer session under the same hash in place.
                running.remove(request.getUuidHash(), this);
                sessionListener.onClose(request);
                // Shutting down the dispatcher and evicting the pool frees this session's client,
                // which takes no new calls afterwards.
                client.dispatcher().executorService().shutdown();
                client.connectionPool().evictAll();
                client = null;
            }
        }
    }

    /**
     * Mean absolute amplitude on a 0 to 100 scale.
     */
    private static int volume(short[] samples) {
        long sum = 0;
        for (short sample : samples) {
            sum += Math.abs(sample);
        }
        // Example: samples 16384 and -16384 sum to 32768, so 32768*100/2/32768 = 50. Multiplying
        // first keeps precision, and long holds the sum; an empty array gives 0 without dividing.
        return samples.length == 0 ? 0 : (int) (sum * 100 / samples.length / 32768);
    }

    private static byte[] littleEndian(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Low byte first: the cast keeps the low 8 bits and >> 8 gives the high byte. Example:
            // 0x1234 gives 0x34 then 0x12, and -2 gives 0xFE then 0xFF.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }
}
