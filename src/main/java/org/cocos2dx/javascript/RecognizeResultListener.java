/*
 * Receives recognition results from the speech SDK and feeds them to VideoPlayView. Partial slice
 * results and final segment results are both stored in the activity's resMap under their sequence
 * number, so later text for the same number replaces earlier text, and the whole map is rebuilt
 * into one message for logging. Only segment results go further, as a ResultTextTask posted to the
 * main handler, which may trigger a voice command. A flag makes the first non-empty slice of each
 * segment log a timestamp once.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;
import android.util.Log;

import speech.sdk.core.exception.ClientException;
import speech.sdk.core.exception.ServerException;
import app.listener.SpeechListener;
import app.log.Logger;
import app.model.SessionParams;
import app.model.SpeechRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

class RecognizeResultListener implements SpeechListener {
    final VideoPlayView videoPlayView;
    /**
     * True until the first non-empty slice of the current segment arrives; reset after each
     * segment so the next segment's first response is timed too.
     */
    boolean awaitingFirstResponse;

    RecognizeResultListener(VideoPlayView videoPlayView) {
        this.videoPlayView = videoPlayView;
        this.awaitingFirstResponse = true;
    }

    @Override
    public void onSliceSuccess(SpeechRequest request, SessionParams params, int seq) {
        // Empty slices are ignored for timing, so the logged time marks the first slice that
        // actually carries text.
        if (this.awaitingFirstResponse && !TextUtils.isEmpty(params.getText())) {
            this.awaitingFirstResponse = false;
            Date responseDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String responseTime = formatter.format(responseDate);
            Log.i("PerformanceTag", String.format("voice flow order = %d, receive first response in %s, result is = %s",seq,responseTime,params.getText()));
        }

        Logger.logDebug(VideoPlayView.logger, "分片on slice success..");
        Logger.logInfo(VideoPlayView.logger, "分片slice seq = {}, voiceid = {}, result = {},startTime = {},endTime = {}", seq, params.getVoiceId(), params.getText(), params.getStartTime(), params.getEndTime());

        // Keyed by the sequence string: a repeated seq overwrites its value in place while keeping
        // its original position in the map.
        videoPlayView.resMap.put(String.valueOf(seq), params.getText());
        final String msg = videoPlayView.buildMessage(videoPlayView.resMap);
        Logger.logDebug(VideoPlayView.logger, "分片slice msg=" + msg);
        videoPlayView.handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("VideoPlayView", "run: msg = " + msg );
            }
        });
    }

    @Override
    public void onSegmentSuccess(SpeechRequest request, SessionParams params, int seq) {
        // Re-arms the first-response timing for the next segment before this segment's result is
        // recorded.
        awaitingFirstResponse = true;
        Logger.logDebug(VideoPlayView.logger, "语音流on segment success");
        Logger.logInfo(VideoPlayView.logger, "语音流segment seq = {}, voiceid = {}, result = {},startTime = {},endTime = {}", seq, params.getVoiceId(), params.getText(), params.getStartTime(), params.getEndTime());
        videoPlayView.resMap.put(String.valueOf(seq), params.getText());
        final String msg = videoPlayView.buildMessage(videoPlayView.resMap);
        Logger.logDebug(VideoPlayView.logger, "语音流segment msg=" + msg);
        final String text = params.getText();
        // Only the text of this segment, not the combined message, is handed on for command
        // matching.
        videoPlayView.handler.post(new ResultTextTask(this, text));
    }

    @Override
    public void onSuccess(SpeechRequest request, String text) {
        Logger.logDebug(VideoPlayView.logger, "识别结束, onSuccess..");
        Logger.logInfo(VideoPlayView.logger, "识别结束, result = {}", text);
    }

    @Override
    public void onFailure(final SpeechRequest request, final ClientException clientException, final ServerException serverException, final String response) {
        if (response != null) {
            Logger.logDebug(VideoPlayView.logger, "onFailure response.. :" + response);
        }
        if (clientException != null) {
            Logger.logDebug(VideoPlayView.logger, "onFailure..:" + clientException.toString());
        }
        if (serverException != null) {
            Logger.logDebug(VideoPlayView.logger, "onFailure..:" + serverException.toString());
        }

        // Client errors take priority: when both exceptions are present only the client one is
        // reported on the main thread.
        videoPlayView.handler.post(new Runnable() {
            @Override
            public void run() {
                if (clientException != null) {
                    Log.e("VideoPlayView", "识别状态：失败,  " + clientException.toString());
                    Logger.logDebug(VideoPlayView.logger, "识别状态：失败,  " + clientException.toString());
                } else if (serverException != null) {
                    Log.e("VideoPlayView", "识别状态：失败,  " + serverException.toString());
                }
            }
        });

    }
}
