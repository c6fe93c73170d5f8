/*
 * Reads a text aloud one line at a time. requestNext takes the splitter's next line, signs a form
 * request with the engine's settings and runs it as an HttpTask on a single-thread executor.
 * LineCallback writes that line's PCM to a streaming AudioTrack and only then calls requestNext
 * again, so lines are fetched and played one after another. The stopped flag, set by stop, release
 * or the first failure, ends this chain at the next requestNext. start must run first, since it
 * sets the track playing; release frees the track and the thread for good.
 */
package app.tts.synthesis;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.engine.TtsEngine;
import app.log.Logger;
import app.network.HttpTask;
import app.network.RequestParams;
import app.network.TaskCallback;
import app.network.error.ErrorCode;
import app.network.error.TaskException;
import app.network.parser.ResponseParser;
import app.tts.AudioResponse;
import app.tts.TextSplitter;
import app.tts.TtsErrorCode;
import app.tts.TtsRequestParams;
import app.tts.callback.SynthesisCallback;
import app.tts.callback.SynthesisErrorListener;
import app.tts.error.TtsException;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Speaks one text: splits it into lines, asks the TTS server for each line's audio in turn and
 * plays it as 16 kHz mono 16-bit PCM.
 */
public class TtsSynthesizer {

    /**
     * Used for both the buffer size and the track, and it must agree with the 16 kHz that
     * SynthesisCallback documents for the audio.
     */
    private static final int SAMPLE_RATE = 16000;

    /**
     * One client shared by every synthesizer, so its connection pool serves all texts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * {"Response":{"Audio":...}} or {"Response":{"Error":{"Code":...,"Message":...}}}; an error
     * reply gives a response whose code is not 0.
     */
    static final ResponseParser<AudioResponse> PARSER = new ResponseParser<AudioResponse>() {
        @Override
        public AudioResponse parse(okhttp3.Response response) throws TaskException {
            try {
                // string() reads the whole body; a reply without a "Response" object throws
                // JSONException and becomes a parse failure below.
                JSONObject reply = new JSONObject(response.body().string()).getJSONObject("Response");
                JSONObject error = reply.optJSONObject("Error");
                // Example: {"Response":{"Error":{"Code":"X","Message":"Y"}}} gives code -203 and
                // message "X: Y"; without Error the code is 0, which LineCallback checks before it
                // touches the audio.
                AudioResponse audio = error == null ? new AudioResponse(0, "success")
                        : new AudioResponse(TtsErrorCode.TTS_ERROR_CODE_SERVER_ERROR.getCode(), error.optString("Code") + ": " + error.optString("Message"));
                // The null fallback leaves a missing field null rather than an empty string.
                audio.setAudioBase64(reply.optString("Audio", null));
                audio.setSessionId(reply.optString("SessionId", null));
                audio.setRequestId(reply.optString("RequestId", null));
                return audio;
            } catch (IOException | JSONException e) {
                // Keeps -105 as the code but carries the exception's own text, not the enum's
                // message.
                throw new TaskException(ErrorCode.RESPONSE_PARSE_FAILED.getCode(), e.getMessage());
            }
        }
    };

    private final org.slf4j.Logger logger = LoggerFactory.getLogger(TtsSynthesizer.class);

    private final TextSplitter splitter;

    private final SynthesisErrorListener errorListener;

    private final SynthesisCallback callback;

    private final TtsEngine engine;

    /**
     * The thread each line's HttpTask is given; release shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Stream mode lets each line's audio be appended with write as it arrives.
     */
    private final AudioTrack audioTrack;

    /**
     * The request under way, kept so stop can cancel it; each requestNext replaces it.
     */
    private HttpTask<AudioResponse> task;

    /**
     * Volatile because stop and release set it on the caller's thread while it is read wherever
     * the next line is due.
     */
    private volatile boolean stopped;

