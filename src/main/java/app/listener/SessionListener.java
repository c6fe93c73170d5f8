/*
 * Callbacks for when a speech request's session opens and when it closes.
 */
package app.listener;

import app.model.SpeechRequest;

public interface SessionListener {
    void onOpen(SpeechRequest request);

    void onClose(SpeechRequest request);
}
