/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written from its callers: one
 * recognition result, the JSON text that SpeechRecognizer.handResult was given.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
