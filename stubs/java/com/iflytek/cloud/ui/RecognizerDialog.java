/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui), written from its callers: the
 * listening dialog. show() delivers the result that a test handed to SpeechRecognizer, or
 * reports that the service is unavailable.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog {
	private RecognizerDialogListener listener;
	private final Map<String, String> parameters = new HashMap<String, String>();

	public RecognizerDialog(Context context, InitListener initListener) {
		SpeechRecognizer.reportInit(initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** A null value removes the parameter; "params" with null clears them all. */
	public void setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			parameters.clear();
		} else if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
	}

	public void show() {
		if (listener == null) {
			return;
		}
		String result = SpeechRecognizer.takeResult();
		if (result == null) {
			listener.onError(new SpeechError(SpeechError.UNAVAILABLE));
		} else {
			listener.onResult(new RecognizerResult(result), true);
		}
	}
}
