/*
 * Holds one reply from the speech server, with session, request and text ids, a finished flag and
 * Base64 audio, plus the error code and message it inherits from ErrorInfo. The only constructor
 * takes the code and message, and the setters fill in the other fields.
 */
package app.tts;

import android.util.Base64;

import app.model.ErrorInfo;

import java.nio.ByteBuffer;

/**
 * The TTS server's reply: the audio, or (code not 0) its error.
 */
public class AudioResponse extends ErrorInfo {
	private String sessionId;
	private String audioBase64;
	private String text;
	private String requestId;
	private Boolean finished;

	public AudioResponse(int code, String message) {
		super(code, message);
	}

	/**
	 * Decodes the stored Base64 text with default flags on every call and wraps the decoded array,
	 * so the buffer starts at position 0 and spans all the bytes.
	 */
	public ByteBuffer getAudioBuffer() {
		return ByteBuffer.wrap(Base64.decode(audioBase64, Base64.DEFAULT));
	}

	public void reset(String text) {

	}

	public String getSessionId() {
		return sessionId;
	}

	public String getText() {
		return text;
	}

	public String getRequestId() {
		return requestId;
	}

	public Boolean getFinished() {
		return finished;
	}

	public void setAudioBase64(String audioBase64) {
		this.audioBase64 = audioBase64;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setFinished(Boolean finished) {
		this.finished = finished;
	}
}
