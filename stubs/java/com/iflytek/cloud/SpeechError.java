/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written from its callers: the error
 * that the stand-in reports, always "service unavailable".
 */
package com.iflytek.cloud;

public class SpeechError {
	/** The stand-in's code for "the speech service is not available". */
	public static final int UNAVAILABLE = 20001;

	private final int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		String text = "The speech service is not available";
		return withCode ? text + " (" + errorCode + ")" : text;
	}
}
