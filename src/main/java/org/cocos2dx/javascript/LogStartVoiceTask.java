/*
 * Posted to the main-thread handler from onVoiceFlowStart; logs the localized start_voice string
 * fetched through the listener's activity.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.garlanor.proj.R;

 class LogStartVoiceTask implements Runnable {
    final RecordStateListener listener;

    LogStartVoiceTask(RecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.e("VideoPlayView", "run: " +  listener.videoPlayView.getString(R.string.start_voice));
    }
}
