/*
 * Records microphone samples to a raw PCM file and later wraps them as a 16 kHz mono WAV.
 * openPcmFile returns a buffered stream, or null on failure. writePcmData and closePcmFile accept
 * that null and do nothing with it. The stream must be closed, which flushes its buffer, before
 * finishPcmFile reads the whole .pcm back and writes a 44-byte header plus the same bytes to the
 * .wav.
 */
package speech.sdk.core.audio.file;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The recording file: raw little-endian 16-bit PCM, finished as a 16 kHz mono .wav beside it.
 */
public class PcmFileUtil {

    private static final String TAG = "PcmFileUtil";

    private static final int SAMPLE_RATE = 16000;

    /**
     * Makes the folder and the file; null when it can't be opened.
     */
    public static DataOutputStream openPcmFile(String dir, String name) {
        File folder = new File(dir);
        // The result is ignored; if the folder still does not exist, opening the file fails and
        // null is returned.
        folder.mkdirs();
        try {
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(folder, name))));
        } catch (IOException e) {
            Log.e(TAG, "open pcm file failed: " + e);
            return null;
        }
    }

    public static void writePcmData(DataOutputStream out, short[] data, int len) {
        if (out == null) {
            return;
        }
        try {
            // len must not exceed data.length; an IOException part-way stops the loop, leaving
            // only the samples written so far.
            for (int i = 0; i < len; i++) {
                // Low byte first, then the high byte from the shift: 0x1234 is written as 0x34,
                // 0x12, matching the little-endian data the WAV header declares.
                out.writeByte(data[i]);
                out.writeByte(data[i] >> 8);
            }
        } catch (IOException e) {
            Log.e(TAG, "write pcm data failed: " + e);
        }
    }

    public static void closePcmFile(DataOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "close pcm file failed: " + e);
        }
    }

    /**
     * Writes name's samples as a .wav file beside it (name.pcm gives name.wav).
     */
    public static void finishPcmFile(String dir, String name) {
        File pcm = new File(dir, name);
        // Only a trailing .pcm is stripped: a.pcm gives a.wav, while a.raw gives a.raw.wav.
        File wav = new File(dir, name.replaceAll("\\.pcm$", "") + ".wav");
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            byte[] samples = Files.readAllBytes(pcm.toPath());
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size counts everything after its own field, 36 header bytes plus the data,
            // so one second (16000 × 2 = 32000 bytes) gives 32036.
            header.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                    .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(samples.length);
            // Truncates an older, longer .wav so none of its tail follows the new data.
            out.setLength(0);
            out.write(header.array());
            out.write(samples);
        } catch (IOException e) {
            Log.e(TAG, "finish pcm file failed: " + e);
        }
    }
}
