/*
 * Stand-in for the Cocos2d-x engine's JS bridge: there is no JS engine here, so evalString logs
 * the script it gets (tag "Cocos2dxJsBridge"), where a run or a test reads it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
