/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written from its callers. There is no
 * speech service here: a recognizer (and the dialog of com.iflytek.cloud.ui) reports that the
 * service is unavailable, unless a test has handed it a result with handResult; the next
 * recognition then delivers that result as the last one and takes it.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
	private static String handedResult;

	/** A test's own call: the JSON result that the next recognition delivers. */
	public static synchronized void handResult(String resultJson) {
		handedResult = resultJson;
	}

	/** The handed result, taken, or null when there is none. */
	public static synchronized String takeResult() {
		String result = handedResult;
		handedResult = null;
		return result;
	}

	/**
	 * Tells the listener, later on the main thread as the SDK does, whether a recognition can
	 * run: 0 when a result is handed.
	 */
	public static synchronized void reportInit(final InitListener listener) {
		if (listener != null) {
			final int code = handedResult != null ? 0 : SpeechError.UNAVAILABLE;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(code);
				}
			});
		}
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		reportInit(listener);
		return new SpeechRecognizer();
	}

	/** 0 when a handed result was delivered, else the unavailable code. */
	public int startListening(RecognizerListener listener) {
		String result = takeResult();
		if (result == null) {
			return SpeechError.UNAVAILABLE;
		}
		listener.onBeginOfSpeech();
		listener.onEndOfSpeech();
		listener.onResult(new RecognizerResult(result), true);
		return 0;
	}
}
