/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is the host and is not
 * rebuilt here). It is a plain Activity: no GL surface and no JS engine; it only keeps itself as
 * the context the engine hands to the game's Java side.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
