package app.listener;

import app.event.FrameEvent;
import app.event.MessageEvent;
import app.model.SessionParams;
import app.model.SpeechRequest;

/**
 * Callbacks across one speech request: start, progress, text, then end with an error code.
 */
public interface SpeechListener {

    void onStart(SpeechRequest request, MessageEvent msgEvent, FrameEvent frameEvent, String requestId);

    void onProgress(SpeechRequest request, SessionParams result, int vadEnd);

    void onText(SpeechRequest request, String result);

    void onEnd(SpeechRequest request, SessionParams sessionParams, int errorCode);
}
