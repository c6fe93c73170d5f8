/*
 * Handles recording callbacks from the speech SDK: recording stages are logged on the activity's
 * main handler, and when isSaveAudioRecordFiles is set the raw audio is copied to a PCM file. File
 * work goes through one single-thread executor, so the open file receives writes in arrival order
 * and is closed only after all writes queued before the close. onStartRecord must run first,
 * because it creates the executor and opens the stream that onAudioData and onStopRecord use.
 */
package org.cocos2dx.javascript;

import android.os.Environment;
import android.util.Log;

import speech.sdk.core.audio.file.PcmFileUtil;
import app.listener.AudioListener;
import app.log.Logger;
import app.model.SpeechRequest;

import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class RecordStateListener implements AudioListener {
    final VideoPlayView videoPlayView;

    /**
     * Created lazily by onStartRecord and reused across recordings; being single-threaded, it
     * keeps write and close tasks in submission order.
     */
    ExecutorService saveExecutor;

    /**
     * Stream of the file currently being written; replaced on each onStartRecord.
     */
    DataOutputStream pcmStream;

    String pcmFileName;

    String cacheDir;
    RecordStateListener(VideoPlayView videoPlayView) {
        this.videoPlayView = videoPlayView;
        pcmFileName = null;
        cacheDir = null;
    }

    @Override
    public void onStopRecord(SpeechRequest request) {
        Logger.logDebug(VideoPlayView.logger, "onStopRecord..");
        videoPlayView.handler.post(new LogEndRecordTask(this));
        if(videoPlayView.isSaveAudioRecordFiles) {
            saveExecutor.execute(new CloseRecordFileTask(this));
        }
    }

    @Override
    public void onStartRecord(SpeechRequest request) {
        // Stored so that clickOpenSpeechFunc and clickCancelSpeechFunc can cancel this request by
        // id.
        videoPlayView.currentRequestId = request.getUuidHash();
        Logger.logDebug(VideoPlayView.logger, "onStartRecord..");
        videoPlayView.handler.post(new LogStartRecordTask(this));
        if(videoPlayView.isSaveAudioRecordFiles) {
            if(saveExecutor == null) {
                saveExecutor = Executors.newSingleThreadExecutor();
            }
            cacheDir = Environment.getExternalStorageDirectory().toString() + "/tencent_audio_sdk_cache";
            // The start time in milliseconds names the file, so each recording gets a separate
            // file in the cache directory.
            pcmFileName = System.currentTimeMillis() + ".pcm";
            pcmStream = PcmFileUtil.openPcmFile(cacheDir, pcmFileName);
        }
    }

    @Override
    public void onVoiceVolume(SpeechRequest request, int volume) {
        Logger.logDebug(VideoPlayView.logger, "onVoiceVolume..");
        videoPlayView.handler.post(new LogVolumeTask(this, volume));
    }

    @Override
    public void onVoiceFlowFinishRecognize(SpeechRequest request, int seq) {
        Date responseDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String responseTime = formatter.format(responseDate);
        Log.i("PerformanceTag", String.format("voice flow order = %d, recognize finish in %s",seq,responseTime));
        Logger.logInfo(VideoPlayView.logger, "onVoiceFlowFinishRecognize.. seq = {}", seq);
        videoPlayView.handler.post(new LogEndRecognizeTask(this));
    }

    @Override
    public void onAudioData(short[] array, int length) {
        if(videoPlayView.isSaveAudioRecordFiles) {
            // The write runs later on the executor thread, not inside the audio callback.
            saveExecutor.execute(new WriteAudioTask(this, array, length));
        }
    }

    @Override
    public void onVoiceFlowStart(SpeechRequest request, int seq) {
        Date responseDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String responseTime = formatter.format(responseDate);
        Log.i("PerformanceTag", String.format("voice flow order = %d, start in %s",seq,responseTime));
        Logger.logInfo(VideoPlayView.logger, "onVoiceFlowStart.. seq = {}", seq);
        videoPlayView.handler.post(new LogStartVoiceTask(this));
    }

    @Override
    public void onVoiceFlowStartRecognize(SpeechRequest request, int seq) {
        Logger.logInfo(VideoPlayView.logger, "onVoiceFlowStartRecognize.. seq = {}", seq);
        videoPlayView.handler.post(new LogStartRecognizeTask(this));
    }
}
