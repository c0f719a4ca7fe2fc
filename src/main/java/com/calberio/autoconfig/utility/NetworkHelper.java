/*
 * Fetches a URL with an HTTP GET and returns the body text, or null when the status is outside
 * 2xx. The client comes directly from DefaultHttpClient when Constants.PROXY_INFO is empty,
 * otherwise from ProxySdk. Each call builds and shuts down its own client.
 */
package com.calberio.autoconfig.utility;

import android.text.TextUtils;

import com.example.proxysdk.ProxySdk;
import com.calberio.autoconfig.control.Constants;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class NetworkHelper {
    public static String getHttpContent(String path, int timeout) throws Exception {
        String result = null;

        HttpClient client;
        if (TextUtils.isEmpty(Constants.PROXY_INFO)) {
            client = new DefaultHttpClient();
        } else {
            // PROXY_INFO holds "host,port"
            int pos = Constants.PROXY_INFO.indexOf(",");
            // For "host,8080" pos is 4, giving "host" and port 8080; with no comma pos is -1 and
            // substring throws, and a non-numeric port makes Integer.valueOf throw.
            String proxyip = Constants.PROXY_INFO.substring(0, pos);
            int proxyport = Integer.valueOf(Constants.PROXY_INFO.substring(pos + 1));
            client = ProxySdk.getInstance().getProxyHttpClient(proxyip, proxyport);
        }

        // Both values are milliseconds: one bounds connecting, the other each wait for data; 0
        // means no limit.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

        TL.d("autoconfig debug", "[NetworkHelper] path:", path);

        HttpGet request = new HttpGet(path);
        request.setHeader("Content-Type", "text/json");
        try {
            HttpResponse response = client.execute(request);

            int code = response.getStatusLine().getStatusCode();
            if (code >= 200 && code < 300) {
                InputStream is = response.getEntity().getContent();
                result = FileHelper.readInputStream(is);
            } else {
                TL.e("autoconfig debug", "[NetworkHelper] ServiceException. statusCode" + ":" + code);
            }
        } finally {
            // Runs even when execute throws, so connections are released before the exception
            // reaches the caller.
            client.getConnectionManager().shutdown();
        }

        return result;
    }
}
