/*
 * Drives VideoPlayView on Robolectric, opened the way the game's JS opens it through
 * AppActivity.playVideo, and checks its window size, playback, the training countdown's report to
 * JS, the resume prompt's buttons and spoken commands. FedMicrophone puts a phrase's bytes into
 * the recorded audio, and the local RecognitionServer returns those bytes as text, so the phrase a
 * test says is the recognized result. Work posted to the main looper runs only when a test idles
 * it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import speech.sdk.core.FedMicrophone;
import speech.sdk.core.settings.ClientSettings;
import standin.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {
    private static final String URL = "file:///sdcard/lesson.mp4";
    private RecognitionServer server;
    private ActivityController<VideoPlayView> controller;
    private VideoPlayView screen;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        server = new RecognitionServer("YOUR_SECRET_KEY");
        ClientSettings.setServerAddress(server.baseUrl());
        FedMicrophone.install();
    }

    @After
    public void tearDown() throws Exception {
        // Every test calls open, so screen is set; a finished screen may still need destroying, as
        // after the countdown test.
        if (!screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        server.close();
    }

    /** The screen as the game's JS opens it through AppActivity. */
    private void open(boolean train, int showTime) {
        // The Intent that playVideo starts is read back from this activity's shadow, so the
        // activity must exist and be set up first.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The last argument, 42, is where OK seeks to: the VideoView then reports 42000 ms.
        AppActivity.playVideo(URL, 1400000000, train, showTime, 42);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlayView.class, intent).setup();
        screen = controller.get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        video = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each turn so posted
     * work runs; the last idle and assert fail the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void opensAtEightyPercentAndPlaysTheUrl() {
        open(false, 0);
        Display display = screen.getWindowManager().getDefaultDisplay();
        // The window is 80% of the display, truncated by the cast: a 480-pixel width gives 384.
        assertEquals((int) (display.getWidth() * 0.8f), screen.getWindow().getAttributes().width);
        assertEquals((int) (display.getHeight() * 0.8f), screen.getWindow().getAttributes().height);
        assertEquals(URL, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void trainingCountdownClosesTheScreenAndReportsToJs() throws Exception {
        open(true, 2);
        await(screen::isFinishing);
        // Runs the pause and stop callbacks before the log is read; the report must be the last
        // script.
        controller.pause().stop();
        JsLog.idle();
        assertEquals("cc.JNIHelper.backToMainFromAndroid('0','0');", JsLog.last());
    }

    @Test
    public void resumePromptOkSeeksToPlayTimeAndCancelResumes() {
        open(true, 100);
        video.pause();
        // The negative button resumes from where playback was, 0 ms here, without seeking.
        screen.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JsLog.idle();
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());

        video.pause();
        // The first click dismissed the dialog, so it is shown again before the positive button is
        // used.
        screen.alertDialog.show();
        screen.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsLog.idle();
        assertTrue(video.isPlaying());
        assertEquals(42000, video.getCurrentPosition());
    }

    /** Opens a training screen, pauses it and says the phrase; returns once recognition is over. */
    private void say(String phrase) throws Exception {
        open(true, 100);
        video.pause();
        FedMicrophone.say(phrase);
        // Matches the screen's own log line with the result, under any tag, not just the bridge's;
        // JsLog.idle then runs what the result posted.
        await(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("识别结束, result = ")));
        JsLog.idle();
    }

    @Test
    public void sayingQuedingDoesWhatOkDoesAndSavesTheRecording() throws Exception {
        say("确定");
        assertTrue(video.isPlaying());
        assertEquals(42000, video.getCurrentPosition());

        File cache = new File(Environment.getExternalStorageDirectory(), "tencent_audio_sdk_cache");
        // list returns null until the cache directory exists; waits for exactly one .wav.
        await(() -> cache.list((dir, name) -> name.endsWith(".wav")) != null && cache.list((dir, name) -> name.endsWith(".wav")).length == 1);
        File pcm = cache.listFiles((dir, name) -> name.endsWith(".pcm"))[0];
        // The phrase is 6 UTF-8 bytes packed into 3 samples and the silence after it is zeros, so
        // stripping NULs from the little-endian PCM gives the phrase back.
        String recorded = new String(Files.readAllBytes(pcm.toPath()), StandardCharsets.UTF_8).replace("\0", "");
        assertEquals("确定", recorded);
    }

    @Test
    public void sayingQuxiaoDoesWhatCancelDoes() throws Exception {
        say("取消");
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void anyOtherPhraseDoesNothing() throws Exception {
        say("确定吧");
        // The first command with one character added matches neither command, so the video stays
        // paused.
        assertFalse(video.isPlaying());
    }

    @Test
    public void commandTextIsDepunctuatedAndTurnedIntoPinyin() {
        open(false, 0);
        assertEquals("queding", screen.chineseToPinyin(screen.textDepunctuate("确定，。")));
        assertEquals("quxiao ok", screen.chineseToPinyin(" 取消 ok "));
    }

    @Test
    public void anEmptyResultStopsBeforeCommandMatching() {
        open(false, 0);
        new ResultTextTask(new RecognizeResultListener(screen), "").run();
        // Run on the test thread: an empty result posts nothing to the main looper, while a
        // command posts a task there.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        new ResultTextTask(new RecognizeResultListener(screen), "确定").run();
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
