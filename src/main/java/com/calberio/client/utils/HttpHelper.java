/*
 * Runs blocking HTTP requests with the Apache HttpClient and returns the response body as a
 * string. Both request methods use a plain DefaultHttpClient when CalberioApplication.IMAGE_PROXY
 * is empty. Otherwise they use a ProxySdk client built from that value split at its first comma
 * into host and port. Each call creates its own client and shuts its connection manager down in
 * finally, so nothing is shared between calls. The POST path returns "" on failure, while the GET
 * path returns null on a non-2xx status.
 */
package com.calberio.client.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.example.proxysdk.ProxySdk;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.apache.http.protocol.HTTP;

public class HttpHelper {
    /**
     * Sends the map as a UTF-8 form body. It returns "" for a non-2xx status or any exception, so
     * an empty body and a failure look the same to the caller.
     */
    public static String requestByHttpPost(final String url,
            final Map<String, String> param) {
        HttpClient httpClient=null;
        if (TextUtils.isEmpty(CalberioApplication.IMAGE_PROXY)) {
            httpClient = new DefaultHttpClient();
        } else {
            // "h,8080" gives host "h" and port 8080. A value without a comma makes indexOf return
            // -1, and substring then throws before any request is made.
            int index=CalberioApplication.IMAGE_PROXY.indexOf(",");
            String ipAddress= CalberioApplication.IMAGE_PROXY.substring(0,index);
            int port=Integer.valueOf(CalberioApplication.IMAGE_PROXY.substring(index + 1));
            httpClient = ProxySdk.getInstance().getProxyHttpClient(
                    ipAddress, port);
        }

        HttpPost httpRequest = new HttpPost(url);
        String result = "";

        // Both timeouts are 5000 ms, that is 5 seconds for connecting and 5 seconds of socket
        // silence while reading.
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                5000);

        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        // 添加参数
        if (param != null) {
            // The map's iteration order sets the order of the form fields; a null map sends an
            // empty form.
            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                paramList.add(new BasicNameValuePair(key, param.get(key)));
            }
        }

        try {
            // 设置字符集
            HttpEntity httpentity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);

            // 设置参数实体
            httpRequest.setEntity(httpentity);

            // 发送数据
            HttpResponse response = httpClient.execute(httpRequest);

            // 响应
            int statusCode = response.getStatusLine().getStatusCode();
            // Any 2xx counts as success; other codes are logged and leave the result as "".
            if (200 <= statusCode && statusCode < 300) {
                // ok 处理响应,获取返回数据
                InputStream in = response.getEntity().getContent();
                // The local reader joins lines without separators, so a multi-line body arrives as
                // one line.
                result = readInputStream(in);
                if (in != null) {
                    in.close();
                }
            } else {
                TL.e("tiny","http post request error! errorCode:" + statusCode);
            }
        } catch (Exception e) {
            TL.e(e);
        } finally {
            // Runs after the catch as well, so the connections are released on success and on
            // failure.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Line breaks are dropped, so "a\nb" becomes "ab". An IOException midway returns "". The
     * stream is left for the caller to close.
     */
    private static String readInputStream(final InputStream in) {
        StringBuffer data = new StringBuffer();
        String line;
        try {
            InputStreamReader ir = new InputStreamReader(in, "utf-8");
            BufferedReader br = new BufferedReader(ir);
            while ((line = br.readLine()) != null) {
                data.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        // The whole body is logged on every successful read.
        TL.d("tiny","Get Data : " + data.toString());
        return data.toString();
    }

    /**
     * Returns null for a non-2xx status and "" when one of the caught exceptions occurs. Otherwise
     * it returns the body read by FileHelper.readInputStream. Exceptions other than
     * ClientProtocolException, IllegalStateException and IOException propagate, although the
     * stream is still closed and the client shut down.
     */
    public static String getHttpContent(final String path,
            final Map<String, String> param) {

        HttpClient httpClient = null;
        if (TextUtils.isEmpty(CalberioApplication.IMAGE_PROXY)) {
            httpClient = new DefaultHttpClient();
        } else {
            int index=CalberioApplication.IMAGE_PROXY.indexOf(",");
            String ipAddress= CalberioApplication.IMAGE_PROXY.substring(0,index);
            int port=Integer.valueOf(CalberioApplication.IMAGE_PROXY.substring(index + 1));
            httpClient = ProxySdk.getInstance().getProxyHttpClient(
                    ipAddress, port);
        }

        // 设置链接超时时间
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);

        // 设置请求超时时间
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                15000);

        // 请求Http客户端
        HttpGet httpGet = null;
        // Builds path?k1=v1&k2=v2 with each key and value passed through Uri.encode: {q: "a b"}
        // gives path?q=a%20b. An empty map still appends '?', and a null map uses path unchanged.
        if (param != null) {
            StringBuilder urlSB = new StringBuilder();
            urlSB.append(path);
            urlSB.append('?');
            Iterator<String> iterator = param.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                urlSB.append(Uri.encode(key)).append('=').append(Uri.encode(param.get(key)));
                // Adds '&' only between pairs, so the query never ends with a separator.
                if (iterator.hasNext()) {
                    urlSB.append('&');
                }
            }

            httpGet = new HttpGet(urlSB.toString());
        } else {
            httpGet = new HttpGet(path);
        }

        // 设置http请求头参数
        httpGet.setHeader("Content-Type", "text/json");

        String content = "";
        // 请求http
        InputStream is = null;
        try {
            // 设置http请求头参数
            httpGet.setHeader("argDeviceTag", "1");

            HttpResponse res = httpClient.execute(httpGet);

            // 读取返回的输入流
            int statusCode = res.getStatusLine().getStatusCode();
            if (200 <= statusCode && statusCode < 300) {
                is = res.getEntity().getContent();
                content =FileHelper.readInputStream(is);

            } else {

                // Returning from inside try still runs finally, which shuts the client down.
                return null;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    /**
     * Equivalent to passing a null map, so the path is used exactly as given.
     */
    public static String getHttpContent(final String path) {
        return getHttpContent(path, null);
    }
}
