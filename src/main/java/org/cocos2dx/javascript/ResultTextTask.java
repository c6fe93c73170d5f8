/*
 * Runs on the main thread for each segment result; empty text is dropped, otherwise it logs the
 * text and hands command matching to the cocos GL thread.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

class ResultTextTask implements Runnable {
    final RecognizeResultListener listener;
    final String text;

    ResultTextTask(RecognizeResultListener listener, String str) {
        this.listener = listener;
        this.text = str;
    }

    @Override
    public void run() {

        if(text.equals("")) {
            return;
        } else {
        Log.e("VideoPlayView", "run: 返回语音流的识别结果 最近一次的:" +  text);

            Cocos2dxHelper.runOnGLThread(new PinyinCommandTask(this));
        }
    }
}
