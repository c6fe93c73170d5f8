package app.listener;

import speech.sdk.core.exception.ClientException;
import speech.sdk.core.exception.ServerException;
import app.model.SessionParams;
import app.model.SpeechRequest;

/**
 * Callbacks across one speech request; onFailure carries a client or server exception and the
 * server's response.
 */
public interface SpeechListener {

    void onFailure(SpeechRequest request, ClientException clientException, ServerException serverException, String response);

    void onSliceSuccess(SpeechRequest request, SessionParams result, int seq);

    void onSuccess(SpeechRequest request, String result);

    void onSegmentSuccess(SpeechRequest request, SessionParams result, int seq);
}
