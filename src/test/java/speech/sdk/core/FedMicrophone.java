package speech.sdk.core;

import android.media.AudioRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Feeds the microphone: a phrase's UTF-8 bytes as 16-bit little-endian samples, then silence,
 * then a failed read that ends recording; or, with endless, silence until the recording stops.
 */
public class FedMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private final Deque<short[]> frames = new ArrayDeque<>();
    private final boolean endless;

    private FedMicrophone(boolean endless) {
        this.endless = endless;
    }

    public static void say(String phrase) {
        FedMicrophone microphone = new FedMicrophone(false);
        byte[] bytes = phrase.getBytes(StandardCharsets.UTF_8);
        short[] samples = new short[(bytes.length + 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            samples[i / 2] |= (short) ((bytes[i] & 0xFF) << (8 * (i % 2)));
        }
        microphone.frames.add(samples);
        microphone.frames.add(new short[160]);
        ShadowAudioRecord.setSource(microphone);
    }

    public static void silence() {
        ShadowAudioRecord.setSource(new FedMicrophone(true));
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        if (endless) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 160;
        }
        short[] frame = frames.poll();
        if (frame == null) {
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
        System.arraycopy(frame, 0, audioData, offsetInShorts, frame.length);
        return frame.length;
    }
}
