/*
 * Sends four kinds of payment server request as form POSTs to Constants.CALBERIO_BASE_PAY_URL: a
 * WeChat status query, a PayPal status query, a pre-order and a cancel report. Each public method
 * builds its parameter map and wraps the caller's listener with createRequestHandler. It then
 * submits a Runnable to the shared cached pool. The Runnable calls HttpHelper.requestByHttpPost,
 * reads the top-level reply through analysisResponseBaseEntity and posts a success or failure
 * message. On the static handler's looper, the wrapper stores its listener in mHttpRequestListener
 * and then runs the static handler's switch, which picks the callback and its argument.
 */
package com.calberio.cashier.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.calberio.cashier.callback.HttpRequestListener;
import com.calberio.cashier.constant.Constants;
import com.calberio.cashier.entity.HttpResponseBaseEntity;
import com.calberio.cashier.entity.PrePayParam;
import com.calberio.cashier.util.LogUtil;
import com.calberio.cashier.util.Secret;
import com.calberio.cashier.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className： HttpCenter
 * @description：类描述——Http请求发起和处理中心
 * 
 */
public class HttpCenter {
    /**
     * The PayPal and WeChat status queries both send responseType 6. The cancel report sends 2,
     * and the pre-order sends a literal 5.
     */
    public static final int HTTP_TYPE_GET_PAYPAL_PAY_ID = 6;
    public static final int HTTP_TYPE_GET_WECHAT_ORDER_INFO = 6;
    public static final int HTTP_TYPE_REPOST_ORDER_STATUS = 2;

    /**
     * Read only by the static handler's switch. It is written only in createRequestHandler's
     * handleMessage, just before that switch runs on the same looper thread, so each message
     * reaches the listener of the request that posted it.
     */
    static HttpRequestListener mHttpRequestListener;

    /**
     * Worker threads pass these codes to the per-request handlers. Status-query successes carry
     * the pay status in arg1, pre-order success carries a PrePayParam in obj, and every failure
     * posted here carries a text string in obj.
     */
    private static final int MESSAGE_GET_WECHAT_PAY_SUCCESS = 10;
    private static final int MESSSAGE_GET_WECHAT_PAY_FAILED = 11;

    private static final int MESSAGE_QUERY_WECHAT_ORDERINFO_SUCCESS = 12;
    private static final int MESSSAGE_QUERY_WECHAT_ORDERINFO_FAILED = 13;

    private static final int MESSAGE_QUERY_PAYPAL_ORDERINFO_SUCCESS = 14;
    private static final int MESSSAGE_QUERY_PAYPAL_ORDERINFO_FAILED = 15;

    private static final int MESSAGE_QUERY_ALIPAY_ORDERINFO_SUCCESS = 16;
    private static final int MESSAGE_QUERY_ALIPAY_ORDERINFO_FAILED = 17;

    private static final int MESSAGE_PRE_ORDER_SUCCESS = 20;
    private static final int MESSAGE_PRE_ORDER_FAILED = 21;

