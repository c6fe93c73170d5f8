package app.listener;

import speech.sdk.core.exception.ClientException;
import speech.sdk.core.exception.ServerException;
import app.model.SessionParams;
import app.model.SpeechRequest;

/**
 * Callbacks across one speech request; onStart carries a failure: a client or server exception
 * and the server's response.
 */
public interface SpeechListener {

    void onStart(SpeechRequest request, ClientException clientException, ServerException serverException, String response);

    void onProgress(SpeechRequest request, SessionParams result, int vadEnd);

    void onText(SpeechRequest request, String result);

    void onEnd(SpeechRequest request, SessionParams sessionParams, int errorCode);
}
