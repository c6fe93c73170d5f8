/*
 * Stand-in for the video player SDK's SuperPlayerView (the player and its renderer can't be had
 * here): a view that hands the playing on to android.widget.VideoView, with only the members the
 * app calls. Training mode and show time are not needed here: the screen counts them down itself.
 */
package com.tencent.liteav.demo.superplayer;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class SuperPlayerView extends FrameLayout {
    private final VideoView videoView;

    public SuperPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCurActivity(Activity activity) {
    }

    public void setIsTrain(boolean isTrain) {
    }

    public void setShowTime(int showTime) {
    }

    public void playWithModel(SuperPlayerModel model) {
        videoView.setVideoPath(model.url);
        videoView.start();
    }

    public void onPause() {
        videoView.pause();
    }

    public void resetPlayer() {
        videoView.stopPlayback();
    }

    /**
     * Seconds played.
     */
    public int getCurrentProgress() {
        return videoView.getCurrentPosition() / 1000;
    }

    public void seekToPos(int seconds) {
        videoView.seekTo(seconds * 1000);
    }

    public void toPlayResume() {
        videoView.start();
    }
}
