package app.common.model;

import speech.sdk.core.exception.ClientException;

/**
 * The audio a recognition request carries: 16 kHz mono 16-bit samples, read until stopped.
 */
public interface SpeechModel {

    void start() throws ClientException;

    /**
     * Blocks until samples are there; returns how many were read, or -1 once the source is over.
     */
    int read(short[] buffer, int size);

    void stop();
}
