package org.cocos2dx.javascript;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: launches AppActivity under Robolectric with the engine
 * stand-ins and prints what came up. Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() {
        Activity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + app.getClass().getName() + " (" + app.getTitle() + "), resumed: "
                + !app.isFinishing() + ", engine context: " + (org.cocos2dx.lib.Cocos2dxActivity.getContext() == app));
    }
}
