/*
 * Performs a blocking form-encoded POST with Apache HttpClient and returns the response body as
 * text. Every failure returns "", so callers need only an emptiness check. HttpCenter calls
 * requestByHttpPost from pool threads, and readInputStream turns the response stream into a single
 * string.
 */
package com.calberio.cashier.http;

import com.calberio.cashier.util.LogUtil;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * @className： HttpHelper
 * @description：类描述——Http请求工具类
 * 
 */
final class HttpHelper {

    /**
     * Http Post传递参数
     * 
     * @param strUrl
     * @param param
     * @return 响应内容，失败时为空串
     */
    public static String requestByHttpPost(final String strUrl, Map<String, String> param) {

        // A new client is created for each call, and the finally block shuts down its connection
        // manager, so no connection outlives the request.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(strUrl);
        String strResult = "";

        // Sets a 10000 ms connect timeout and a 10000 ms socket read timeout. A timeout throws an
        // IOException subtype, which is caught below and yields "".
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

        // Each map entry becomes one name/value pair, in the map's iteration order. A null map
        // sends an empty form body.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (param != null) {
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                params.add(new BasicNameValuePair(key, param.get(key)));
            }
        }

        try {
            // Encodes the form as UTF-8: key "a" with value "1 b" becomes "a=1+b".
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpRequest.setEntity(entity);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            LogUtil.d("requestByHttpPost statusCode:" + statusCode);
            // Only a 2xx status reads the body; a 404 or 500 yields "".
            if (statusCode >= 200 && statusCode < 300) {
                InputStream inputStream = httpResponse.getEntity().getContent();
                strResult = readInputStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                LogUtil.d("http post request error! errorCode:" + statusCode);
                strResult = "";
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // strResult is still "" when an exception was thrown before it was assigned.
        return strResult;
    }

    /**
     * 按 utf-8 逐行读取输入流并拼接
     */
    private static String readInputStream(InputStream inputStream) {
        String temp = "";
        StringBuffer sb = new StringBuffer();
        try {
            // readLine drops line terminators and the lines are appended without a separator, so
            // "ab\ncd" becomes "abcd". JSON structure survives this because newlines between
            // tokens are only whitespace.
            InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException part-way through discards any text already read and returns "".
            return "";
        }
        LogUtil.d("Get Data : " + sb.toString());
        return sb.toString();
    }

}
