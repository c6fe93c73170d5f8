/*
 * Turns a finished segment's text into a voice command: it strips full-width commas and periods,
 * converts the rest to toneless lowercase pinyin, and matches the result against the two answers
 * of the resume dialog.
 */
package org.cocos2dx.javascript;

import android.util.Log;

class PinyinCommandTask implements Runnable {
    final ResultTextTask task;

    PinyinCommandTask(ResultTextTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String afterText = task.listener.videoPlayView.textDepunctuate(task.text);

        String pinyinText = task.listener.videoPlayView.chineseToPinyin(afterText);
        Log.e("VideoPlayView", "run: afterText=" + pinyinText);

        // Only an exact match acts, so "确定。" becomes "queding" and confirms, while extra words
        // such as "确定吧" give "quedingba" and nothing happens.
        if(pinyinText.equals("queding")) {
            // 关闭实时语音识别
            task.listener.videoPlayView.clickCancelSpeechFunc();
            // 执行确定继续播放按钮
            task.listener.videoPlayView.clickOkCall();

        } else if(pinyinText.equals("quxiao")) {
            task.listener.videoPlayView.clickCancelSpeechFunc();
            // 执行隐藏功能
            task.listener.videoPlayView.clickCancelCall();

            Log.e("VideoPlayView", "隐藏对话框");
        }

    }
}
