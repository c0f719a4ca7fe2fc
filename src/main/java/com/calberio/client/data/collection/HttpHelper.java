/*
 * Sends form-encoded HTTP POST requests on a cached thread pool and hands the results back to the
 * main thread. The instance sendHttpRequest submits a task that calls the blocking static
 * sendHttpRequest and sorts the reply text into success or failure. It then posts a message
 * through a main-thread Handler, whose handleMessage unpacks the listener and the text and calls
 * onSuccess or onError. Failures travel as "code|message" text. The singleton must first be
 * obtained on the main thread.
 */
package com.calberio.client.data.collection;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {
	/**
	 * These codes form the prefix of the failure text. 1001 covers I/O errors and non-2xx
	 * statuses, and 1002 covers protocol errors and "#" error replies from the server.
	 */
	public static class ExceptionCode {
		public static final int ExceptionCode_ServerException = 1000;// 服务器消息
		public static final int ExceptionCode_IOException = 1001;// IO异常
		public static final int ExceptionCode_Other = 1002;// 其他异常(解析，编码等)
	}

	private static final int SEND_HTTP_REQUEST_SUCCESS = 1;
	private static final int SEND_HTTP_REQUEST_FAILED = 2;
	private static HttpHelper mHttpHelper;
	private ExecutorService threadPool;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String[] errorMessages = null;
			Object[] data = (Object[]) msg.obj;
			HttpRequestListener listener = (HttpRequestListener) data[0];
			String text = (String) data[1];
			switch (msg.what) {
			case SEND_HTTP_REQUEST_SUCCESS:
				listener.onSuccess(text);
				break;
			case SEND_HTTP_REQUEST_FAILED:
				// Failure text splits on "|". For example, "1001|IOException:timed out" gives code
				// 1001 and message "IOException:timed out". Only the part before any second "|"
				// reaches the listener.
				errorMessages = text.split("\\|");
				listener.onError(Integer.valueOf(errorMessages[0]), errorMessages[1]);
				break;
			default:
				break;
			}

		}
	};

	private HttpHelper() {
		threadPool = getDefaultThreadPool();
		// Rejects construction off the main thread, so the Handler's callbacks are delivered on
		// the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Calberio SDK Api must create in main loop");
		}
	};

	/**
	 * Being synchronized, concurrent first calls still create only one instance.
	 */
	public static synchronized HttpHelper getInstance() {
		if (mHttpHelper == null) {
			mHttpHelper = new HttpHelper();
		}
		return mHttpHelper;
	}

	private ExecutorService getDefaultThreadPool() {
		return Executors.newCachedThreadPool();
	}

	private void sendResult(HttpRequestListener listener, int what, String text) {
		// The obj array is [listener, text], which matches the indices that handleMessage reads.
		handler.sendMessage(Message.obtain(handler, what, new Object[] { listener, text }));
	}

	/**
	 * Each result goes to the listener passed with the call that produced it.
	 */
	public void sendHttpRequest(final String url, final Map<String, String> params, final HttpRequestListener listener) {
		this.threadPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					String result = HttpHelper.sendHttpRequest(url, params);
					// A reply of exactly "1" is a success. Otherwise the reply splits on "#":
					// "0#bad token" calls onError(1002, "bad token"), while "1#data", "a#b#c" or
					// "abc" are passed whole to onSuccess.
					if (!result.equals("1")) {
						final String[] resultInfos = result.split("#");
						if (!resultInfos[0].equals("1") && resultInfos.length == 2) {
							sendResult(listener, SEND_HTTP_REQUEST_FAILED,
									ExceptionCode.ExceptionCode_Other + "|" + resultInfos[1]);
							return;
						}
					}
					sendResult(listener, SEND_HTTP_REQUEST_SUCCESS, result);
				} catch (ClientProtocolException e) {
					sendResult(listener, SEND_HTTP_REQUEST_FAILED, ExceptionCode.ExceptionCode_Other
							+ "|" + "Encode Exception" + ":" + e.getMessage());
				} catch (IOException e) {
					sendResult(listener, SEND_HTTP_REQUEST_FAILED, ExceptionCode.ExceptionCode_IOException
							+ "|" + "IOException" + ":" + e.getMessage());
				}
			}
		});
	}

	public static String sendHttpRequest(String url, Map<String, String> params) throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpRequest = new HttpPost(url);
			// Connect and read timeouts are each 5000 ms.
			client.getParams().setParameter("http.connection.timeout", 5000);
			client.getParams().setParameter("http.socket.timeout", 5000);
			List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
			for (String key : params.keySet()) {
				// Parameters with null values are left out of the form body.
				if (params.get(key) != null) {
					paramList.add(new BasicNameValuePair(key, params.get(key)));
				}
			}
			HttpEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
			httpRequest.setEntity(entity);
			HttpResponse httpResponse = client.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Non-2xx statuses become an IOException, which the caller reports as code 1001.
			if (statusCode < 200 || statusCode >= 300) {
				throw new IOException("HTTP status " + statusCode);
			}
			InputStream in = httpResponse.getEntity().getContent();
			try {
				String result = readInputStream(in);
				if (result == null)
					throw new IOException("Response read failed");
				return result;
			} finally {
				if (in != null)
					in.close();
			}
		} finally {
			// Each call makes its own client, and shutting it down in finally releases its
			// connections whether the request returned or threw.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Lines are joined without their line breaks. A read error returns null.
	 */
	private static String readInputStream(InputStream is) {
		StringBuffer sbf = new StringBuffer();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(is, "utf-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				sbf.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return sbf.toString();
	}
}
