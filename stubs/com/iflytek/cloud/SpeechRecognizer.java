/*
 * Plain stand-in written for this project for the iFlytek speech SDK (not served by any package
 * registry; no recognizer or microphone here). "Speech" is the text of the system property
 * tcsm.speech.text: a recognition hands it on as one final result in the recognizer's dictation
 * JSON form ({"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}), or reports onError (no speech) when
 * the property is not set. Callbacks run on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	private static final String TEXT_PROPERTY = "tcsm.speech.text";
	private static final int ERROR_NO_SPEECH = 10118;

	private SpeechRecognizer() {
	}

	/** Reports onInit(0) to listener on the main thread. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return new SpeechRecognizer();
	}

	/** Engine settings (language, end-point timeouts...) have no engine to go to here. */
	public void setParameter(String key, String value) {
	}

	/** Starts one recognition; returns 0 (started). */
	public int startListening(final RecognizerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				RecognizerResult result = recognize();
				listener.onEndOfSpeech();
				if (result != null) {
					listener.onResult(result, true);
				} else {
					listener.onError(noSpeech());
				}
			}
		});
		return 0;
	}

	/** The setting's text as a final dictation result, or null when none is set. */
	private static RecognizerResult recognize() {
		String text = System.getProperty(TEXT_PROPERTY);
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
			JSONObject json = new JSONObject().put("sn", 1).put("ls", true)
					.put("ws", new JSONArray().put(ws));
			return new RecognizerResult(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SpeechError noSpeech() {
		return new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦");
	}
}
