/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written from its callers: see
 * SpeechRecognizer for how it behaves.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
