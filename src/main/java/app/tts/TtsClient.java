/*
 * Wraps a TtsEngine that holds credentials and voice settings, and a TtsSynthesizer that speaks
 * one text. initialize must run first, because the setters do nothing while engine is null and
 * speak throws TtsException unless the engine reports it is initialized. Each speak call cancels
 * and releases any current synthesizer, then builds a new one over the same engine, so this client
 * holds at most one at a time.
 */
package app.tts;

import android.content.Context;

import app.engine.TtsEngine;
import app.tts.synthesis.TtsSynthesizer;
import app.tts.callback.SynthesisCallback;
import app.tts.callback.SynthesisErrorListener;
import app.tts.error.TtsException;

public class TtsClient {
	private Context context;
	private TtsSynthesizer synthesizer;
	private TtsEngine engine;

	public void initialize(Context context, Long appId, String secretId, String secretKey) {
		this.context = context;
		engine = new TtsEngine();
		engine.setAppId(appId);
		engine.setSecretKey(secretKey);
		engine.setSecretId(secretId);
		// The project id starts at 0 until setProjectId changes it.
		engine.setProjectId(0L);
	}

	public void setSpeed(int speed) {
		if (engine != null) {
			engine.setSpeed(speed);
		}
	}

	public void setVolume(int volume) {
		if (engine != null) {
			engine.setVolume(volume);
		}
	}

	public void pause() {
		if (synthesizer != null)
			synthesizer.pause();
	}

	public void release() {
		if (synthesizer != null)
			synthesizer.release(true);
		// Clearing the field makes pause and stop do nothing until the next speak call.
		synthesizer = null;
	}

	public void setVoiceType(int voiceType) {
		if (engine != null) {
			engine.setVoiceType(voiceType);
		}
	}

	public void setProjectId(long projectId) {
		if (engine != null) {
			engine.setProjectId(projectId);
		}
	}

	public void speak(String s, SynthesisCallback callback, SynthesisErrorListener listener) throws TtsException {
		if (engine == null || !engine.isInitialized()) {
			throw new TtsException(TtsErrorCode.TTS_ERROR_CODE_TTS_NOT_INITIALIZED);
		}

		// The old synthesizer is cancelled and released before the field is replaced by the new
		// one.
		if (synthesizer != null) {
			synthesizer.cancel();
			synthesizer.release(false);
		}
		synthesizer = new TtsSynthesizer(context, s, listener, callback, engine);
		synthesizer.start();
	}

	public void stop() {
		if (synthesizer != null)
			synthesizer.stop();
	}
}
