package com.renmevex.client.user;

import android.content.Context;
import android.text.TextUtils;

import com.example.proxysdk.ProxySdk;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Form POST for the account and store services. It never returns null: "" means a network
 * error (no answer, or an answer outside 2xx) and "-1#reason" any other failure. The proxy
 * in LoginManager.PROXY_INFO ("host,port") is honoured as by the HttpHelpers; for an https
 * URL only the certificate in the asset at keyPath is trusted.
 */
public class HttpsHelper {
	public static String requestByHttpsPost(Context context, String uri, Map<String, String> params,
			String keyPath) {
		HttpClient client = null;
		boolean ownClient = TextUtils.isEmpty(LoginManager.PROXY_INFO);
		try {
			if (ownClient) {
				client = new DefaultHttpClient();
			} else {
				String proxy = LoginManager.PROXY_INFO;
				int atIndex = proxy.indexOf(",");
				client = ProxySdk.getInstance().getProxyHttpClient(proxy.substring(0, atIndex),
						Integer.valueOf(proxy.substring(atIndex + 1)));
			}
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
			if (uri.startsWith("https")) {
				client.getConnectionManager().getSchemeRegistry()
						.register(new Scheme("https", new SSLSocketFactory(trustStore(context, keyPath)), 443));
			}
			List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
			HttpPost post = new HttpPost(uri);
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse resp = client.execute(post);
			int code = resp.getStatusLine().getStatusCode();
			if (code < 200 || code >= 300) {
				TL.e("tiny", "https post error! statusCode:" + code);
				return "";
			}
			InputStream in = resp.getEntity().getContent();
			String result = HttpHelper.readInputStream(in);
			in.close();
			return result;
		} catch (IOException e) {
			TL.e(e);
			return "";
		} catch (Exception e) {
			TL.e(e);
			return "-1#" + e;
		} finally {
			if (ownClient && client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	static KeyStore trustStore(Context context, String keyPath) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		InputStream in = context.getAssets().open(keyPath);
		try {
			store.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
		} finally {
			in.close();
		}
		return store;
	}
}
