/*
 * Plain stand-in written for this project for the iFlytek speech SDK's dictation dialog (not
 * served by any package registry; no recognizer or microphone here). show() opens no window: it
 * hands the listener, on the main thread, one final result made from the system property
 * tcsm.speech.text in the recognizer's dictation JSON form, or onError (no speech) when the
 * property is not set. See com.iflytek.cloud.SpeechRecognizer.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {

	private final SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		final RecognizerDialogListener target = listener;
		if (target == null) {
			return;
		}
		recognizer.startListening(new RecognizerListener() {
			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				target.onResult(result, isLast);
			}

			@Override
			public void onError(SpeechError error) {
				target.onError(error);
			}

			@Override
			public void onBeginOfSpeech() {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onVolumeChanged(int volume) {
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
		});
	}
}
