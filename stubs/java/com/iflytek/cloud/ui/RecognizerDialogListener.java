/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui), written from its callers: see
 * com.iflytek.cloud.SpeechRecognizer for how it behaves.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