    public TtsSynthesizer(Context context, String text, SynthesisErrorListener errorListener, SynthesisCallback callback, TtsEngine engine) {
        this.splitter = new TextSplitter(text);
        this.errorListener = errorListener;
        this.callback = callback;
        this.engine = engine;
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void start() {
        // The track is set playing before the first request goes out, so the first line's audio is
        // written to a playing track.
        audioTrack.play();
        requestNext();
    }

    public void pause() {
        // Only the player pauses; the line chain is untouched, so a request under way still
        // finishes and writes its audio.
        audioTrack.pause();
    }

    /**
     * Stops playing and asks for no further line.
     */
    public void stop() {
        // Set before cancelling, so a late callback starts no further line and fail stays silent
        // afterwards.
        stopped = true;
        if (task != null) {
            task.cancel();
        }
        // On a stream track, stop still plays out what was already written, which is why cancel
        // adds flush.
        audioTrack.stop();
    }

    /**
     * Stops at once, dropping the audio not yet played.
     */
    public void cancel() {
        stop();
        // Drops the written audio that stop would still have played.
        audioTrack.flush();
    }

    /**
     * Frees the player and the request thread; immediately interrupts a request under way.
     */
    public void release(boolean immediately) {
        stopped = true;
        if (immediately) {
            // shutdownNow interrupts the running request thread; shutdown lets it finish but
            // accepts no new task.
            executor.shutdownNow();
        } else {
            executor.shutdown();
        }
        // A released track cannot be played or written again, so this synthesizer cannot be
        // restarted.
        audioTrack.release();
    }

    /**
     * synchronized so that start and a line's callback cannot take lines from the splitter at the
     * same time.
     */
    private synchronized void requestNext() {
        if (stopped) {
            return;
        }
        if (!splitter.hasNext()) {
            // With no line left, the chain ends with onComplete, right after the last line's audio
            // was written.
            callback.onComplete();
            return;
        }
        String line = splitter.nextLine();
        TtsRequestParams ttsParams = new TtsRequestParams();
        ttsParams.setText(line);
        ttsParams.setSecretId(engine.getSecretId());
        ttsParams.setProjectId(engine.getProjectId());
        ttsParams.setSpeed(engine.getSpeed());
        ttsParams.setVolume(engine.getVolume());
        ttsParams.setVoiceType(engine.getVoiceType());
        RequestParams params = new RequestParams(TtsEngine.getServerAddress(), null, new HashMap<String, String>(), true);
        // The signature is computed over the same pairs that go into the form, so both come from
        // the one map.
        params.setBody(signedForm(ttsParams.toParams()));
        // A new task per line, run on this synthesizer's single thread with the shared client and
        // the JSON parser.
        task = new HttpTask<>(executor, CLIENT, params, PARSER);
        task.setListener(new LineCallback(line));
        try {
            task.start();
        } catch (TaskException e) {
            // A task that cannot even start ends the text through fail, just like a failed
            // request.
            fail(TtsErrorCode.TTS_ERROR_CODE_REQUEST_FAILED, e.getMessage());
        }
    }

    /**
     * The API's v1 signature: Base64 HMAC-SHA1 under the secret key of "POST", host and path, "?"
     * and the sorted pairs; pairs without a value are left out.
     */
    private RequestBody signedForm(Map<String, Object> sortedParams) {
        String address = TtsEngine.getServerAddress();
        StringBuilder source = new StringBuilder("POST").append(address.substring(address.indexOf("://") + 3)).append('?');
        // The length before the first pair, used to tell that pair apart so it gets no leading
        // "&".
        int prefixLength = source.length();
        FormBody.Builder form = new FormBody.Builder();
        // The signature matches only if the map iterates in key order, as the parameter's name
        // says it does.
        for (Map.Entry<String, Object> param : sortedParams.entrySet()) {
            if (param.getValue() != null) {
                // Example: pairs a=1, b=null, c=2 give "...?a=1&c=2", and only a and c go into the
                // form.
                source.append(source.length() == prefixLength ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Needs a non-null secret key, which TtsEngine.isInitialized checks.
            mac.init(new SecretKeySpec(engine.getSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the value on one line; Signature is added after the loop, so it is not
            // part of its own source.
            form.add("Signature", Base64.encodeToString(mac.doFinal(source.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // The checked exception becomes an unchecked one and never reaches the error listener.
            throw new IllegalStateException(e);
        }
        return form.build();
    }

    /**
     * Logs every failure but reports only the first: it sets stopped, so later failures and any
     * further lines are dropped.
     */
    private void fail(TtsErrorCode errorCode, String message) {
        Logger.logError(logger, errorCode + ": " + message);
        if (!stopped) {
            stopped = true;
            errorListener.onError(new TtsException(errorCode, message));
        }
    }

    /**
     * One line's request: its audio is played, then the next line is asked for.
     */
    private class LineCallback implements TaskCallback<AudioResponse> {
        final String line;

        LineCallback(String line) {
            this.line = line;
        }

        @Override
        public void onSuccess(RequestParams requestParams, AudioResponse result) {
            // A server error reply parses as a success with a nonzero code, so the code has to be
            // checked here.
            if (result.getCode() != 0) {
                fail(TtsErrorCode.TTS_ERROR_CODE_SERVER_ERROR, result.getMessage());
                return;
            }
            ByteBuffer buffer = result.getAudioBuffer();
            // Copies the buffer's remaining bytes into an array that both the callback and the
            // track use.
            byte[] audio = new byte[buffer.remaining()];
            buffer.get(audio);
            callback.onSynthesis(line, audio);
            // A negative result is an AudioTrack error; the text then ends with PLAYBACK_FAILED,
            // and the line is the message.
            if (audioTrack.write(audio, 0, audio.length) < 0) {
                fail(TtsErrorCode.TTS_ERROR_CODE_PLAYBACK_FAILED, line);
                return;
            }
            // The next line is asked for only after this one is written, so one request at a time
            // is in flight and lines stay in order.
            requestNext();
        }

        @Override
        public void onFailure(RequestParams requestParams, TaskException error) {
            // A transport failure ends the whole text, not just this line.
            fail(TtsErrorCode.TTS_ERROR_CODE_REQUEST_FAILED, error.getMessage());
        }

        @Override
        public void onStart(RequestParams requestParams) {
        }

        @Override
        public void onRetry(RequestParams requestParams, int times) {
            // Retries are only logged; the line is not asked for again here.
            Logger.logWarn(logger, "retry " + times + ": " + line);
        }

        @Override
        public void onHttpError(RequestParams requestParams, int httpCode, String message) {
            Logger.logWarn(logger, "HTTP " + httpCode + " " + message);
        }

        @Override
        public void onCancel(RequestParams requestParams, boolean result) {
        }
    }
}
