/*
 * Performs blocking HTTP POST and GET requests with Apache HttpClient and returns the response
 * body as a string. Each request uses a fresh default client, or a ProxySdk client when
 * GameManagerHttps.PROXY_INFO holds a "host,port" value. Both requests set 15-second connect and
 * read timeouts and read a 2xx body through readInputStream. POST returns an empty string on an
 * error status or exception; GET returns null on a non-2xx status and an empty string on
 * exception.
 */
package com.renmevex.client.game;

import android.text.TextUtils;

import com.example.proxysdk.ProxySdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * 网络访问管理类
 * <p>
 * 用于访问网络发送请求
 */
final class HttpHelper {
	/**
	 * http post请求
	 * @param path
	 *            请求路径
	 * @param param
	 *            请求参数
	 */
	public static String requestByHttpPost(String path, Map<String, String> param) {
		// 1 创建应该WebClient
		// 判断代理是否存在
		HttpClient httpClient;
		// Holds only a client this method created, so the finally block shuts down its connection
		// manager and leaves a ProxySdk client open.
		HttpClient ownedClient = null;
		if (TextUtils.isEmpty(GameManagerHttps.PROXY_INFO)) {
			// 创建一个Default Client
			httpClient = ownedClient = new DefaultHttpClient();
		} else {
			// 截取出url、port
			int index = GameManagerHttps.PROXY_INFO.indexOf(",");
			// PROXY_INFO is split at its first comma, so "host,8080" gives host "host" and port
			// 8080. With no comma, indexOf returns -1 and substring(0, -1) throws.
			String url = GameManagerHttps.PROXY_INFO.substring(0, index);
			int port = Integer.valueOf(GameManagerHttps.PROXY_INFO.substring(index + 1));
			// 创建一个代理Client
			httpClient = ProxySdk.getInstance().getProxyHttpClient(url, port);
		}
		// 创建一个请求
		HttpPost httpRequest = new HttpPost(path);
		// 定义一个响应内容
		String httpResponseContent = "";
		// 配置连接超时时间
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
		// 配置等待响应超时时间
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		// 初始化请求的集合参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// 如果携带参数
		if (param != null) {
			// Each map entry becomes one form field; a null map sends an empty form body.
			@SuppressWarnings("rawtypes")
			Iterator iterator = param.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				params.add(new BasicNameValuePair(key, param.get(key)));
			}
		}
		HttpResponse httpResponse = null;
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(httpEntity);
			httpResponse = httpClient.execute(httpRequest);
			int status = httpResponse.getStatusLine().getStatusCode();
			TL.d("tiny", "requestByHttpPost statusCode:" + status);
			// Only a 2xx status reads the body; any other status leaves the result as the empty
			// string.
			if (status >= 200 && status < 300) {
				InputStream is = httpResponse.getEntity().getContent();
				httpResponseContent = readInputStream(is);
				if (is != null)
					is.close();
			} else {
				TL.e("tiny", "http post request error! errorCode:" + status);
			}
		} catch (UnsupportedEncodingException e) {
			TL.e(e);
		} catch (ClientProtocolException e) {
			TL.e(e);
		} catch (IllegalStateException e) {
			TL.e(e);
		} catch (IOException e) {
			TL.e(e);
		} finally {
			if (ownedClient != null)
				ownedClient.getConnectionManager().shutdown();
		}
		return httpResponseContent;
	}

	/**
	 * 解析输入流
	 */
	public static String readInputStream(InputStream is) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String tmp = null;
			// readLine strips line terminators, so a body of "a\nb" comes back as "ab"; an
			// IOException mid-read keeps the lines already read.
			while ((tmp = br.readLine()) != null) {
				sb.append(tmp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		TL.d("tiny", "Get Data : " + sb.toString());
		return sb.toString();
	}

	/**
	 * http get请求
	 */
	public static String getHttpContent(String path, Map<String, String> param) {

		// 1 创建应该WebClient
		// 定义一个client
		HttpClient httpClient;
		HttpClient ownedClient = null;
		if (TextUtils.isEmpty(GameManagerHttps.PROXY_INFO)) {
			// 创建一个Default Client
			httpClient = ownedClient = new DefaultHttpClient();
		} else {
			// 截取出url、port
			int index = GameManagerHttps.PROXY_INFO.indexOf(",");
			String url = GameManagerHttps.PROXY_INFO.substring(0, index);
			int port = Integer.valueOf(GameManagerHttps.PROXY_INFO.substring(index + 1));
			// 创建一个代理Client
			httpClient = ProxySdk.getInstance().getProxyHttpClient(url, port);
		}
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		String jsonStr = "";
		HttpGet httpGet;
		// Parameters are appended in the map's iteration order without URL encoding, so path /list
		// with {id=5} becomes /list?id=5. An empty non-null map leaves a trailing "?".
		if(param != null){
			StringBuilder re = new StringBuilder();
			re.append(path);
			re.append('?');
			for (Iterator<String> iter = param.keySet().iterator(); iter.hasNext();) {
				String name = iter.next();
				re.append(name);
				re.append('=');
				re.append(param.get(name));
				if (iter.hasNext()) {
					re.append('&');
				}
			}
			TL.d("CalberioGameContent", "[NetworkHelper] path:" + re);
			httpGet = new HttpGet(re.toString());
		}else{
			TL.d("CalberioGameContent", "[NetworkHelper] path:" + path);
			httpGet = new HttpGet(path);
		}

		httpGet.setHeader("Content-Type", "text/json");

		InputStream is = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			if (status >= 200 && status < 300) {
				is = response.getEntity().getContent();
				jsonStr = readInputStream(is);
			} else {
				TL.e("CalberioGameContent", "[NetworkHelper] ServiceException. statusCode:" + status);
				if (is != null)
					is.close();
				// This null differs from the exception paths, which fall through and return the
				// empty string; the finally block still runs first.
				return null;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ownedClient != null)
				ownedClient.getConnectionManager().shutdown();
		}
		return jsonStr;
	}
	
	/**
	 * Requests the path with no query parameters.
	 */
	public static String getHttpContent(String path) {
		return getHttpContent(path, null);
	}

}
