/*
 * Runs TtsClient against a local TTS server that accepts one secret key. Robolectric's AudioTrack
 * shadow hands every written buffer to speaker, so played holds what reached the audio output.
 * Report holds what the callbacks saw. speak initializes a fresh client, waits for completion or
 * error, then releases it.
 */
package app.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.engine.TtsEngine;
import app.tts.callback.SynthesisCallback;
import app.tts.callback.SynthesisErrorListener;
import app.tts.error.TtsException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import standin.TtsServer;

@RunWith(RobolectricTestRunner.class)
public class TtsClientTest {
    private TtsServer server;
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audio, format) -> played.write(audio, 0, audio.length);

    /** What speak reports, in order. */
    static class Report implements SynthesisCallback, SynthesisErrorListener {
        final List<String> lines = new CopyOnWriteArrayList<>();
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        /**
         * Released by either onComplete or onError, so await returns on both outcomes; the latch
         * also makes error, set on the callback's thread, visible to the test thread.
         */
        final CountDownLatch over = new CountDownLatch(1);
        TtsException error;

        @Override public void onSynthesis(String text, byte[] bytes) { lines.add(text); audio.write(bytes, 0, bytes.length); }
        @Override public void onComplete() { lines.add("complete"); over.countDown(); }
        @Override public void onError(TtsException exception) { error = exception; over.countDown(); }

        void await() throws InterruptedException {
            assertTrue(over.await(30, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new TtsServer("SECRET_KEY");
        TtsEngine.setServerAddress(server.baseUrl());
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        server.close();
    }

    private Report speak(String secretKey, String text) throws Exception {
        TtsClient client = new TtsClient();
        client.initialize(RuntimeEnvironment.getApplication(), 1300000000L, "SECRET_ID", secretKey);
        Report report = new Report();
        client.speak(text, report, report);
        report.await();
        client.release();
        return report;
    }

    @Test
    public void speaksTheTextThroughTheAudioTrack() throws Exception {
        Report report = speak("SECRET_KEY", "你好世界");
        assertEquals(List.of("你好世界", "complete"), report.lines);
        byte[] expected = TtsServer.speak("你好世界");
        // Guards against a trivially short comparison: the expected audio is over 16000 bytes.
        assertTrue(expected.length > 16000);
        assertArrayEquals(expected, report.audio.toByteArray());
        // The bytes given to onSynthesis and the bytes written to AudioTrack both equal the
        // server's audio exactly.
        assertArrayEquals(expected, played.toByteArray());
    }

    @Test
    public void speakBeforeInitializeIsRefused() {
        try {
            // Refused at once with a thrown exception, not through the error listener.
            new TtsClient().speak("你好", new Report(), new Report());
            fail();
        } catch (TtsException e) {
            assertEquals(TtsErrorCode.TTS_ERROR_CODE_TTS_NOT_INITIALIZED, e.getErrorCode());
        }
    }

    @Test
    public void aWrongSecretKeyReachesTheErrorListener() throws Exception {
        Report report = speak("WRONG_KEY", "你好");
        assertEquals(TtsErrorCode.TTS_ERROR_CODE_SERVER_ERROR, report.error.getErrorCode());
        // The server's error code text heads the message, and nothing reaches the audio output.
        assertTrue(report.error.getMessage().startsWith("AuthFailure.SignatureFailure"));
        assertEquals(0, played.size());
    }

    @Test
    public void aLongTextIsSpokenInLinesOfAtMostEightyCharacters() throws Exception {
        // The 16-character phrase repeated six times makes 96 characters, split into a line of 80
        // and a line of the remaining 16.
        String text = "今天天气很好我们一起去公园散步吧".repeat(6);
        Report report = speak("SECRET_KEY", text);
        assertEquals(List.of(text.substring(0, 80), text.substring(80), "complete"), report.lines);
    }
}
