package app.tts.callback;

/**
 * What TtsClient.speak reports as it plays: each line with its audio, then the end.
 */
public interface SynthesisCallback {

    /**
     * A line's 16 kHz mono 16-bit PCM, as it goes to the speaker.
     */
    void onSynthesis(String text, byte[] audio);

    void onComplete();
}
