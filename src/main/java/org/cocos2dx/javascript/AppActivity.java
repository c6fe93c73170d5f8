package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start: the Cocos2d-x activity that the game runs in.
 */
public class AppActivity extends Cocos2dxActivity {

    /** The video VideoPlayView plays, set by playVideo. showTime counts down while it plays. */
    static boolean isTrain;
    static int showTime;
    static int playTime;
    static int txyPlayAppId;
    static String txyPlayUrl;

    /**
     * The game's JS opens the video screen: url with the player's app id; in training mode the
     * screen closes after showTime seconds and its prompt can resume at playTime seconds.
     */
    public static void playVideo(String url, int appId, boolean train, int showSeconds, int playSeconds) {
        txyPlayUrl = url;
        txyPlayAppId = appId;
        isTrain = train;
        showTime = showSeconds;
        playTime = playSeconds;
        getContext().startActivity(new Intent(getContext(), VideoPlayView.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
