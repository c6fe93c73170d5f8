package app.tts.callback;

import app.tts.error.TtsException;

/**
 * Hears why TtsClient.speak stopped.
 */
public interface SynthesisErrorListener {

    void onError(TtsException exception);
}
