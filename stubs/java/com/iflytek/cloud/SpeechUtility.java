/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written from its callers: the SDK's
 * set-up, which has nothing to set up here (see SpeechRecognizer).
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
