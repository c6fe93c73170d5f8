/*
 * Runs on the save executor after the queued writes, closing the listener's PCM stream and then
 * finishing its file under cacheDir.
 */
package org.cocos2dx.javascript;

import speech.sdk.core.audio.file.PcmFileUtil;

 class CloseRecordFileTask implements Runnable {
    final RecordStateListener listener;

    CloseRecordFileTask(RecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PcmFileUtil.closePcmFile(listener.pcmStream);
        PcmFileUtil.finishPcmFile(listener.cacheDir, listener.pcmFileName);
    }
}
