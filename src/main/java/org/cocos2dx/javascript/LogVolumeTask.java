/*
 * Posted to the main-thread handler on each onVoiceVolume callback; logs the localized volume
 * label with the level appended, the level being fixed when the task is created.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.garlanor.proj.R;

 class LogVolumeTask implements Runnable {
    final RecordStateListener listener;
    final int volume;

    LogVolumeTask(RecordStateListener listener, int volume) {
        this.listener = listener;
        this.volume = volume;
    }

    @Override
    public void run() {
        Log.e("VideoPlayView", "run: " +  listener.videoPlayView.getString(R.string.volume) + volume);
    }
}