    private static final int MESSAGE_REPOST_ORDER_STATUS_FAILED = 22;
    private static final int MESSAGE_REPOST_ORDER_STATUS_SUCCESS = 23;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * initializes HttpCenter; that thread must have a Looper. Every per-request handler shares
     * this looper, so all listener callbacks run there.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Failure branches call toString on msg.obj, so a failure message needs a non-null
            // obj. Every failure send in this class passes a string.
            switch (msg.what) {

            case MESSAGE_GET_WECHAT_PAY_SUCCESS:
                mHttpRequestListener.onRequestSucccess(msg.obj);
                break;
            case MESSSAGE_GET_WECHAT_PAY_FAILED:
                mHttpRequestListener.onRequestFailed(msg.obj.toString());
                break;

            case MESSAGE_QUERY_WECHAT_ORDERINFO_SUCCESS:
                mHttpRequestListener.onRequestSucccess(msg.arg1);
                break;
            case MESSSAGE_QUERY_WECHAT_ORDERINFO_FAILED:
                mHttpRequestListener.onRequestFailed(msg.obj.toString());
                break;

            case MESSAGE_QUERY_PAYPAL_ORDERINFO_SUCCESS:
                mHttpRequestListener.onRequestSucccess(msg.arg1);
                break;
            case MESSSAGE_QUERY_PAYPAL_ORDERINFO_FAILED:
                mHttpRequestListener.onRequestFailed(msg.obj.toString());
                break;

            case MESSAGE_QUERY_ALIPAY_ORDERINFO_SUCCESS:
                mHttpRequestListener.onRequestSucccess(msg.obj);
                break;
            case MESSAGE_QUERY_ALIPAY_ORDERINFO_FAILED:
                mHttpRequestListener.onRequestFailed(msg.obj.toString());
                break;

            case MESSAGE_PRE_ORDER_SUCCESS:
                LogUtil.d("MESSAGE_PRE_ORDER_SUCCESS.........");
                mHttpRequestListener.onRequestSucccess(msg.obj);
                break;
            case MESSAGE_PRE_ORDER_FAILED:
                LogUtil.d("MESSAGE_PRE_ORDER_FAILED........."
                        + msg.obj.toString());
                mHttpRequestListener.onRequestFailed(msg.obj.toString());
                break;
            case MESSAGE_REPOST_ORDER_STATUS_FAILED:
                mHttpRequestListener.onRequestFailed(msg.obj.toString());
                break;
            // Cancel success is posted as an empty message, so the Message itself goes to the
            // listener instead of its null obj.
            case MESSAGE_REPOST_ORDER_STATUS_SUCCESS:
                mHttpRequestListener.onRequestSucccess(msg);
                break;

            default:
                break;
            }
        }
    };

    // 线程池
    private static ExecutorService threadPool = getDefaultThreadPool();

    /**
     * 异步查询微信支付订单结果
     * 
     * @param payChannelId
     * @param CPOrderId
     * @param requestListener
     */
    public static void asynQueryWechatOrderInfo(final String payChannelId,
            final String CPOrderId, HttpRequestListener requestListener) {
        // The result is delivered on the static handler's looper, with mHttpRequestListener set to
        // this caller's listener at delivery time.
        final Handler handler = createRequestHandler(requestListener);

        final Map<String, String> params = new HashMap<String, String>();
        // Sends responseType 6, the merchant order id, the pay channel and the WeChat app id.
        params.put("responseType", String.valueOf(HTTP_TYPE_GET_WECHAT_ORDER_INFO));
        params.put("cpOrderId", CPOrderId);
        params.put("payChannelId", payChannelId);
        params.put("appid", Constants.WXAPP_ID);

        threadPool.submit(new Runnable() {
            // A field of the anonymous Runnable; run overwrites it with the reply before reading
            // it.
            String responseResult = "";

            @Override
            public void run() {

                // A blocking call on a pool thread. It returns "" for a non-2xx status or any I/O
                // failure, so the empty check below covers both.
                responseResult = HttpHelper.requestByHttpPost(
                        Constants.CALBERIO_BASE_PAY_URL, params);
                LogUtil.i("responseResult = " + responseResult);

                if (StringUtil.isEmpty(responseResult)) {
                    handler.sendMessage(Message.obtain(handler,
                            MESSSAGE_QUERY_WECHAT_ORDERINFO_FAILED, "数据请求失败！"));
                } else {

                    // Unlike the pre-order and cancel flows, this query does not check Status; any
                    // reply whose Result text is non-empty goes on to decryption.
                    HttpResponseBaseEntity baseEntity = analysisResponseBaseEntity(
                            responseResult, MESSSAGE_QUERY_WECHAT_ORDERINFO_FAILED);
                    if (baseEntity != null
                            && !StringUtil.isEmpty(baseEntity.getStrResult())) {

                        try {
                            // Result holds "time" in seconds and encrypted "data". Date takes
                            // milliseconds, hence the factor of 1000: time 100 gives Date(100000).
                            // A missing time gives 0, so the key is derived from epoch zero.
                            JSONObject jsonObject = new JSONObject(baseEntity.getStrResult());
                            long time = jsonObject.optLong("time");
                            String encryptData = jsonObject.optString("data");
                            Date date = new Date(time * 1000);
                            // Secret.createServerKey derives the key from that date and DESDecrypt
                            // uses it. The decrypted text must be JSON that contains payStatus.
                            String key = Secret.createServerKey(date);

                            LogUtil.d("encryptData = " + encryptData);

                            String data = Secret.DESDecrypt(encryptData, key);
                            LogUtil.d("WeChat OrderInfo  data = " + data);

                            JSONObject jsonObj = new JSONObject(data);
                            String payStatus = jsonObj.optString("payStatus");

                            Message message = Message.obtain();
                            message.what = MESSAGE_QUERY_WECHAT_ORDERINFO_SUCCESS;
                            // Parses the status text: "1" gives arg1 = 1. A missing payStatus
                            // yields "", which throws NumberFormatException and is caught below as
                            // a parse error.
                            message.arg1 = Integer.valueOf(payStatus);
                            handler.sendMessage(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendMessage(Message.obtain(handler,
                                    MESSSAGE_QUERY_WECHAT_ORDERINFO_FAILED, "解析结果错误"));

                        } catch (Exception e) {
                            // Catches decryption and number-format failures and reports them with
                            // the same message as a JSON error.
                            e.printStackTrace();
                            handler.sendMessage(Message.obtain(handler,
                                    MESSSAGE_QUERY_WECHAT_ORDERINFO_FAILED, "解析结果错误"));

                        }
                    } else {
                        // Reached when the reply was not valid JSON, so the entity is null, or
                        // when Result was empty.
                        handler.sendMessage(Message.obtain(handler,
                                MESSSAGE_QUERY_WECHAT_ORDERINFO_FAILED, "请求失败！"));
                    }
                }

            }
        });
    }

    /**
     * 异步查询PayPal 支付查询支付结果
     * 
     * @param payChannelId
     *            支付渠道的Id
     * @param cpOrderId
     *            CP的订单号
     * @param paypal_id
     *            PayPal 的支付id
     * @param requestListener
     */
    public static void asynQueryPayPalOrderInfo(final String payChannelId,
            String cpOrderId, final String paypal_id,
            HttpRequestListener requestListener) {
        // Same delivery path as the WeChat query.
        final Handler handler = createRequestHandler(requestListener);
        LogUtil.d(" orderId = " + cpOrderId);
        LogUtil.d(" paypal_id = " + paypal_id);
        final Map<String, String> params = new HashMap<String, String>();
        // Sends responseType 6 like the WeChat query, but no appid.
        params.put("responseType", String.valueOf(HTTP_TYPE_GET_PAYPAL_PAY_ID));
        // The merchant order id and the PayPal id are joined with "+", so "A100" and "P7" give
        // "A100+P7". Form encoding sends the plus as %2B, so the server receives it as a literal
        // character.
        params.put("cpOrderId", cpOrderId + "+" + paypal_id);
        params.put("payChannelId", payChannelId);

        threadPool.submit(new Runnable() {
            String responseResult = "";

            @Override
            public void run() {

                responseResult = HttpHelper.requestByHttpPost(
                        Constants.CALBERIO_BASE_PAY_URL, params);
                LogUtil.i("responseResult = " + responseResult);

                if (StringUtil.isEmpty(responseResult)) {
                    handler.sendMessage(Message.obtain(handler,
                            MESSSAGE_QUERY_PAYPAL_ORDERINFO_FAILED, "数据请求失败！"));
                } else {

                    // From here on the flow matches the WeChat query: Result must be non-empty,
                    // then the time-derived key decrypts data and payStatus becomes arg1.
                    HttpResponseBaseEntity baseEntity = analysisResponseBaseEntity(
                            responseResult,
                            MESSSAGE_QUERY_PAYPAL_ORDERINFO_FAILED);
                    if (baseEntity != null
                            && !StringUtil.isEmpty(baseEntity.getStrResult())) {

                        try {
                            JSONObject jsonObject = new JSONObject(baseEntity.getStrResult());
                            long time = jsonObject.optLong("time");
                            String encryptData = jsonObject.optString("data");
                            // Seconds are converted to milliseconds for Date, as in the WeChat
                            // query.
                            Date date = new Date(time * 1000);
                            String key = Secret.createServerKey(date);

                            String data = Secret.DESDecrypt(encryptData, key);
                            LogUtil.d("PayPal OrderInfo  data = " + data);

                            JSONObject jsonObj = new JSONObject(data);
                            String payStatus = jsonObj.optString("payStatus");

                            Message message = Message.obtain();
                            message.what = MESSAGE_QUERY_PAYPAL_ORDERINFO_SUCCESS;
                            message.arg1 = Integer.valueOf(payStatus);
                            handler.sendMessage(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendMessage(Message.obtain(handler,
                                    MESSSAGE_QUERY_PAYPAL_ORDERINFO_FAILED,
                                    "解析结果错误"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendMessage(Message.obtain(handler,
                                    MESSSAGE_QUERY_PAYPAL_ORDERINFO_FAILED,
                                    "解析结果错误"));

                        }
                    } else {
                        // Reached when the reply was not valid JSON or when Result was empty.
                        handler.sendMessage(Message.obtain(handler,
                                MESSSAGE_QUERY_PAYPAL_ORDERINFO_FAILED, "请求失败！"));
                    }
                }
            }
        });
    }

    /**
     * 预支付订单,获得对应支付渠道的支付参数
     * 
     * @param channelId
     *            支付渠道的Id
     * @param searchId
     *            Lajoin生成的订单号
     * @param channel
     * @param httpRequestListener
     */
    public static void asynPreOrderWithChannel(final String channelId,
            String searchId, final String channel,
            HttpRequestListener httpRequestListener) {
        // The pre-order result, a PrePayParam, reaches the listener through onRequestSucccess.
        final Handler handler = createRequestHandler(httpRequestListener);

        final Map<String, String> params = new HashMap<String, String>();
        // Pre-order requests use responseType 5.
        params.put("responseType", String.valueOf(5));
        params.put("searchId", searchId);
        params.put("payChannelId", channelId);
        // `channel` only decides whether the WeChat app id is sent, while channelId decides how
        // the reply is parsed below. channel must be non-null because equals is called on it. For
        // example, channel "2001" adds appid.
        if (channel.equals("2001")) {
            params.put("appid", Constants.WXAPP_ID);
        }

        threadPool.submit(new Runnable() {
            String responseResult = "";

            @Override
            public void run() {

                responseResult = HttpHelper.requestByHttpPost(
                        Constants.CALBERIO_BASE_PAY_URL, params);
                LogUtil.i("responseResult = " + responseResult);

                if (StringUtil.isEmpty(responseResult)) {
                    handler.sendMessage(Message.obtain(handler,
                            MESSAGE_PRE_ORDER_FAILED, "数据请求为空！"));
                    // Returning here keeps the empty reply away from the JSON parsing below.
                    return;
                }

                try {

                    HttpResponseBaseEntity baseEntity = analysisResponseBaseEntity(
                            responseResult, MESSAGE_PRE_ORDER_FAILED);
                    // Requires Status == 1. optInt returns 0 for a missing key, so a reply without
                    // Status takes the failure branch.
                    if (baseEntity != null && baseEntity.getiStatus() == 1) {
                        PrePayParam payParam = new PrePayParam();
                        payParam.setChannelId(channelId);// 传一个渠道标志

                        // For "2002", payInfo is a plain string stored as alipayInfo. For "2001",
                        // payInfo is itself JSON text that is parsed again into seven fields. Any
                        // other channelId still produces a success message, carrying a PrePayParam
                        // with only channelId set.
                        if (channelId.equals("2002")) {
                            JSONObject jsonResult = new JSONObject(
                                    baseEntity.getStrResult());
                            String alipayInfo = jsonResult
                                    .optString("payInfo");
                            // 从服务器获取传给手机端的签过名的信息
                            payParam.setAlipayInfo(alipayInfo);
                            LogUtil.d("alipayInfo = " + alipayInfo);

                        } else if (channelId
                                .equals("2001")) {
                            JSONObject jsonResult = new JSONObject(
                                    baseEntity.getStrResult());
                            // If payInfo is absent, optString yields "" and the constructor throws
                            // JSONException, which is reported as a parse error.
                            JSONObject jsonObj = new JSONObject(
                                    jsonResult.optString("payInfo"));
                            LogUtil.d("WECHAT jsonObj = " + jsonObj.toString());

                            payParam.setStrAppId(jsonObj.optString("appid"));
                            payParam.setStrNonce(jsonObj.optString("noncestr"));
                            payParam.setStrPackage(jsonObj
                                    .optString("package"));
                            payParam.setStrPartnerId(jsonObj
                                    .optString("partnerid"));
                            payParam.setStrPrepayId(jsonObj
                                    .optString("prepayid"));
                            payParam.setStrSign(jsonObj.optString("sign"));
                            payParam.setStrTimeStamp(jsonObj
                                    .optString("timestamp"));

                        }
                        LogUtil.i("payParam = " + payParam.toString());
                        Message message = Message.obtain();
                        message.what = MESSAGE_PRE_ORDER_SUCCESS;
                        // The handler's pre-order branch passes this obj straight to
                        // onRequestSucccess.
                        message.obj = payParam;
                        handler.sendMessage(message);

                    } else {
                        handler.sendMessage(Message.obtain(handler,
                                MESSAGE_PRE_ORDER_FAILED, "数据请求失败！"));
                    }

                } catch (JSONException e) {
                    // Only JSONException is mapped to a failure message here, for example when
                    // Result is not JSON.
                    handler.sendMessage(Message.obtain(handler,
                            MESSAGE_PRE_ORDER_FAILED, "解析结果错误"));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 异步通知服务器取消支付，在服务器改本地改变订单状态
     * 
     * @param payChannelId
     * @param searchId
     * @param orderStatus
     * @param requestListener
     *            http请求结果监听器
     */
    public static void asynRepostOrderCancel(String payChannelId,
            String searchId, String orderStatus,
            HttpRequestListener requestListener) {
        // Reports the caller's orderStatus for an order and delivers the outcome through the
        // shared dispatch switch.
        final Handler handler = createRequestHandler(requestListener);

        final Map<String, String> params = new HashMap<String, String>();
        // Sends responseType 2 with the search id, pay channel and orderStatus exactly as the
        // caller gives them.
        params.put("responseType", String.valueOf(HTTP_TYPE_REPOST_ORDER_STATUS));
        params.put("searchId", searchId); 
        params.put("payChannelId", payChannelId);
        params.put("orderStatus", orderStatus);

        threadPool.submit(new Runnable() {
            String responseResult = "";

            @Override
            public void run() {

                responseResult = HttpHelper.requestByHttpPost(
                        Constants.CALBERIO_BASE_PAY_URL,
                        params);
                LogUtil.i("responseResult = " + responseResult);

                if (StringUtil.isEmpty(responseResult)) {
                    handler.sendMessage(Message.obtain(handler,
                            MESSAGE_REPOST_ORDER_STATUS_FAILED, "数据请求失败！"));
                    // Returning here keeps the empty reply away from the status check below.
                    return;

                }
                HttpResponseBaseEntity baseEntity = analysisResponseBaseEntity(
                        responseResult, MESSAGE_REPOST_ORDER_STATUS_FAILED);
                // Success requires Status == 1. Result is not read, so any reply with Status 1
                // counts as done.
                if (baseEntity != null && baseEntity.getiStatus() == 1) {
                    // An empty message leaves obj null; the success branch of the switch never
                    // reads obj.
                    handler.sendEmptyMessage(MESSAGE_REPOST_ORDER_STATUS_SUCCESS);

                } else {

                    handler.sendMessage(Message.obtain(handler,
                            MESSAGE_REPOST_ORDER_STATUS_FAILED, "请求失败！"));
                }

            }
        });
    }

    /**
     * 解析服务器返回的基础数据，解析失败时返回 null
     */
    private static HttpResponseBaseEntity analysisResponseBaseEntity(
            String responseResult, int MessageType) {
        // Returns null for empty input or text that is not a JSON object. Otherwise it returns a
        // new entity whose missing keys default to 0 or "". For example, {"Status":1,"Result":"x"}
        // gives status 1, result "x", error code 0 and error message "".
        HttpResponseBaseEntity baseEntity = null;
        try {
            if (!StringUtil.isEmpty(responseResult)) {

                JSONObject jsonResult = new JSONObject(responseResult);
                baseEntity = new HttpResponseBaseEntity();

                baseEntity.setiStatus(jsonResult.optInt("Status"));
                baseEntity.setStrResult(jsonResult.optString("Result"));
                baseEntity.setiErrCode(jsonResult.optInt("ErrCode"));
                baseEntity.setStrErrMsg(jsonResult.optString("ErrMsg"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
            baseEntity = null;
        }
        return baseEntity;

    }

    /**
     * Each request gets its own Handler on the static handler's Looper. Its handleMessage sets
     * mHttpRequestListener and then calls the static handler's switch directly on the same thread,
     * so no other message can run between the listener change and the dispatch.
     */
    @SuppressLint("HandlerLeak")
    private static Handler createRequestHandler(final HttpRequestListener listener) {
        return new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mHttpRequestListener = listener;
                handler.handleMessage(msg);
            }
        };
    }

    /**
     * 获取线程池对象
     */
    private static ExecutorService getDefaultThreadPool() {
        // A cached pool starts a new thread whenever none is idle and reuses idle ones, so
        // concurrent requests are not capped.
        return Executors.newCachedThreadPool();
    }
}
