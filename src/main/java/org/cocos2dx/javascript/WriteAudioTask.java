/*
 * Queued on the save executor for each audio buffer; writes the first pcmBufferSize samples of the
 * captured array to the listener's current PCM stream.
 */
package org.cocos2dx.javascript;

import speech.sdk.core.audio.file.PcmFileUtil;

class WriteAudioTask implements Runnable {
    final RecordStateListener listener;

    final short[] pcmBuffer;
    final int pcmBufferSize;

    WriteAudioTask(RecordStateListener listener, short[] pcmBuffer, int pcmBufferSize) {
        this.listener = listener;
        this.pcmBuffer = pcmBuffer;
        this.pcmBufferSize = pcmBufferSize;
    }

    @Override
    public void run() {
        PcmFileUtil.writePcmData(listener.pcmStream,
                pcmBuffer, pcmBufferSize);
    }
}
