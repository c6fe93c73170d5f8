/*
 * Callbacks a recorder invokes during one recording: start and stop, raw 16-bit samples with their
 * count, volume, and numbered voice-flow stages.
 */
package app.listener;

import app.model.SpeechRequest;

public interface AudioListener {

    void onStopRecord(SpeechRequest request);

    void onVoiceFlowStart(SpeechRequest request, int seq);

    void onAudioData(short[] data, int len);

    void onStartRecord(SpeechRequest request);

    void onVoiceFlowStartRecognize(SpeechRequest request, int seq);

    void onVoiceVolume(SpeechRequest request, int volume);

    void onVoiceFlowFinishRecognize(SpeechRequest request, int seq);
}
