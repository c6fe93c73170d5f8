/*
 * Captures microphone audio: start builds and starts an AudioRecord, read copies samples into the
 * caller's buffer, and stop releases it, so start must come before read and must be called again
 * after stop.
 */
package speech.sdk.core.audio.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.common.model.SpeechModel;
import speech.sdk.core.exception.ClientException;

/**
 * The microphone: 16 kHz mono 16-bit PCM from AudioRecord. A failed read ends the source.
 */
public class AudioDataSource implements SpeechModel {

    public static final int SAMPLE_RATE = 16000;

    private AudioRecord audioRecord;

    @Override
    public void start() throws ClientException {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new ClientException(ClientException.AUDIO_RECORD_FAILED, "the microphone could not be opened");
        }
        audioRecord.startRecording();
    }

    @Override
    public int read(short[] buffer, int size) {
        int read = audioRecord.read(buffer, 0, size);
        // AudioRecord reports failures as negative error codes; all of them become -1, while 0 and
        // positive counts pass through unchanged.
        return read < 0 ? -1 : read;
    }

    @Override
    public void stop() {
        audioRecord.stop();
        // After release this recorder can't be restarted; start builds a new one.
        audioRecord.release();
    }
}
