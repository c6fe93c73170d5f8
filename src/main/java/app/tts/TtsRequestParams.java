/*
 * Collects the fields of one text-to-voice request and turns them into a sorted parameter map. The
 * constructor fills in defaults: voice type 1001, model type 1, sample rate 16000, a region, a
 * random session UUID and the current Unix time in seconds. Setters then supply the text, secret
 * id, voice settings and an optional token before toParams is called.
 */
package app.tts;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class TtsRequestParams {
	private Integer primaryLanguage;
	private Integer modelType;
	private Long timestamp;
	private String token;
	private Long projectId;
	private Integer voiceType;
	private Integer volume;
	private Integer speed;
	private String sessionId;
	private String text;
	private String region;
	private String action;
	private String codec;
	private Integer sampleRate;
	private String secretId;
	private String version;

	public String getToken() {
		return token;
	}

	public TtsRequestParams(){
		this.voiceType = 1001;
		this.action = "TextToVoice";
		this.version = "";
		this.region = "ap-shanghai";
		this.modelType = 1;
		// Each instance gets its own random session id, so a reused object keeps the same id
		// across calls.
		this.sessionId = UUID.randomUUID().toString();
		this.sampleRate = 16000;
		this.codec = "";
		// Converts milliseconds to whole seconds, so 1,700,000,000,123 ms becomes 1,700,000,000.
		this.timestamp = System.currentTimeMillis() / 1000;
	}
	public Map<String, Object> toParams() {
		// TreeMap keeps keys in ascending String order, so iteration yields Action, Codec,
		// ModelType and so on whatever the insertion order. Fields never set, such as
		// primaryLanguage, still go in with null values.
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("Action", action);
		paramsMap.put("Version", version);
		paramsMap.put("Region", region);
		paramsMap.put("Text", text);
		paramsMap.put("SessionId", sessionId);
		paramsMap.put("ModelType", modelType);
		paramsMap.put("Volume", volume);
		paramsMap.put("Speed", speed);
		paramsMap.put("ProjectId", projectId);
		paramsMap.put("VoiceType", voiceType);
		paramsMap.put("PrimaryLanguage", primaryLanguage);
		paramsMap.put("SampleRate", sampleRate);
		paramsMap.put("Codec", codec);
		paramsMap.put("Timestamp", timestamp);
		// The nonce comes from the timestamp rather than being random, so a timestamp of 1000
		// gives a nonce of 1090.
		paramsMap.put("Nonce", timestamp + 90);
		paramsMap.put("SecretId", this.secretId);
		// Token is the only key added conditionally, and it is left out entirely when no token was
		// set.
		if (getToken() != null) {
			paramsMap.put("Token",getToken());
		}
		return paramsMap;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public void setVoiceType(Integer voiceType) {
		this.voiceType = voiceType;
	}

	public void setPrimaryLanguage(Integer primaryLanguage) {
		this.primaryLanguage = primaryLanguage;
	}

	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}

}
