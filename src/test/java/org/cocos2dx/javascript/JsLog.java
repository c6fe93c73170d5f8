/*
 * Reads back, in order, the scripts handed to the JS bridge's evalString, which logs each one
 * under the bridge's TAG; idle first runs main-looper tasks, so scripts posted through
 * runOnGLThread reach the log.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.shadows.ShadowLog;

/** The scripts the game's JS got, read from the engine stand-in's log. */
public class JsLog {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> all() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    public static String last() {
        List<String> scripts = all();
        // Null when nothing has been logged.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }
}
