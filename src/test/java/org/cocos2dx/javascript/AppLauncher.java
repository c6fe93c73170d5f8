package org.cocos2dx.javascript;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import app.engine.TtsEngine;
import speech.sdk.core.settings.ClientSettings;
import standin.RecognitionServer;
import standin.TtsServer;

/**
 * The host's part of starting the app: starts the server stand-ins, points the SDKs at them,
 * launches AppActivity under Robolectric with the engine stand-ins and prints what came up. Not a
 * test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        try (RecognitionServer recognition = new RecognitionServer("YOUR_SECRET_KEY");
             TtsServer tts = new TtsServer("YOUR_SECRET_KEY")) {
            ClientSettings.setServerAddress(recognition.baseUrl());
            TtsEngine.setServerAddress(tts.baseUrl());
            Activity app = Robolectric.buildActivity(AppActivity.class).setup().get();
            System.out.println("started " + app.getClass().getName() + " (" + app.getTitle() + "), resumed: "
                    + !app.isFinishing() + ", engine context: " + (Cocos2dxActivity.getContext() == app)
                    + ", recognition server: " + recognition.baseUrl() + ", TTS server: " + tts.baseUrl());
        }
    }
}
