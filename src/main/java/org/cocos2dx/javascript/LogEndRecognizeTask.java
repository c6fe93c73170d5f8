/*
 * Posted to the main-thread handler when a voice flow finishes recognition; logs the localized
 * end_recognize string read through the listener's activity.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.garlanor.proj.R;

 class LogEndRecognizeTask implements Runnable {
    final RecordStateListener listener;

    LogEndRecognizeTask(RecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.e("VideoPlayView", "run: " +  listener.videoPlayView.getString(R.string.end_recognize));
    }
}
