/*
 * Posted to the main-thread handler from onStopRecord; logs the activity's localized end_record
 * string under the VideoPlayView tag.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.garlanor.proj.R;

 class LogEndRecordTask implements Runnable {
    final RecordStateListener listener;

    LogEndRecordTask(RecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.e("VideoPlayView", "run: " +  listener.videoPlayView.getString(R.string.end_record));
    }
}
