/*
 * Sends HTTP requests and returns the response body as a string: form-encoded POST through
 * requestByHttpPost, and GET with a query string through getHttpContent. Both pick a client the
 * same way. When LoginManager.PROXY_INFO is empty they build a DefaultHttpClient and shut it down
 * afterwards; otherwise they parse "ip,port" and take a client from ProxySdk, which they leave
 * open. Both set 15-second timeouts and pass 2xx bodies through readInputStream. POST returns ""
 * on a non-2xx status or an exception; GET returns null on a non-2xx status and "" on an
 * exception.
 */
package com.renmevex.client.user;

import android.text.TextUtils;

import com.example.proxysdk.ProxySdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

final class HttpHelper {
	public static String requestByHttpPost(String urlPath,Map<String, String> param){
		HttpClient client;
		// ownClient decides both which client is used here and whether the finally block shuts it
		// down.
		boolean ownClient = TextUtils.isEmpty(LoginManager.PROXY_INFO);
		if(ownClient){
			client = new DefaultHttpClient();
		}else{
			String proxy = LoginManager.PROXY_INFO;
			// PROXY_INFO is split at the first comma, so "host,8080" gives ip "host" and port
			// 8080; this runs outside the try, so a missing comma or a non-numeric port throws to
			// the caller.
			int atIndex=proxy.indexOf(",");
			String ip=proxy.substring(0,atIndex);
			int port=Integer.valueOf(proxy.substring(atIndex+1));
			client = ProxySdk.getInstance().getProxyHttpClient(ip,port);
		}
		 
		 HttpPost post=new HttpPost(urlPath);
		 String result="";
		 // Values are milliseconds: 15*1000 is 15 seconds for connecting and for waiting on data.
		 client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15*1000);
	     client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,15*1000);
		 List<BasicNameValuePair> listParams=new ArrayList<BasicNameValuePair>();
		 if(param!=null){
				Iterator<String> i=param.keySet().iterator();
				// Values are added raw because UrlEncodedFormEntity does the UTF-8 form encoding;
				// a null map sends an empty body.
				while(i.hasNext()){    //添加参数
					String key=i.next();
					listParams.add(new BasicNameValuePair(key,param.get(key)));
				}
		 }
	    
         try {
			HttpEntity entity = new UrlEncodedFormEntity(listParams,"UTF-8");
			post.setEntity(entity);
			HttpResponse resp = client.execute(post);
			int statusCode=resp.getStatusLine().getStatusCode();
			TL.d("tiny", "requestByHttpPost statusCode:"  + statusCode);
			// Only 2xx bodies are read; any other status leaves result as "".
			if (statusCode >= 200 && statusCode < 300) {
				InputStream in = resp.getEntity().getContent();
				result=readInputStream(in);
				if(in!=null){
					in.close();
				}
			} else {
				TL.e("tiny", "http post request error! errorCode:" + statusCode);
				result="";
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
			// Only the locally built client is shut down; the proxied client is left open.
			if(ownClient){
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	
	/**
	 * Decodes the stream as UTF-8 and joins lines with no separator, so "a\nb" becomes "ab"; an
	 * IOException mid-read returns the text read so far, and the stream is not closed here.
	 */
	public static String readInputStream(InputStream inStream) {
		StringBuffer out=new StringBuffer();
		String line=null;
		try {
			InputStreamReader inReader=new InputStreamReader(inStream,"utf-8");
			BufferedReader buffReader=new BufferedReader(inReader);
			while ((line=buffReader.readLine())!=null){
			      out.append(line);	
			   }
		} catch (IOException e) {
			e.printStackTrace();
		}
		TL.d("tiny", "Get Data : " + out.toString());
		return out.toString();

	}
	
	public static String getHttpContent(String url) {
		return getHttpContent(url, null);
	}
	
	/**
	 * String.valueOf turns null into "null", so a null value is sent as the text "null";
	 * URLEncoder writes spaces as "+".
	 */
	private static String encodeParam(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}
	
	/**
	 * Adds params to path as an encoded query string, then does a GET; returns the body on 2xx,
	 * null on other statuses, "" on exceptions.
	 */
	public static String getHttpContent(String path,Map<String, String> params) {
		String lines = "";
		HttpClient client;
		boolean ownClient = TextUtils.isEmpty(LoginManager.PROXY_INFO);
		if(ownClient){
			client = new DefaultHttpClient();
		}else{
			String proxy = LoginManager.PROXY_INFO;
			int atIndex=proxy.indexOf(",");
			String ip=proxy.substring(0,atIndex);
			int port=Integer.valueOf(proxy.substring(atIndex+1));
			client = ProxySdk.getInstance().getProxyHttpClient(ip,port);
		}
		
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15*1000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,15*1000);
		HttpGet httpGet;
		if(params!=null){
			StringBuilder sb = new StringBuilder();
			sb.append(path);
			// For {a=1, b=x y} this builds "path?a=1&b=x+y" in the map's iteration order; an empty
			// map leaves "path?".
			sb.append('?');

			Iterator<String> i = params.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next();
				sb.append(encodeParam(key));
				sb.append('=');
				sb.append(encodeParam(params.get(key)));

				// The '&' goes only between pairs, never after the last one.
				if (i.hasNext()) {
					sb.append('&');
				}
			}
			TL.d("CalberioUserManager", "[NetworkHelper] path:" + sb);
			
			httpGet = new HttpGet(sb.toString());
		}else{
			TL.d("CalberioUserManager", "[NetworkHelper] path:" + path);
			
			httpGet = new HttpGet(path);
		}

		httpGet.setHeader("Content-Type", "text/json");
		InputStream in=null;
		try {
			HttpResponse resp = client.execute(httpGet);
			int statusCode=resp.getStatusLine().getStatusCode();
			if (!(statusCode >= 200 && statusCode < 300)) {
				TL.e("CalberioUserManager", "[NetworkHelper] ServiceException. statusCode:" + statusCode);
				if (resp.getEntity() != null) {
					// The unread body is consumed before returning null; the finally block still
					// runs and shuts down an own client.
					resp.getEntity().consumeContent();
				}
				return null;
			}
			in = resp.getEntity().getContent();
			lines=readInputStream(in);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(ownClient){
				client.getConnectionManager().shutdown();
			}
		}
		return lines;
	}
}
