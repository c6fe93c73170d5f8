/*
 * Tests SpeechClient on Robolectric against the local RecognitionServer, with FedMicrophone as the
 * recorder: a fed phrase's whole callback order, cancelling, a wrong key's error code, the
 * constructor's credential check, and PcmFileUtil's files. Events records callbacks as strings in
 * a thread-safe list and counts down latches the tests wait on, since callbacks arrive from the
 * client's threads; start builds each request the same way and keeps the client for cancel.
 */
package speech.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.listener.AudioListener;
import app.listener.SessionListener;
import app.listener.SpeechListener;
import app.model.SessionParams;
import app.model.SpeechRequest;
import app.model.config.ClientConfig;
import app.model.config.EngineModelType;
import app.model.config.ModelSpec;
import org.cocos2dx.javascript.MyCredentialProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import speech.sdk.core.audio.file.PcmFileUtil;
import speech.sdk.core.audio.source.AudioDataSource;
import speech.sdk.core.exception.ClientException;
import speech.sdk.core.exception.ServerException;
import speech.sdk.core.settings.ClientSettings;
import standin.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RecognitionServer server;

    /** Every callback, in order, with the meaning the app gives it. */
    static class Events implements SpeechListener, AudioListener, SessionListener {
        /**
         * Copy-on-write so the test can read it while callbacks still add from other threads.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();
        final CountDownLatch closed = new CountDownLatch(1);
        final CountDownLatch recording = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        /**
         * Set by onFailure; null until then.
         */
        ServerException serverException;

        @Override public void onFailure(SpeechRequest r, ClientException c, ServerException s, String response) { serverException = s; seen.add("failure"); }
        @Override public void onSliceSuccess(SpeechRequest r, SessionParams p, int seq) { seen.add("partial " + seq + " " + p.getText()); }
        @Override public void onSuccess(SpeechRequest r, String text) { seen.add("text " + text); }
        @Override public void onSegmentSuccess(SpeechRequest r, SessionParams p, int seq) { seen.add("final " + seq + " " + p.getText() + " " + p.getStartTime() + "-" + p.getEndTime()); }
        @Override public void onStopRecord(SpeechRequest r) { stopped.countDown(); }
        @Override public void onVoiceFlowStart(SpeechRequest r, int seq) { seen.add("voice " + seq); }
        /**
         * Audio, volume and start-of-recognition callbacks are not recorded, so the expected lists
         * leave them out.
         */
        @Override public void onAudioData(short[] data, int len) { }
        @Override public void onStartRecord(SpeechRequest r) { seen.add("recording"); recording.countDown(); }
        @Override public void onVoiceFlowStartRecognize(SpeechRequest r, int seq) { }
        @Override public void onVoiceVolume(SpeechRequest r, int volume) { }
        @Override public void onVoiceFlowFinishRecognize(SpeechRequest r, int seq) { seen.add("recognized " + seq); }
        @Override public void onOpen(SpeechRequest r) { seen.add("open"); }
        @Override public void onClose(SpeechRequest r) { seen.add("close"); closed.countDown(); }

        void awaitClose() throws InterruptedException {
            // Fails with a message after 10 s rather than hanging.
            assertTrue("session closed", closed.await(10, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server accepts only signatures made with this key, so start with any other key is
        // refused with 4002.
        server = new RecognitionServer("YOUR_SECRET_KEY");
        ClientSettings.setServerAddress(server.baseUrl());
        ClientSettings.setMaxRecognizeConcurrency(1);
        ClientSettings.setMaxSliceConcurrency(1);
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        server.close();
    }

    /** Started as VideoPlayView starts it. */
    private SpeechRequest start(String secretKey, Events events) throws ClientException {
        SpeechClient client = new SpeechClient(context, 0, 0, "YOUR_SECRET_ID", secretKey, new MyCredentialProvider());
        SpeechRequest request = new SpeechRequest.Builder().setModel(new AudioDataSource())
                .setSpec(new ModelSpec(EngineModelType.EngineModelType16K.getCode(), 0)).setMode(1).setTimeout(1).build();
        ClientConfig config = new ClientConfig.Builder().setReadTimeout(3600000).setConnectTimeout(500).setPingInterval(80).build();
        client.startRecognize(request, events, events, events, config);
        // Kept so the cancel test calls cancel on the client that started the request.
        lastClient = client;
        return request;
    }

    private SpeechClient lastClient;

    @Test
    public void recognizesAFedPhrase() throws Exception {
        FedMicrophone.install();
        // Queued before start, so the first reads return the phrase's 3 samples, then 160 zero
        // samples, then the failing read.
        FedMicrophone.say("确定");
        Events events = new Events();
        start("YOUR_SECRET_KEY", events);
        events.awaitClose();
        assertTrue(events.stopped.await(10, TimeUnit.SECONDS));
        // Traced through the server: the phrase's 6 bytes open segment 0 as slice 0 (partial), and
        // the 320 silent bytes end it as slice 2 (final) with end time 326 / 32 = 10 ms; once
        // recording ends, the server's reply to the end message carries final, then it closes.
        assertEquals(Arrays.asList("open", "recording", "voice 0", "partial 0 确定", "final 0 确定 0-10",
                "recognized 0", "text 确定", "close"), events.seen);
    }

    @Test
    public void cancelStopsARunningRecognitionOnce() throws Exception {
        FedMicrophone.install();
        Events events = new Events();
        SpeechRequest request = start("YOUR_SECRET_KEY", events);
        // Cancels only once recording has begun; the first cancel returns true, the second, after
        // close, false, and no failure is reported.
        assertTrue(events.recording.await(10, TimeUnit.SECONDS));
        assertTrue(lastClient.cancel(request.getUuidHash()));
        events.awaitClose();
        assertFalse(lastClient.cancel(request.getUuidHash()));
        assertTrue(events.stopped.await(10, TimeUnit.SECONDS));
        assertFalse(events.seen.contains("failure"));
    }

    @Test
    public void aWrongSecretKeyFailsWithTheServersCode() throws Exception {
        FedMicrophone.install();
        Events events = new Events();
        start("WRONG_KEY", events);
        events.awaitClose();
        // 4002 is the code the server sends when the signature check fails, before it closes.
        assertEquals(4002, events.serverException.getCode());
    }

    @Test
    public void constructorRefusesMissingCredentials() {
        try {
            // An empty secret id is refused with INVALID_PARAMETER.
            new SpeechClient(context, 0, 0, "", "key", new MyCredentialProvider());
            fail();
        } catch (ClientException e) {
            assertEquals(ClientException.INVALID_PARAMETER, e.getCode());
        }
    }

    @Test
    public void pcmFileHoldsLittleEndianSamplesAndAWavBesideIt() throws Exception {
        String dir = new File(context.getCacheDir(), "rec").getPath();
        DataOutputStream out = PcmFileUtil.openPcmFile(dir, "a.pcm");
        // Only the first 2 samples are written: 0x0102 as bytes 02 01 and -2 as FE FF,
        // little-endian; the 7 is not.
        PcmFileUtil.writePcmData(out, new short[]{0x0102, -2, 7}, 2);
        PcmFileUtil.closePcmFile(out);
        PcmFileUtil.finishPcmFile(dir, "a.pcm");
        assertTrue(Arrays.equals(new byte[]{2, 1, (byte) 0xFE, (byte) 0xFF}, Files.readAllBytes(new File(dir, "a.pcm").toPath())));
        byte[] wav = Files.readAllBytes(new File(dir, "a.wav").toPath());
        // A 44-byte WAV header plus the 4 data bytes.
        assertEquals(48, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        // Bytes 24 and 25 are the low half of the header's sample rate, little-endian: 0x80 + 0x3E
        // * 256 = 16000.
        assertEquals(16000, (wav[24] & 0xFF) | (wav[25] & 0xFF) << 8);
    }
}
