/*
 * Feeds Robolectric's ShadowAudioRecord: install sets the static current instance, which say fills
 * with frames and readInShortArray drains under that instance's lock, since say and the recorder's
 * reads can run on different threads. install must come before say.
 */
package speech.sdk.core;

import android.media.AudioRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Feeds the microphone: silence until told to say a phrase, which comes as its UTF-8 bytes in
 * 16-bit little-endian samples, then silence, then a failed read that ends recording.
 */
public class FedMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private static final int FRAME = 160;
    private static FedMicrophone current;
    private final Deque<short[]> frames = new ArrayDeque<>();
    private boolean ending;

    public static void install() {
        current = new FedMicrophone();
        ShadowAudioRecord.setSource(current);
    }

    public static void say(String phrase) {
        byte[] bytes = phrase.getBytes(StandardCharsets.UTF_8);
        short[] samples = new short[(bytes.length + 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two bytes per sample, the first in the low half: bytes 0x41, 0x42 give 0x4241; an
            // odd last byte leaves a zero high half.
            samples[i / 2] |= (short) ((bytes[i] & 0xFF) << (8 * (i % 2)));
        }
        synchronized (current) {
            current.frames.add(samples);
            current.frames.add(new short[FRAME]);
            current.ending = true;
        }
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        synchronized (this) {
            short[] frame = frames.poll();
            if (frame != null) {
                System.arraycopy(frame, 0, audioData, offsetInShorts, frame.length);
                return frame.length;
            }
            if (ending) {
                // Once the queue is empty after say, every read fails, which ends recording.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Outside the lock, so say is not held up; 160 zero samples are 10 ms at 16 kHz.
        Arrays.fill(audioData, offsetInShorts, offsetInShorts + FRAME, (short) 0);
        return FRAME;
    }
}
