/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: there is no GL thread here, so
 * runOnGLThread posts the task to the main looper in its place.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static final Handler GL_THREAD = new Handler(Looper.getMainLooper());

    public static void runOnGLThread(Runnable runnable) {
        GL_THREAD.post(runnable);
    }
}
