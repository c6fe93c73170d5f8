package app.listener;

import app.model.SpeechRequest;

/**
 * Capture callbacks; onAudioData alone gets raw samples and a length, not the request.
 */
public interface AudioListener {

    void onBegin(SpeechRequest request);

    void onVolume(SpeechRequest request, int rate);

    void onAudioData(short[] data, int len);

    void onStop(SpeechRequest request);

    void onSilence(SpeechRequest request, int errorCode);

    void onEndpoint(SpeechRequest request, int vadEnd);

    void onError(SpeechRequest request, int errorCode);
}
