/*
 * Sends account, session, phone-binding, feedback and order requests over HTTP POST, and delivers
 * each parsed reply to a listener on the main thread. Each public method builds a JSON payload on
 * the calling thread, then submits the request to a shared cached thread pool and returns at once.
 * Most requests pass the payload through Secret.DESEncrypt with a key from Secret.createKey, built
 * from the current Date, and send that Date's millisecond time with it. Most of those keep the key
 * in the worker closure and run the reply through Secret.DESDecrypt. Replies travel in Message.obj
 * as an Object[] (listener in slot 0, entity in slot 1, an optional extra in slot 2), and
 * handleMessage unpacks them by message code. The first getInstance call must happen on the main
 * thread, because the constructor binds the Handler to the calling thread's Looper and refuses any
 * other thread.
 */
package com.renmevex.client.user;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton request client. No public request method returns a result or lets an exception from
 * the network step reach the caller. Work submitted to the pool is wrapped in a Future that nobody
 * reads, so the listener callback is the only channel for outcomes.
 */
public class LoginManagerByHttp {
    private static final String TAG = "LoginManager";

    public static final int SUCCESSED_STATE = 0x01;

    public static final int ERROR_STATE_ACCOUNT_ALREADY_REGISTER = 108;
    /**
     * The negative codes are set on an entity's status locally, in place of a server Status that
     * could not be obtained or read. In decimal they are -255 (unknown), -240 (decryption), -241
     * (JSON parse) and -242 (network). The server's own Status is copied through unchanged, so
     * these stay apart from any non-negative server value.
     */
    public static final int ERROR_STATE_UNKNOWN = -0xff;
    public static final int ERROR_STATE_DECRYPTION = -0xf0;
    public static final int ERROR_STATE_PARSE_JSON = -0xf1;
    public static final int ERROR_STATE_NETWORK = -0xf2;

    /**创建会话*/
    private static final int MESSAGE_CREATE_SESSION = 0;
    /**确认会话*/
    private static final int MESSAGE_CONFIRM_SESSION = 1;
    /**查询会话*/
    private static final int MESSAGE_QUERY_SESSION = 2;
    /**登陆用户*/
    private static final int MESSAGE_LOGIN = 3;
    /**注册无会话*/
    private static final int MESSAGE_SIGNUP = 4;
    /**请求用户信息*/
    private static final int MESSAGE_GET_USERINFO = 5;
    /**修改密码*/
    private static final int MESSAGE_MODIFY_PASSWORD = 6;
    /**修改用户信息*/
    private static final int MESSAGE_MODIFY_USERINFO = 7;
    /**退出登录*/
    private static final int MESSAGE_LOGOUT = 8;
    /**上传头像*/
    private static final int MESSAGE_UPLOAD_HEAD_IMAGE = 9;
    /**快速注册*/
    private static final int MESSAGE_FAST_SIGNUP = 10;
    /**获取随机账号*/
    private static final int MESSAGE_GET_RANDOM_ACCOUNT = 11;
    /**绑定手机时请求验证码*/
    private static final int MESSAGE_SMS_VERIFICATION_CODE = 12;
    /**绑定手机号到用户*/
    private static final int MESSAGE_BINDING_PHONE = 13;
    /**上传用户推送消息的唯一标识*/
    private static final int MESSAGE_UPLOAD_CHANNEL_KEY = 14;
    /**刷新会话*/
    private static final int MESSAGE_REFRESH_SESSION = 15;
    /**校验验证码*/
    private static final int MESSAGE_CHECK_VERIFICATION_CODE = 204;
    /**提交建议到管理者*/
    private static final int MESSAGE_REFER_ADVICE = 238;
    /**用户订单列表*/
    private static final int MESSAGE_GET_ORDERLIST = 255;

    /**SDK鉴权*/
    private static final int MESSAGE_SDK_AUTH = 0xff00;
    /**获取游戏信息*/
    private static final int MESSAGE_GET_APP_INFO = 0xff01;
    /**查询订单信息*/
    private static final int MESSAGE_GET_ORDER_INFO = 0xff02;
    /**取消订单*/
    private static final int MESSAGE_CANCLE_ORDER = 0xff03;

    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that reads a
     * non-null reference without the lock is guaranteed to see a fully constructed object,
     * including its handler field.
     */
    private static volatile LoginManagerByHttp instance = null;
    /**
     * Created once in the constructor on the main thread. Every worker thread posts its result
     * through it, which moves listener callbacks onto the main thread.
     */
    private Handler handler;
    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones. Concurrent
     * requests therefore run in parallel with no ordering between them, and two requests made back
     * to back may call back in either order.
     */
    private ExecutorService threadPool = getDefaultThreadPool();

    private LoginManagerByHttp() {
        // Looper.myLooper() is null on a plain worker thread and is a different looper on any
        // other looper thread; both cases throw here. Only the first getInstance call is bound by
        // this rule; later calls from any thread get the existing instance.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("GameManager must create in main thread!");
        }

        // The Handler is constructed after the main-looper check, so it is bound to the main
        // looper. ResponderHandler forwards every message back into handleMessage on this
        // instance.
        handler = new ResponderHandler(this);
    }

    /**
     * Called from the field initializer of threadPool, which Java runs before the constructor
     * body, so the pool exists before the looper check.
     */
    private ExecutorService getDefaultThreadPool(){
      return Executors.newCachedThreadPool();
    }

    /**
     * Double-checked locking. Example: two threads both read null at the first check; one takes
     * the class lock and creates the instance, and the other then takes the lock, sees non-null at
     * the inner check, and returns the same object.
     */
    public static LoginManagerByHttp getInstance() {
        if (instance == null) {
            synchronized (LoginManagerByHttp.class) {
                if (instance == null) {
                    instance = new LoginManagerByHttp();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the main thread. Each case reads msg.obj as an Object[] whose slot 0 is the listener
     * and slot 1 the response entity; some cases also read slot 2. The cast types must match what
     * the posting method put in the array, or a ClassCastException is thrown on the main thread.
     * The listener is called without a null check, so methods that post here unconditionally need
     * a non-null listener.
     */
    private void handleMessage(Message msg) {
        // A message code that no case matches falls through silently. Each asyn method must
        // therefore post one of the codes listed below.
        switch (msg.what) {
            case MESSAGE_CREATE_SESSION:
                // Every case skips the callback when obj is null. The request methods always post
                // a populated array, so this only guards messages that carry no payload.
                if (msg.obj != null) {
                    ((OnCreateSessionListener)((Object[])msg.obj)[0]).onCreateSession((ResponseCreateSessionEntity)((Object[])msg.obj)[1]);
                }
                break;
            case MESSAGE_CONFIRM_SESSION:
                // Slot 1 holds the boxed int Status from asynConfirmSession, unboxed by the (int)
                // cast. The listener receives true only when Status is exactly 1; a Status of 0, a
                // "-1#" reply or a parse failure (all stored as 0) gives false.
                if (msg.obj != null) {
                    ((OnConfirmSessionListener)((Object[])msg.obj)[0]).onConfirmSession(((int) ((Object[])msg.obj)[1]) == 1);
                }
                break;
            case MESSAGE_QUERY_SESSION:
                if (msg.obj != null) {
                    ((OnQuerySessionListener)((Object[])msg.obj)[0]).onQuerySession((ResponseQuerySessionEntity)((Object[])msg.obj)[1]);
                }
                break;
            case MESSAGE_LOGIN:
                if (msg.obj != null) {
                    ((OnLoginListener)((Object[])msg.obj)[0]).onLogin((ResponseLoginEntity)((Object[])msg.obj)[1]);
                }
                break;
            case MESSAGE_SIGNUP:
                // asynSignup fills its array through handleResponseGeneralResult, which leaves
                // slot 2 null. onRegister therefore always receives null as its second argument on
                // this path.
                if (msg.obj != null) {
                    ((OnRegisterListener)((Object[])msg.obj)[0]).onRegister((ResponseGeneralEntity)((Object[])msg.obj)[1],
                                                                             (ResponseFastRegisterEntity)((Object[])msg.obj)[2]);
                }
                break;
            case MESSAGE_GET_USERINFO:
                // Slot 2 is the UserInfoEntity built by asynRequestUserInfo. It is never null, but
                // its fields stay unset unless decryption and JSON parsing both succeeded.
                if (msg.obj != null) {
                    ((OnGetUserinfoListener)((Object[])msg.obj)[0]).onGetUserinfo((ResponseGeneralEntity) ((Object[])msg.obj)[1], (UserInfoEntity) ((Object[])msg.obj)[2]);
                }
                break;
            case MESSAGE_MODIFY_PASSWORD:
                if (msg.obj != null) {
                    ((OnModifyPasswordListener)((Object[])msg.obj)[0]).onModifyPassword((ResponseGeneralEntity)((Object[])msg.obj)[1]);
                }
                break;
            case MESSAGE_MODIFY_USERINFO:
                if (msg.obj != null) {
                    ((OnModifyUserinfoListener)((Object[])msg.obj)[0]).onModifyUserinfo((ResponseGeneralEntity)((Object[])msg.obj)[1]);
                }
                break;
            case MESSAGE_LOGOUT:
                if (msg.obj != null) {
                    ((OnLogoutListener)((Object[])msg.obj)[0]).onLogout((ResponseGeneralEntity)((Object[])msg.obj)[1]);
                }
                break;
            case MESSAGE_UPLOAD_HEAD_IMAGE:
                if (msg.obj != null) {
                    ((OnUploadHeadImageListener)((Object[])msg.obj)[0]).onUploadHeadImage((ResponseGeneralEntity)((Object[])msg.obj)[1]);
                }
                break;
            case MESSAGE_FAST_SIGNUP:
                // Same listener type and method as plain sign-up. Here slot 2 carries the parsed
                // fast-signup entity, which is null when that parse failed.
                if (msg.obj != null) {
                    ((OnRegisterListener) ((Object[]) msg.obj)[0]).onRegister((ResponseGeneralEntity) ((Object[]) msg.obj)[1],
                            (ResponseFastRegisterEntity) ((Object[]) msg.obj)[2]);
                }
                break;
            case MESSAGE_GET_RANDOM_ACCOUNT:
                if (msg.obj != null) {
                    ((OnGetRandomAccountListener) ((Object[]) msg.obj)[0]).onGetRandomAccount((ResponseRandomAccountEntity) ((Object[]) msg.obj)[1]);
                }
                break;
            case MESSAGE_SMS_VERIFICATION_CODE:
                if (msg.obj != null) {
                    ((OnRequestSMSVerificationCodeListener) ((Object[]) msg.obj)[0]).onRequestSMSVerificationCode((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
                }
                break;
            case MESSAGE_BINDING_PHONE:
                // Slot 2 is the caller's opaque userData from the bind-phone methods, passed back
                // untouched so the caller can tell its requests apart.
                if (msg.obj != null) {
                    ((OnBindPhoneListener) ((Object[]) msg.obj)[0]).onBindingPhone((ResponseGeneralEntity) ((Object[]) msg.obj)[1], ((Object[]) msg.obj)[2]);
                }
                break;
            case MESSAGE_UPLOAD_CHANNEL_KEY:
                if (msg.obj != null) {
                    ((OnUploadChannelKeyListener) ((Object[]) msg.obj)[0]).onUploadChannelKey((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
                }
                break;
            case MESSAGE_REFRESH_SESSION:
                // Slot 2 is null unless the refresh reply was decrypted and parsed in full, so the
                // listener must handle a null user info.
                if(msg.obj != null){
                    ((OnRefreshSessionListener) ((Object[]) msg.obj)[0]).onRefreshSession((ResponseGeneralEntity) ((Object[]) msg.obj)[1],
                                                                                          (UserInfoEntity) ((Object[]) msg.obj)[2]);
                }
                break;
            case MESSAGE_CHECK_VERIFICATION_CODE:
                // Both asynCheckVerifyCodeToFindPwd and asynSetNewPwdByVerifycode post this code,
                // so one OnCheckVerifyCodeListener callback serves both.
                if(msg.obj != null){
                    ((OnCheckVerifyCodeListener) ((Object[]) msg.obj)[0]).OnCheckVerifyCode((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
                }
                break;
            case MESSAGE_REFER_ADVICE:
                if(msg.obj != null){
                    ((OnAdviceReferListener) ((Object[]) msg.obj)[0]).onAdviceRefer((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
                }
                break;
            case MESSAGE_GET_ORDERLIST:
                // The order-list reply reuses OnQueryOrderInfoListener.onFinishQueryOrderInfo. The
                // entity arriving here carries a monthly order list, whereas the
                // MESSAGE_GET_ORDER_INFO case below delivers a flat order list.
                if(msg.obj != null){
                    ((OnQueryOrderInfoListener) ((Object[]) msg.obj)[0]).onFinishQueryOrderInfo((ResponseQueryOrderInfoEntity)(((Object[]) msg.obj)[1]));
                }
                break;

            case MESSAGE_SDK_AUTH:
                // The SDK auth entity is always present in slot 1, because its parser swallows
                // JSON errors and returns the entity with whatever fields were set.
                if(msg.obj != null){
                    ((OnSDKAuthListener) ((Object[]) msg.obj)[0]).onSDKAuthFinish((ResponseSDKAuthEntity)(((Object[]) msg.obj)[1]));
                }
                break;
            case MESSAGE_GET_APP_INFO:
                if(msg.obj != null){
                    ((OnQueryAppInfoListener) ((Object[]) msg.obj)[0]).onQueriedAppInfo((ResponseQueryAppInfoEntity)(((Object[]) msg.obj)[1]));
                }
                break;
            case MESSAGE_GET_ORDER_INFO:
                // Same listener method as MESSAGE_GET_ORDERLIST, but this entity comes from
                // asynQueryOrderInfo and fills the flat order list instead of monthly groups.
                if(msg.obj != null){
                    ((OnQueryOrderInfoListener) ((Object[]) msg.obj)[0]).onFinishQueryOrderInfo((ResponseQueryOrderInfoEntity)(((Object[]) msg.obj)[1]));
                }
                break;
            case MESSAGE_CANCLE_ORDER:
                if(msg.obj != null){
                    ((OnCancelOrderListener) ((Object[]) msg.obj)[0]).onFinishCancelOrderInfo((ResponseCancelOrderEntity)(((Object[]) msg.obj)[1]));
                }
                break;
        }
    }

    /**
     * Builds the three form fields for an encrypted request whose key is never returned to the
     * caller. The caller cannot run the reply through DESDecrypt, so the two callers,
     * asynConfirmSession and asynSignup, read the reply as sent.
     */
    private Map<String, String> buildParams(int type, String data) {
        Map<String, String> params = null;
        Date date = new Date();
        params = new HashMap<>(3);
        // The key is derived from the same Date whose millisecond value goes into "time", so the
        // key and the transmitted time always come from one instant.
        String secretText = Secret.DESEncrypt(data, Secret.createKey(date));
        params.put("response_type", String.valueOf(type));
        params.put("data", secretText);
        long time = date.getTime();
        params.put("time", String.valueOf(time));
        TL.d(TAG, "[LoginManager.buildParams1] time:"+String.valueOf(time));
        return params;
    }

    /**
     * @param type  请求类型
     * @param data  数据
     * @param key  加密/解密秘钥
     */
    private Map<String, String> buildParams(int type, String data, String key, Date date) {
        // Variant for requests whose reply will be decrypted. The caller creates the key from a
        // Date and passes both, so the "time" field matches the instant the key came from.
        Map<String, String> params = null;
        // A null date falls back to now. In that case "time" no longer comes from the same instant
        // as the caller's key; every shown caller passes the Date it used for createKey.
        if(date==null){
            date = new Date();
        }
        params = new HashMap<>(3);
        // Unlike the two-argument form, the key comes from the caller, who keeps it to decrypt the
        // reply.
        String secretText = Secret.DESEncrypt(data, key);
        params.put("response_type", String.valueOf(type));
        params.put("data", secretText);
        long time = date.getTime();
        params.put("time", String.valueOf(time));
        TL.d(TAG, "[LoginManager.buildParams2] time:" + String.valueOf(time));
        return params;
    }

    /**
     * Turns a reply into a three-slot array for handleMessage: slot 0 the listener, slot 1 a
     * ResponseGeneralEntity, slot 2 left null for the caller to fill or leave. JSON errors are
     * caught here, so callers never see a JSONException from this method.
     */
    private Object[] handleResponseGeneralResult(String result, Object listener) {
        Object[] objs = new Object[3];
        objs[0] = listener;
        ResponseGeneralEntity entity = new ResponseGeneralEntity();
        // The order of checks matters. Example: "-1#x" gives ERROR_STATE_UNKNOWN (-255); "" gives
        // ERROR_STATE_NETWORK (-242); "{}" parses with Status 0; "abc" fails JSON and gives
        // ERROR_STATE_PARSE_JSON (-241).
        if (result.startsWith("-1#")) {
            entity.setStatus(ERROR_STATE_UNKNOWN);
            TL.d(TAG, "[handleResponseGeneralResult] unknown error:-1#");
        } else if ("".equals(result)) {
            entity.setStatus(ERROR_STATE_NETWORK);
        } else {
            try {
                // On success the server's Status, errMess and errCode overwrite the fresh entity.
                // Missing keys read as 0 or "" because optInt and optString return those defaults.
                entity = parseResponseGeneralJson(entity, result);
            } catch (JSONException e) {
                entity.setStatus(ERROR_STATE_PARSE_JSON);
                TL.d(TAG, "[handleResponseGeneralResult] JSONException:" + e.toString());
            }
        }

        objs[1] = entity;
        return objs;
    }

    /**
     * Parses into a new entity and lets a JSONException reach the caller. The upload and feedback
     * methods catch it there and report a status of ERROR_STATE_DECRYPTION.
     */
    private ResponseGeneralEntity parseResponseGeneralJson(String s) throws JSONException {
        ResponseGeneralEntity entity = new ResponseGeneralEntity();
        JSONObject jsonObj = new JSONObject(s);
        entity.setStatus(jsonObj.optInt("Status"));
        entity.setErrMsg(jsonObj.optString("errMess"));
        entity.setErrCode(jsonObj.optInt("errCode"));
        return entity;
    }

    /**
     * Fills the entity it is given and returns that same object. Callers that reassign the result
     * keep their reference unchanged and just pick up Status, errMess and errCode.
     */
    private ResponseGeneralEntity parseResponseGeneralJson(ResponseGeneralEntity entity, String s) throws JSONException {
        JSONObject jsonObj = new JSONObject(s);
        entity.setStatus(jsonObj.optInt("Status"));
        entity.setErrMsg(jsonObj.optString("errMess"));
        entity.setErrCode(jsonObj.optInt("errCode"));
        return entity;
    }

    /**
     * Reads the user fields from the same decrypted text that carries the general Status. Absent
     * keys become "" or 0, so a failed refresh reply with only a Status still yields a non-null,
     * mostly empty user info.
     */
    private UserInfoEntity parseResponseUserInfo(String s) throws JSONException {
        UserInfoEntity userInfo  = new UserInfoEntity();
        JSONObject jsonObj = new JSONObject(s);

        userInfo.setOpenId(jsonObj.optString("OpenID"));
        userInfo.setHeadImgUrl(jsonObj.optString("Photo"));
        userInfo.setSex(jsonObj.optInt("Sex"));
        userInfo.setUserName(jsonObj.optString("Username"));
        userInfo.setUserKey(jsonObj.optString("userKey"));
        userInfo.setUserSecret(jsonObj.optString("userSecret"));
        return userInfo;
    }

    /**
     * Parses the same undecrypted reply that asynFastSignup passes to handleResponseGeneralResult.
     * Throws on non-JSON input such as "" or a "-1#" reply, and the caller then leaves slot 2
     * null.
     */
    private ResponseFastRegisterEntity parseFastSignupResponse(String result) throws JSONException {
        ResponseFastRegisterEntity entity = new ResponseFastRegisterEntity();
        JSONObject jsonObj = new JSONObject(result);
        entity.setOpenID(jsonObj.optString("OpenID"));
        entity.setPhotoUrl(jsonObj.optString("Photo"));
        entity.setSex(jsonObj.optInt("Sex"));
        entity.setUserName(jsonObj.optString("Username"));
        entity.setUserKey(jsonObj.optString("userKey"));
        entity.setUserSecret(jsonObj.optString("userSecret"));
        return entity;
    }


    /**
     * Never throws: a JSONException is printed and the entity is returned with only the fields set
     * before the failure. A reply that is not JSON at all therefore yields an entity with all
     * fields at their defaults.
     */
    private ResponseSDKAuthEntity parseSDKAuthEntityFromJson(String result){
        ResponseSDKAuthEntity entity = new ResponseSDKAuthEntity();
        try {
            JSONObject jsonObject = new JSONObject(result);
            entity.setStatus(jsonObject.optInt("Status"));
            entity.setAccessToken(jsonObject.optString("Accesstoken"));
            entity.setExpiresIn(jsonObject.optInt("Expires_in"));
            entity.setOpenId(jsonObject.optString("OpenID"));
            entity.setErrCode(jsonObject.optInt("errCode"));
            entity.setErrMessage(jsonObject.optString("errMess"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Lets other code share the same cached pool for its own background work. The submitted Future
     * is dropped, so exceptions thrown by the runnable are not reported.
     */
    public void asynRunRunnable(Runnable runnable){
        threadPool.submit(runnable);
    }

    private static String escapeJson(String s) {
        String quoted = JSONObject.quote(String.valueOf(s));
        // JSONObject.quote escapes the text and wraps it in double quotes; cutting the first and
        // last character leaves only the escaped body. Example: input a"b quotes to "a\"b", and
        // the method returns a\"b. A null input goes through String.valueOf and becomes the text
        // null.
        return quoted.substring(1, quoted.length() - 1);
    }

    /** 异步方法创建会话 */
    public void asynCreateSession(final String uri, String id, String secret, final OnCreateSessionListener listener) {
        // The session is created with plain form fields rather than an encrypted data field, so
        // the reply is parsed as plain JSON. The id and secret go in as given.
        final Map<String, String> params = new HashMap<>(3);
        params.put("response_type", "1");
        params.put("APPId", id);
        params.put("AppSecret", secret);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynCreateSession] result:" + result);
                JSONObject jsonObj = null;
                ResponseCreateSessionEntity mResponseCreateSessionEntity = new ResponseCreateSessionEntity();
                // Only a "-1#" prefix is treated as unknown. An empty reply goes on to JSON
                // parsing, which throws, and ends as ERROR_STATE_PARSE_JSON.
                if (result.startsWith("-1#")) {
                    mResponseCreateSessionEntity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        jsonObj = new JSONObject(result);
                        mResponseCreateSessionEntity.setStatus(jsonObj.optInt("Status"));
                        mResponseCreateSessionEntity.setSessionId(jsonObj.optString("Sessionid"));
                        mResponseCreateSessionEntity.setAuthrizeCode(jsonObj.optString("Authrizecode"));
                        mResponseCreateSessionEntity.setAppName(jsonObj.optString("Appname"));
                        mResponseCreateSessionEntity.setAppOwner(jsonObj.optString("Appowner"));
                        mResponseCreateSessionEntity.setAppIconUrl(jsonObj.optString("Appico"));
                    } catch (JSONException e) {
                        mResponseCreateSessionEntity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.d(TAG, "[asynCreateSession] JSONException:" + e.toString());
                    }
                }

                // Two slots only, matching the MESSAGE_CREATE_SESSION case, which reads the
                // listener and this entity.
                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = mResponseCreateSessionEntity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_CREATE_SESSION, objs));
            }
        });
    }

    /**
     * Posts the session confirmation as an encrypted payload through the two-argument buildParams
     * and reads the reply as plain JSON. The result is reduced to one int Status, and
     * handleMessage turns that into a boolean, true only for 1.
     */
    public void asynConfirmSession(final String uri,String sessionId,String id,String userKey,String userSecret,final int status, final OnConfirmSessionListener listener) {
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "3");
            jsonObject.put("Sessionid", sessionId);
            jsonObject.put("APPId", id);
            jsonObject.put("Status",status);
            jsonObject.put("userkey",userKey);
            jsonObject.put("userSecret",userSecret);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The key here is made inside buildParams and is not kept, which is why the reply below is
        // read without decryption.
        final Map<String, String> params = buildParams(3,data);
        threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    String result = HttpHelper.requestByHttpPost(uri, params);
                    // 0 is the failure value: a "-1#" reply and a parse error both leave it at 0,
                    // which the handler reports as false.
                    int st = 0;
                    TL.d(TAG, "[asynClaimSession] result:" + result);
                    JSONObject jsonObj = null;
                    if (result.startsWith("-1#")) {
                        st = 0;
                    } else {
                        try {
                            jsonObj = new JSONObject(result);
                            st = jsonObj.optInt("Status");
                        } catch (JSONException e) {
                            st = 0;
                            TL.d(TAG, "[asynClaimSession] e:" + e);
                        }
                    }


                    Object[] objs = new Object[2];
                    objs[0] = listener;
                    // The int is autoboxed to Integer to fit the Object[]; handleMessage unboxes
                    // it with an (int) cast.
                    objs[1] = st;
                    handler.sendMessage(Message.obtain(handler, MESSAGE_CONFIRM_SESSION, objs));

                }
            });
    }

    /** 异步方法查询认领会话状态 */
    public void asynQuerySessionState(final String uri, String sessionId, String authrizeCode, final OnQuerySessionListener listener) {
        // Plain form fields again, with no encryption and no time field. The map is sized for five
        // but receives three entries.
        final Map<String, String> params = new HashMap<>(5);
        params.put("response_type", "2");
        params.put("Sessionid", sessionId);
        params.put("Authrizecode", authrizeCode);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynQuerySessionState] result:" + result);
                JSONObject jsonObj = null;
                ResponseQuerySessionEntity entity = new ResponseQuerySessionEntity();

                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        jsonObj = new JSONObject(result);
                        entity.setStatus(jsonObj.optInt("Status"));
                        entity.setAccessToken(jsonObj.optString("Accesstoken"));
                        entity.setOpenId(jsonObj.optString("OpenID"));
                        entity.setExpiresSeconds(jsonObj.optInt("Expires_in"));
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.d(TAG, "[asynQuerySessionState] JSONException:" + e.toString());
                    }
                }

                Object[] os = new Object[2];
                os[0] = listener;
                os[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_QUERY_SESSION, os));
            }
        });
    }


    /**
     * Hashes the plain password with Secret.MD5 before delegating. login sends its password
     * argument unchanged, so callers that call login directly must pass the already hashed value.
     */
    public void asynLogin(String uri, String account, String password, String deviceId, OnLoginListener listener) {
        String md5Password = Secret.MD5(password);
        login(uri, account, md5Password, deviceId, listener);
    }

    /**
     * @param listener 刷新回调
     */
    public void asynRefreshSession(final String uri, final String userKey, final String userSecret, final OnRefreshSessionListener listener){
        // Refreshes a session from the stored userKey and userSecret. The reply is decrypted and
        // read twice, once as a general status and once as user info.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "9");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        // The same Date feeds the key and buildParams, so the "time" sent matches the key. The
        // final key is captured by the worker to decrypt the reply.
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(9, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynRefreshSession] result:" + result);

                // Three slots because MESSAGE_REFRESH_SESSION reads a UserInfoEntity from slot 2.
                // The slot stays null on every failure path.
                Object[] objs = new Object[3];
                objs[0] = listener;
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else if ("".equals(result)) {
                    entity.setStatus(ERROR_STATE_NETWORK);
                } else {
                    try {
                        // Any non-JSON exception from decryption lands in the second catch as
                        // ERROR_STATE_DECRYPTION (-240). A decrypted text that is not JSON lands
                        // in the first catch as ERROR_STATE_PARSE_JSON (-241).
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynRefreshSession] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                        // Runs only after the general parse succeeded. Both parsers read the same
                        // plaintext, so a valid reply fills slot 1 and slot 2 together.
                        objs[2] = parseResponseUserInfo(result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        e.printStackTrace();
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        e.printStackTrace();
                    }

                }
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_REFRESH_SESSION, objs));
            }
        });
    }


    /** 异步方法请求登陆 */
    public void login(final String uri, final String account, final String password, final String deviceId, final OnLoginListener listener) {
        // Request type 1, sent both as the outer form field and inside the payload. The payload
        // holds Account, PW, Device, and the password is sent exactly as passed in.
        JSONObject jsonObject = new JSONObject();
        String data = "";
        try {
            jsonObject.put("response_type", 1);
            jsonObject.put("Account", account);
            jsonObject.put("PW", password);
            jsonObject.put("Device", deviceId);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
	    final Map<String, String> params = buildParams(1, data, key, date);
        Log.i("requestUserSecret","secret data:"+params.toString());
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[login] result:" + result);

                JSONObject jsonObj = null;
                ResponseLoginEntity entity = new ResponseLoginEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else if ("".equals(result)) {
                    entity.setStatus(ERROR_STATE_NETWORK);
                } else {
                    try {
                        // The reply is expected encrypted with the key made above. A "-1#" prefix
                        // or an empty reply is checked first, before any decryption is tried.
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[login] result:" + result);
                        jsonObj = new JSONObject(result);
                        entity.setStatus(jsonObj.optInt("Status"));
                        entity.setUserKey(jsonObj.optString("userKey"));
                        entity.setUserSecret(jsonObj.optString("userSecret"));
                        entity.setOpenId(jsonObj.optString("OpenID"));
                        entity.setHeadImgUrl(jsonObj.optString("Photo"));
                        entity.setSex(jsonObj.optInt("Sex"));
                        entity.setUserName(jsonObj.optString("Username"));
                        // The account is copied from the request argument, not the reply, so the
                        // entity has it even when the server omits it.
                        entity.setAccount(account);
                        // errMess and errCode are set only when the keys exist. Otherwise the
                        // entity keeps its own defaults rather than "" or 0 from opt.
                        if(jsonObj.has("errMess")){
                            entity.setErrMess(jsonObj.optString("errMess"));
                        }
                        if(jsonObj.has("errCode")){
                            entity.setErrCode(jsonObj.optInt("errCode"));
                        }
                    } catch (JSONException e) {
                        // A decrypted text that is not JSON ends here. Any other exception, mainly
                        // from DESDecrypt, falls to the next catch as ERROR_STATE_DECRYPTION.
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[login] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[login] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_LOGIN, objs));
            }
        });
    }

    /**
     *  第三方登录
     */
    public void asynRegisterNewUser(final String uri, final int user_type, final String openId, final String access_token,
                                    final String user_name, final String user_photo, final OnLoginListener listener) {
        // Registers or signs in an account from another login provider using its openId and access
        // token, with inner and outer request type 11. The reply is decrypted and parsed like
        // login, except that the account is not set.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type","11");
            jsonObject.put("type", user_type);
            jsonObject.put("access_token",access_token);
            jsonObject.put("openID", openId);
            jsonObject.put("Username", user_name);
            jsonObject.put("userPhoto", user_photo);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(11, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[login] result:" + result);

                JSONObject jsonObj = null;
                ResponseLoginEntity entity = new ResponseLoginEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else if ("".equals(result)) {
                    entity.setStatus(ERROR_STATE_NETWORK);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[login] result:" + result);
                        jsonObj = new JSONObject(result);
                        entity.setStatus(jsonObj.optInt("Status"));
                        entity.setUserKey(jsonObj.optString("userKey"));
                        entity.setUserSecret(jsonObj.optString("userSecret"));
                        entity.setOpenId(jsonObj.optString("OpenID"));
                        entity.setHeadImgUrl(jsonObj.optString("Photo"));
                        entity.setSex(jsonObj.optInt("Sex"));
                        entity.setUserName(jsonObj.optString("Username"));
                        if(jsonObj.has("errMess")){
                            entity.setErrMess(jsonObj.optString("errMess"));
                        }
                        if(jsonObj.has("errCode")){
                            entity.setErrCode(jsonObj.optInt("errCode"));
                        }
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[login] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[login] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                // Reuses MESSAGE_LOGIN, so the caller's OnLoginListener.onLogin receives the
                // result exactly as for an account login.
                handler.sendMessage(Message.obtain(handler, MESSAGE_LOGIN, objs));
            }
        });
    }

    /**
     * 反馈
     */
    public void asynReferAdvice(final String uri,final String openId,final  String advice,final String argManufacturer,final String type,final OnAdviceReferListener listener){

        // With a null listener no request is sent at all. The request uses a plain "action" field
        // and a hand-built JSON "dataList" rather than the encrypted data field.
        if(listener!=null){
            final Map<String, String> params = new HashMap<>(3);
            params.put("action", "2860");

            // Each value goes through escapeJson before it is placed in the template, so quotes or
            // backslashes in the advice text cannot break the JSON string. Locale.CHINA does not
            // affect %s formatting.
            String dataList  =String.format(Locale.CHINA,"{\"argOpenID\":\"%s\",\"argAppFeedBack_Descript\":\"%s\",\"argManufacturer\":\"%s\",\"argAppFeedBack_Type\":\"%s\"}",escapeJson(openId),escapeJson(advice),escapeJson(argManufacturer),escapeJson(type));

            params.put("dataList", dataList);
            Log.d("ddp","asynReferAdvice---dataList---"+dataList);

            Date date = new Date();
            Secret.createKey(date);

            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    String result = HttpHelper.requestByHttpPost(uri, params);
                    Log.d("ddp","asynReferAdvice---result---"+result);

                    Object[] objs = new Object[2];
                    objs[0] = listener;
                    try {
                        TL.d(TAG, "[asynUploadHeadImage] result:" + result);
                        // The reply is parsed as plain JSON without decryption. Any failure here,
                        // including an unparseable reply, is reported with status
                        // ERROR_STATE_DECRYPTION.
                        objs[1] = parseResponseGeneralJson(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ResponseGeneralEntity entity = new ResponseGeneralEntity();
                        entity.setStatus(ERROR_STATE_DECRYPTION);;
                        objs[1] = entity;
                    }

                    if(listener!=null){
                        handler.sendMessage(Message.obtain(handler, MESSAGE_REFER_ADVICE, objs));
                    }
                }
            });
        }

    }

    /**
     * 异步方法上传头像，需要会话
     */
    public void asynUploadHeadImage(final String uri, final String userKey, final String userSecret, final File file, final OnUploadHeadImageListener listener) {
        // Uploads a head image file together with the encrypted session fields as form data. A key
        // is kept to decrypt the reply.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "10");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("PhotoMD5", "");
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);

	    final Map<String, String> params = buildParams(10, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                // UploadUtil.uploadFile sends the file along with the three form fields; the reply
                // goes straight to decryption with no "-1#" or empty-string check.
                String result = UploadUtil.uploadFile(file,uri,params);

                Object[] objs = new Object[2];
                objs[0] = listener;
                // One catch covers decryption, JSON and any other error, so every failure reaches
                // the listener as ERROR_STATE_DECRYPTION.
                try {
                    result = Secret.DESDecrypt(result, key);
                    TL.d(TAG, "[asynUploadHeadImage] result:" + result);

                    objs[1] = parseResponseGeneralJson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    ResponseGeneralEntity entity = new ResponseGeneralEntity();
                    entity.setStatus(ERROR_STATE_DECRYPTION);;
                    objs[1] = entity;
                }
                // Unlike most methods here, nothing is posted when the listener is null, so a null
                // listener is allowed for this call.
                if(listener!=null){
                    handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_HEAD_IMAGE, objs));
                }
            }
        });
    }

    /**
     * 异步方法上传默认头像，需要会话
     */
    public void asynUploadDefaultHeadImage(final String uri, final String userKey, final String userSecret, final int iconFlag, final OnUploadHeadImageListener listener) {
        // Picks a built-in avatar instead of uploading a file: same request type 10 and same
        // message code as asynUploadHeadImage, but sent as a plain POST with no file part.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "10");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("PhotoMD5", "");
            // iconFlag selects the built-in image and goes through unchanged as "NativePhoto";
            // Type is fixed at 3.
            jsonObject.put("NativePhoto", iconFlag);
            jsonObject.put("Type", 3);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);

        final Map<String, String> params = buildParams(10, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);

                Object[] objs = new Object[2];
                objs[0] = listener;
                try {
                    result = Secret.DESDecrypt(result, key);
                    TL.d(TAG, "[asynUploadDefaultHeadImage] result:" + result);

                    objs[1] = parseResponseGeneralJson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    ResponseGeneralEntity entity = new ResponseGeneralEntity();
                    entity.setStatus(ERROR_STATE_DECRYPTION);;
                    objs[1] = entity;
                }
                if(listener!=null){
                    handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_HEAD_IMAGE, objs));
                }
            }
        });
    }

    /**
     * 异步方法退出当前会话
     */
    public void asynLogout(final String uri, final String userKey, final String userSecret, final OnLogoutListener listener) {
        // Logs out the session held by userKey and userSecret, with request type 2 inside and
        // outside the payload.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "2");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(2, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                TL.d(TAG, "[asynLogout] result:" + result);

                // handleResponseGeneralResult receives the reply as sent, without DESDecrypt, even
                // though a key was created for the request.
                Object[] objs = handleResponseGeneralResult(result, listener);
                handler.sendMessage(Message.obtain(handler, MESSAGE_LOGOUT, objs));
            }
        });
    }

    /**
     * 异步方法快速注册
     */
    public void asynFastSignup(final String uri, final String account, final String password, final String userName, final OnRegisterListener listener) {
        // Creates an account with its password hashed by Secret.MD5 before encryption. The
        // listener gets the general status in slot 1 and the parsed account fields in slot 2.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "4");
            jsonObject.put("Account", account);
            jsonObject.put("Password", Secret.MD5(password));
            jsonObject.put("Username", userName);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(4, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynFastSignup] result:" + result);

                // The general status and the fast-signup fields are parsed from the same
                // undecrypted reply. A "-1#" or empty reply sets the status and leaves slot 2
                // null.
                Object[] objs = handleResponseGeneralResult(result, listener);
                ResponseFastRegisterEntity mResponseFastSignupEntity = null;
                try {
                    // A parse failure only leaves slot 2 null; slot 1 already holds
                    // ERROR_STATE_PARSE_JSON from handleResponseGeneralResult for the same input.
                    mResponseFastSignupEntity = parseFastSignupResponse(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                objs[2] = mResponseFastSignupEntity;

                handler.sendMessage(Message.obtain(handler, MESSAGE_FAST_SIGNUP, objs));
            }
        });
    }

    /** 异步方法注册用户,无需会话 */
    public void asynSignup(final String uri, UserInfoEntity userInfo, final OnRegisterListener listener) {
        // userInfo must be non-null, since its getters are read directly. Its password is hashed
        // with Secret.MD5 before the payload is built.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "0");
            jsonObject.put("Account", userInfo.getAccount());
            jsonObject.put("Password", Secret.MD5(userInfo.getPassword()));
            jsonObject.put("Username", userInfo.getUserName());
            jsonObject.put("Sex", userInfo.getSex());
            jsonObject.put("Email", userInfo.getEmail());
            jsonObject.put("Birthday", userInfo.getBirthday());
            jsonObject.put("Address", userInfo.getAddress());
            jsonObject.put("Post", userInfo.getPost());
            jsonObject.put("Type", userInfo.getType());
            jsonObject.put("Phone", userInfo.getPhone());
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The two-argument buildParams makes and discards its own key, and the reply is read
        // without decryption by handleResponseGeneralResult.
        final Map<String, String> params = buildParams(0, data);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                TL.d(TAG, "[asynSignup] result:" + result);

                Object[] objs = handleResponseGeneralResult(result, listener);
                handler.sendMessage(Message.obtain(handler, MESSAGE_SIGNUP, objs));
            }
        });
    }

    /** 异步方法请求用户信息，需要会话 */
    public void asynRequestUserInfo(final String uri, final String userKey, final String userSecret, final OnGetUserinfoListener listener) {
        // Fetches the full profile for a session. The listener always receives both a status
        // entity and a UserInfoEntity.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "0");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(0, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                TL.d(TAG, "[asynRequestUserInfo] result:" + result);

                JSONObject jsonObj = null;
                UserInfoEntity userinfo = new UserInfoEntity();
                ResponseGeneralEntity generalEntity = new ResponseGeneralEntity();
                // Only the "-1#" prefix is checked; an empty reply goes to DESDecrypt and ends as
                // a decryption or JSON failure.
                if (result.startsWith("-1#")) {
                    generalEntity.setStatus(ERROR_STATE_UNKNOWN);
                    TL.d(TAG, "[asynRequestUserInfo] unknown error: -1#");
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynRequestUserInfo] result:" + result);
                        // new JSONObject is the only step that can throw, since the opt getters
                        // never do. So either every user field is filled or none is.
                        jsonObj = new JSONObject(result);
                        userinfo.setAccount(jsonObj.optString("Account"));
                        userinfo.setUserName(jsonObj.optString("Username"));
                        userinfo.setSex(jsonObj.optInt("Sex"));
                        userinfo.setEmail(jsonObj.optString("Email"));
                        userinfo.setBirthday(jsonObj.optString("Birthday"));
                        userinfo.setAddress(jsonObj.optString("Address"));
                        userinfo.setPost(jsonObj.optString("Post"));
                        userinfo.setPhone(jsonObj.optString("Phone"));
                        userinfo.setHeadImgUrl(jsonObj.optString("Photo"));
                        userinfo.setFromKey(jsonObj.optString("FromKey"));
                        userinfo.setIsDefaultPwd(jsonObj.optInt("IsDefaultPW"));
                        userinfo.setAddName(jsonObj.optString("Add_Name"));
                        userinfo.setAddPhone(jsonObj.optString("Add_Phone"));
                        userinfo.setAddressProvince(jsonObj.optString("Add_Province"));
                        userinfo.setAddressCity(jsonObj.optString("Add_City"));
                        userinfo.setStreet(jsonObj.optString("Add_Street"));
                        userinfo.setConstellation(jsonObj.optString("Constellation"));
                        userinfo.setResume(jsonObj.optString("Resume"));
                        // The general status is parsed last from the same plaintext. On success it
                        // replaces the entity's default status with the server's Status.
                        generalEntity = parseResponseGeneralJson(generalEntity, result);

                    } catch (JSONException e) {
                        generalEntity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.d(TAG, "[asynRequestUserInfo] JSONException:" + e.toString());
                    } catch (Exception e) {
                        generalEntity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.d(TAG, "[asynRequestUserInfo] decryption error:"+e.toString());
                    }
                }

                // userinfo is sent even on failure, empty except for fields already set, so
                // listeners should check the status before using it.
                Object[] objs = new Object[3];
                objs[0] = listener;
                objs[1] = generalEntity;
                objs[2] = userinfo;
                handler.sendMessage(Message.obtain(handler, MESSAGE_GET_USERINFO, objs));
            }
        });
    }

    /** 异步请求修改用户密码方法,需要会话 */
    public void asynRequestModifyPassword(final String uri, final String userKey, final String userSecret, String password, String newPassword, final OnModifyPasswordListener listener) {
        // Both the current and the new password are hashed with Secret.MD5 before they are placed
        // in the payload.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "1");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("PW", Secret.MD5(password));
            jsonObject.put("newPW", Secret.MD5(newPassword));
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(1, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                TL.d(TAG, "[asynRequestModifyPassword] result:" + result);

                try {
                    // Decryption comes first, then handleResponseGeneralResult reads the
                    // plaintext. Example: a decrypted "" gives ERROR_STATE_NETWORK, and decrypted
                    // non-JSON gives ERROR_STATE_PARSE_JSON.
                    result = Secret.DESDecrypt(result, key);
                    TL.d(TAG, "[asynRequestModifyPassword] result:" + result);
                    Object[] objs = handleResponseGeneralResult(result, listener);
                    handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_PASSWORD, objs));
                } catch (Exception e) {
                    // Reached mainly when DESDecrypt throws, because handleResponseGeneralResult
                    // catches its own JSON errors. A two-slot array is enough for
                    // MESSAGE_MODIFY_PASSWORD.
                    e.printStackTrace();
                    Object[] objs = new Object[2];
                    objs[0] = listener;
                    ResponseGeneralEntity entity = new ResponseGeneralEntity();
                    entity.setStatus(ERROR_STATE_DECRYPTION);;
                    objs[1] = entity;
                    handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_PASSWORD, objs));
                }

            }
        });
    }

    /** 异步方法根据用户提交的信息设置新信息，需要会话 */
    public void asynRequestModifyUserInfo(final String uri, final String userKey, final String userSecret, UserInfoEntity userInfo, final OnModifyUserinfoListener listener) {
        // Sends a partial profile update: only fields the caller set go into the payload, so unset
        // fields are left as they are on the server.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // The payload's response_type is 50 while the outer form field built below is 2; each
            // is sent as written.
            jsonObject.put("response_type", 50);
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);

            // null means "leave unchanged" for every text field below.
            if(userInfo.getUserName()!=null){
                jsonObject.put("Username", userInfo.getUserName());
            }
            // Sex uses -1 as its "not set" value, since an int cannot be null. Example: a userInfo
            // with only a user name and sex -1 yields a payload of response_type, userkey,
            // userSecret and Username.
            if(-1!=userInfo.getSex()){
                jsonObject.put("Sex", userInfo.getSex());
            }
            if(userInfo.getEmail()!=null){
                jsonObject.put("Email", userInfo.getEmail());
            }
            if(userInfo.getBirthday()!=null){
                jsonObject.put("Birthday", userInfo.getBirthday());
            }
            if(userInfo.getAddress()!=null){
                jsonObject.put("Address", userInfo.getAddress());
            }
            if(userInfo.getAddressProvince()!=null){
                jsonObject.put("Add_Province", userInfo.getAddressProvince());
            }
            if(userInfo.getAddressCity()!=null){
                jsonObject.put("Add_City", userInfo.getAddressCity());
            }
            if(userInfo.getConstellation()!=null){
                jsonObject.put("Constellation", userInfo.getConstellation());
            }
            if(userInfo.getPost()!=null){
                jsonObject.put("Post", userInfo.getPost());
            }
            if(userInfo.getResume()!=null){
                jsonObject.put("Resume", userInfo.getResume());
            }
            if(userInfo.getStreet()!=null){
                jsonObject.put("Add_Street", userInfo.getStreet());
            }
            if(userInfo.getAddPhone()!=null){
                jsonObject.put("Add_Phone", userInfo.getAddPhone());
            }
            if(userInfo.getAddName()!=null){
                jsonObject.put("Add_Name", userInfo.getAddName());
            }

            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(2, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                TL.d(TAG, "[asynRequestModifyUserInfo] result:" + result);

                try {
                    // Same pattern as the password change: decrypt, then parse the plaintext;
                    // decryption errors take the catch and are reported as ERROR_STATE_DECRYPTION.
                    result = Secret.DESDecrypt(result, key);
                    TL.d(TAG, "[asynRequestModifyUserInfo] result:" + result);
                    Object[] objs = handleResponseGeneralResult(result, listener);
                    handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_USERINFO, objs));
                } catch (Exception e) {
                    e.printStackTrace();
                    Object[] objs = new Object[2];
                    objs[0] = listener;
                    ResponseGeneralEntity entity = new ResponseGeneralEntity();
                    entity.setStatus(ERROR_STATE_DECRYPTION);;
                    objs[1] = entity;
                    handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_USERINFO, objs));
                }

            }
        });
    }

    /** 异步方法请求随机账号,无需会话 */
    public void asynRequestRandomAccount(final String uri, final String deviceId, final OnGetRandomAccountListener listener) {
        // Asks for a generated account for this device. The reply's Account, Status, errMess and
        // errCode are copied into a ResponseRandomAccountEntity.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "5");
            jsonObject.put("Device", deviceId);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(5, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynRequestRandomAccount] result:" + result);

                JSONObject jsonObj = null;
                ResponseRandomAccountEntity entity = new ResponseRandomAccountEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynRequestRandomAccount] result:" + result);
                        jsonObj = new JSONObject(result);
                        entity.setStatus(jsonObj.optInt("Status"));
                        entity.setErrMsg(jsonObj.optString("errMess"));
                        entity.setErrCode(jsonObj.optInt("errCode"));
                        entity.setAccount(jsonObj.optString("Account"));
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynRequestRandomAccount] JSONException error, " + e.toString());
                    } catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynRequestRandomAccount] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_GET_RANDOM_ACCOUNT, objs));
            }
        });
    }

    /** 异步方法上传用户推送消息的唯一标识到服务器,需要会话 */
    public void asynUploadChannelKey(final String uri, final String userKey, final String userSecret,
                                     final String channelkey, final String channelkeyPhone,final String deviceModel,
                                     final OnUploadChannelKeyListener listener) {
        // Registers the push channel key for a session and also sends channelKey_Phone, which the
        // six-argument overload below leaves out.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "16");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("channelKey", channelkey);
            jsonObject.put("channelKey_Phone",channelkeyPhone);
            jsonObject.put("deviceModel",deviceModel);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(16, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynUploadChannelKey] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        // The standard decrypted reply pattern: "-1#" gives unknown, decryption
                        // errors give -240, and JSON errors give -241; otherwise the server's
                        // Status is copied.
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynUploadChannelKey] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynUploadChannelKey] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynUploadChannelKey] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_CHANNEL_KEY, objs));
            }
        });
    }

    /** 异步方法上传用户推送消息的唯一标识到服务器,需要会话 */
    public void asynUploadChannelKey(final String uri, final String userKey, final String userSecret,
                                     final String channelkey, final String deviceModel, final OnUploadChannelKeyListener listener) {
        // Same request type 16 as the overload above, without the channelKey_Phone field.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "16");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("channelKey", channelkey);
            jsonObject.put("deviceModel",deviceModel);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(16, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynUploadChannelKey] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynUploadChannelKey] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynUploadChannelKey] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynUploadChannelKey] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_CHANNEL_KEY, objs));
            }
        });
    }
    /**
     * 异步方法发送手机验证码到手机,需要会话
     */
    public void asynRequestSMSVerificationCodeBySession(final String uri, final String userKey, final String userSecret,
                                                        final String phoneNum,final int type, final OnRequestSMSVerificationCodeListener listener) {
        // Requests an SMS code to a phone number for a signed-in session. type is passed through
        // as "Type" unchanged.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "11");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("Type", type);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(11, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynRequestSMSVerificationCodeBySession] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynRequestSMSVerificationCodeBySession] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeBySession] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeBySession] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objs));
            }
        });
    }

    /**
     * 通过会话来绑定新手机或校验已有手机,需要会话
     */
    public void asynOperateBindPhoneBySession(final String uri, final String userKey, final String userSecret,
                                              final String phoneNum, final String phoneCode, final int type,final OnBindPhoneListener listener,final Object userData) {
        // Binds or checks a phone with an SMS code for a session; type travels as "CodeType".
        // userData is only carried back to the listener.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "12");
            jsonObject.put("userkey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("PhoneCode", phoneCode);
            jsonObject.put("CodeType", type);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(12, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynOperateBindPhoneBySession] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynOperateBindPhoneBySession] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynOperateBindPhoneBySession] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynOperateBindPhoneBySession] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[3];
                objs[0] = listener;
                objs[1] = entity;
                // userData is never read here; it rides in slot 2 so onBindingPhone can hand it
                // back to the caller.
                objs[2] = userData;
                handler.sendMessage(Message.obtain(handler, MESSAGE_BINDING_PHONE, objs));
            }
        });
    }

    /**
     * 异步方法根据账号的密码发送手机验证码到手机,不需要会话
     */
    public void asynRequestSMSVerificationCodeByAccount(final String uri, final String account, final String password,
                                                        final String phoneNum,final  int type, final OnRequestSMSVerificationCodeListener listener) {
        // Requests an SMS code using account and password rather than a session; the password is
        // hashed with Secret.MD5 first.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "13");
            jsonObject.put("Account", account);
            jsonObject.put("Password", Secret.MD5(password));
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("Type",type);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(13, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynRequestSMSVerificationCodeByAccount] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynRequestSMSVerificationCodeByAccount] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeByAccount] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeByAccount] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objs));
            }
        });
    }

    /**
     * 异步方法根据手机号发送手机验证码到已有的手机,不需要会话
     */
    public void asynRequestSMSVerificationCodeByPhoneNumber(final String uri,final String phoneNum, final OnRequestSMSVerificationCodeListener listener) {
        // Requests an SMS code by phone number alone, with inner and outer request type 6 and no
        // Type field.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "6");
            jsonObject.put("Phone", phoneNum);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(6, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objs));
            }
        });
    }

    /**
     * 异步方法请求找回密码的短信验证码
     */
    public void asynRequestSMSVerificationCodeToFindPwd(final String uri,final String phoneNum, final OnRequestSMSVerificationCodeListener listener) {
        // Same request type 6 and the same reply handling as the phone-number request above, but
        // with Type fixed at 2 in the payload.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "6");
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("Type", 2);
            data = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(6, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objs));
            }
        });
    }

    /**
     * 异步方法检测用户填写的验证码是否正确,不需要会话
     */
    public void asynCheckVerifyCodeToFindPwd(final String uri,final String phoneNum, final String verifyCode, final OnCheckVerifyCodeListener listener) {
        // Checks an SMS code against a phone number with request type 9, with no session. The
        // reply is reported through MESSAGE_CHECK_VERIFICATION_CODE.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "9");
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("PhoneCode",verifyCode);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(9, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynCheckVerifyCodeToFindPwd] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynCheckVerifyCodeToFindPwd] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynCheckVerifyCodeToFindPwd] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynCheckVerifyCodeToFindPwd] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_CHECK_VERIFICATION_CODE, objs));
            }
        });
    }


    /**
     * 异步设置新密码,不需要会话
     */
    public void asynSetNewPwdByVerifycode(final String uri,final String phoneNum, final String verifyCode,
                                          final String pwd, final OnCheckVerifyCodeListener listener) {
        // Sets a new password from phone number and SMS code. The new password is hashed with
        // Secret.MD5, and the reply goes to the same OnCheckVerifyCodeListener as the code check.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "10");
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("PhoneCode",verifyCode);
            jsonObject.put("newPW",Secret.MD5(pwd));
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(10, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynSetNewPwdByVerifycode] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynSetNewPwdByVerifycode] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynSetNewPwdByVerifycode] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynSetNewPwdByVerifycode] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_CHECK_VERIFICATION_CODE, objs));
            }
        });
    }




    /**
     * 异步方法验证手机验证码并绑定手机,不需要会话
     */
    public void asynOperateBindPhoneByPhoneNumber(final String uri, final String password, final String phoneNum,
                                                  final String phoneCode, final String type,final OnBindPhoneListener listener, final Object userData) {
        // Binds a phone using password, number and SMS code with no session. type is a String here
        // and is sent as "Type", while the other bind methods send an int "CodeType".
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "7");
            jsonObject.put("Password",Secret.MD5(password));
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("PhoneCode", phoneCode);
            jsonObject.put("Type", type);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(7, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynOperateBindPhoneByPhoneNumber] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynOperateBindPhoneByPhoneNumber] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynOperateBindPhoneByPhoneNumber] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynOperateBindPhoneByPhoneNumber] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[3];
                objs[0] = listener;
                objs[1] = entity;
                objs[2] = userData;
                handler.sendMessage(Message.obtain(handler, MESSAGE_BINDING_PHONE, objs));
            }
        });
    }


    /**
     * 异步方法通过账号密码绑定新手机号或修改旧手机号,不需要会话
     */
    public void asynOperateBindPhoneByAccount(final String uri,final String account, final String password, final String phoneNum,
                                              final String phoneCode,final int type, final OnBindPhoneListener listener, final Object userData) {
        // Binds a new phone or changes the existing one using account and password, with request
        // type 14. The password is hashed with Secret.MD5, and userData goes back unchanged.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type", "14");
            jsonObject.put("Account",account);
            jsonObject.put("Password",Secret.MD5(password));
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("PhoneCode", phoneCode);
            jsonObject.put("CodeType", type);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(14, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d(TAG, "[asynOperateBindPhoneByAccount] result:" + result);
                ResponseGeneralEntity entity = new ResponseGeneralEntity();
                if (result.startsWith("-1#")) {
                    entity.setStatus(ERROR_STATE_UNKNOWN);
                } else {
                    try {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[asynOperateBindPhoneByAccount] result:" + result);
                        entity = parseResponseGeneralJson(entity, result);
                    } catch (JSONException e) {
                        entity.setStatus(ERROR_STATE_PARSE_JSON);
                        TL.e(TAG, "[asynOperateBindPhoneByAccount] JSONException error, " + e.toString());
                    }catch (Exception e) {
                        entity.setStatus(ERROR_STATE_DECRYPTION);
                        TL.e(TAG, "[asynOperateBindPhoneByAccount] DESDecrypt error, "+e.toString());
                    }
                }

                Object[] objs = new Object[3];
                objs[0] = listener;
                objs[1] = entity;
                objs[2] = userData;
                handler.sendMessage(Message.obtain(handler, MESSAGE_BINDING_PHONE, objs));
            }
        });
    }

    /** SDK鉴权流程*/
    public void asynSDKAuth(final String uri,final String appId, String userKey,String userSecret, final OnSDKAuthListener listener){

        // Authenticates an app id for a signed-in session. The reply goes through a parser that
        // never throws, so the listener always gets a ResponseSDKAuthEntity.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type",53);
            jsonObject.put("userkey",userKey);
            jsonObject.put("userSecret",userSecret);
            jsonObject.put("APPId", appId);
            TL.d(TAG,"[asynSDKAuth] userKey:"+userKey);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(5, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                // A decryption failure is only printed, and the reply then goes on unchanged.
                // parseSDKAuthEntityFromJson returns defaults if that text is not JSON.
                try {
                    result = Secret.DESDecrypt(result,key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG,"[asynSDKAuth] result:"+ result);
                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = parseSDKAuthEntityFromJson(result);
                handler.sendMessage(Message.obtain(handler, MESSAGE_SDK_AUTH,objs));
            }
        });
    }

    /**
     * SDK应用信息查询
     */
    public void asynQueryAppInfo(final String uri,final String appId, String userKey,String userSecret, final OnQueryAppInfoListener listener){
        // Queries the name, owner and icon of an app id for a session, with request type 6.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type","6");
            jsonObject.put("userkey",userKey);
            jsonObject.put("userSecret",userSecret);
            jsonObject.put("APPId",appId);
            TL.d(TAG,"[asynQueryAppInfo] userKey:"+userKey);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(6, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                // As with SDK auth, a decryption failure is printed and the reply continues
                // unchanged, so the JSON step below decides the outcome.
                try {
                    result = Secret.DESDecrypt(result,key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG,"[asynQueryAppInfo] result:"+ result);
                JSONObject jsonObject;
                ResponseQueryAppInfoEntity entity = new ResponseQueryAppInfoEntity();
                try {
                    jsonObject = new JSONObject(result);
                    entity.setAppName(jsonObject.optString("Appname"));
                    entity.setAppOwner(jsonObject.optString("Appowner"));
                    entity.setAppIcon(jsonObject.optString("Appico"));
                    entity.setStatus(jsonObject.optInt("Status"));
                    entity.setErrCode(jsonObject.optInt("errCode"));
                    entity.setErrMessage(jsonObject.optString("errMess"));
                } catch (JSONException e) {
                    // A JSON failure sets status 0 here rather than one of the negative error
                    // codes.
                    entity.setStatus(0);
                    e.printStackTrace();
                }
                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_GET_APP_INFO,objs));
            }
        });
    }

    /**
     * 订单信息查询
     * @param orderNo   订单号
     * @param payStatus 订单状态
     * @param sTime   开始时间,没有的话传null
     * @param eTime   结束时间,没有的话传null
     * @param listener 请求回调接口
     */
    @SuppressLint("SimpleDateFormat")
    public void asynQueryOrderInfo(final String uri, String orderNo, int payStatus, Date sTime, Date eTime, String userkey, String userSecret, final OnQueryOrderInfoListener listener) {
        // Queries orders by number and pay status, optionally bounded by start and end times. The
        // result arrives as a flat list in ResponseQueryOrderInfoEntity.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // The pattern gives 24-hour local times such as 2000-01-31 13:05:09. A new formatter
            // is made per call, so no SimpleDateFormat is shared between threads.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            jsonObject.put("response_type","7");
            jsonObject.put("orderNo",orderNo);
            jsonObject.put("payStatus",payStatus);
            // A null time leaves the key out of the payload instead of sending an empty value.
            if(sTime!=null){
                jsonObject.put("sTime",formatter.format(sTime));
            }
            if(eTime!=null){
                jsonObject.put("eTime",formatter.format(eTime));
            }
            jsonObject.put("userkey",userkey);
            jsonObject.put("userSecret",userSecret);
            TL.d(TAG,"[asynQueryOrderInfo] userKey:"+userkey);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(7, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                try {
                    // Decryption failures are swallowed; the catch below then deals with a reply
                    // that is not JSON.
                    result = Secret.DESDecrypt(result,key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG,"[asynQueryOrderInfo] result:"+ result);
                ResponseQueryOrderInfoEntity entity = new ResponseQueryOrderInfoEntity();
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // Status arrives as text and is converted with Integer.valueOf. A missing
                    // Status gives "", which throws NumberFormatException and lands in the catch
                    // with status 0.
                    entity.setStatus(Integer.valueOf(jsonResult.optString("Status")));
                    entity.setErrCode(jsonResult.optInt("errCode"));
                    entity.setErrMess(jsonResult.optString("errMess"));
                    // optString returns the array's JSON text when Orderlist is a JSON array, and
                    // it is parsed back into a JSONArray. An absent key gives "" and skips the
                    // list.
                    String orderListJson = jsonResult.optString("Orderlist");
                    if(orderListJson!=null&&!"".equals(orderListJson)){
                        JSONArray orderListArray;
                        orderListArray = new JSONArray(orderListJson);
                        List<OrderInfoEntity> orderList = new ArrayList<>();
                        for(int i=0;i < orderListArray.length(); i++){
                            // Each element must be a JSON object; anything else throws
                            // ClassCastException, which reaches the catch and sets status 0.
                            JSONObject orderJson = (JSONObject) orderListArray.get(i);
                            OrderInfoEntity orderInfoEntity = new OrderInfoEntity(orderJson);
                            orderList.add(orderInfoEntity);
                        }
                        // The list is set only after every element parsed, so the entity never
                        // holds a partial order list.
                        entity.setOrderList(orderList);
                    }
                } catch (Exception e) {
                    entity.setStatus(0);
                    e.printStackTrace();
                }
                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = entity;
                handler.sendMessage(Message.obtain(handler, MESSAGE_GET_ORDER_INFO,objs));
            }
        });
    }



    /**
     * Cancels an order, with flag and message sent as "Flags" and "Mess". Any failure after the
     * request reaches the listener as ERROR_STATE_PARSE_JSON.
     */
    public void asynCancelOrder(final String uri,String orderNo,int flag,String message,String userkey,String userSecret,final OnCancelOrderListener listener) {
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type","8");
            jsonObject.put("OrderNo",orderNo);
            jsonObject.put("Flags",flag);
            jsonObject.put("Mess",message);
            jsonObject.put("userkey",userkey);
            jsonObject.put("userSecret",userSecret);
            TL.d(TAG,"[asynCancelOrder] userKey:"+userkey);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(8, data, key, date);

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                // A decryption failure is only printed; the JSON step below decides success.
                try {
                    result = Secret.DESDecrypt(result,key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG,"[asynCancelOrder] result:"+ result);
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    ResponseCancelOrderEntity entity = new ResponseCancelOrderEntity();
                    // Status text goes through Integer.valueOf, so a missing or non-numeric Status
                    // throws and takes the catch path.
                    entity.setStatus(Integer.valueOf(jsonResult.optString("Status")));
                    entity.setErrCode(jsonResult.optInt("errCode"));
                    entity.setErrMessage(jsonResult.optString("errMess"));
                    Object[] objs = new Object[2];
                    objs[0] = listener;
                    objs[1] = entity;
                    handler.sendMessage(Message.obtain(handler, MESSAGE_CANCLE_ORDER,objs));
                } catch (Exception e) {
                    // The entity is created inside the try, so this path builds a fresh one
                    // carrying only ERROR_STATE_PARSE_JSON (-241). Every failure still posts
                    // exactly one message.
                    e.printStackTrace();
                    ResponseCancelOrderEntity entity = new ResponseCancelOrderEntity();
                    entity.setStatus(ERROR_STATE_PARSE_JSON);
                    Object[] objs = new Object[2];
                    objs[0] = listener;
                    objs[1] = entity;
                    handler.sendMessage(Message.obtain(handler, MESSAGE_CANCLE_ORDER,objs));
                }
            }
        });
    }

    /**
     * 获取订单列表
     * @param index 开始的索引
     * @param count 个数
     * @param listener 请求的回调接口
     */
    public void asynRequestOrderList(final String uri, String userkey, String userSecret, int index, int count, final OnQueryOrderInfoListener listener) {
        // Pages through the order history from index, asking for count orders. The reply groups
        // orders by month, each group with its own order list.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response_type","18");
            jsonObject.put("userkey", userkey);
            jsonObject.put("userSecret",userSecret);
            jsonObject.put("startIndex",index);
            // The key is sent as "oderCount", exactly as written.
            jsonObject.put("oderCount",count);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(18, data, key, date);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri,params);
                TL.d(TAG,"[aysnRequestOrderList] result:"+ result);
                ResponseQueryOrderInfoEntity responseQueryOrderInfo = new ResponseQueryOrderInfoEntity();
                try {
                    // Decryption errors are not swallowed here: they reach the catch below and
                    // give status 0 with errCode ERROR_STATE_UNKNOWN.
                    result = Secret.DESDecrypt(result, key);
                    TL.d(TAG,"[aysnRequestOrderList] result:"+ result);
                    JSONObject jsonObj = new JSONObject(result);
                    // Status is parsed from text with Integer.parseInt, so a missing Status ("")
                    // throws and takes the catch path.
                    responseQueryOrderInfo.setStatus(Integer.parseInt(jsonObj.optString("Status")));
                    // Status 0 is the server's failure reply: only errCode and errMess are read,
                    // and the month list is left unset.
                    if(responseQueryOrderInfo.getStatus()==0){
                        responseQueryOrderInfo.setErrCode(jsonObj.optInt("errCode"));
                        responseQueryOrderInfo.setErrMess(jsonObj.optString("errMess"));
                    } else {
                        JSONArray monthList = jsonObj.optJSONArray("monthList");
                        // A missing or empty monthList leaves the monthly list unset even on
                        // success.
                        if(monthList != null && monthList.length()>0){
                            List<MonthOrderEntity> monthlyOrderList = new ArrayList<>();
                            for(int i = 0; i < monthList.length(); i++){
                                List<OrderInfoEntity> orderList = new ArrayList<>();
                                JSONObject obj = monthList.getJSONObject(i);
                                MonthOrderEntity monthlyOrder = new MonthOrderEntity();
                                monthlyOrder.setOrderMonth(obj.optString("orderMonth"));
                                monthlyOrder.setTotalPrice(obj.optInt("totalPrice"));

                                // Every month must carry an orderList array. optJSONArray returns
                                // null for a missing one, and the loop's length() call then throws
                                // into the catch, failing the whole reply.
                                JSONArray orderArray = obj.optJSONArray("orderList");
                                for(int j=0;j < orderArray.length(); j++){
                                    JSONObject obj1 = orderArray.getJSONObject(j);
                                    OrderInfoEntity orderInfo = new OrderInfoEntity(obj1);
                                    orderList.add(orderInfo);
                                }
                                monthlyOrder.setOrderList(orderList);
                                monthlyOrderList.add(monthlyOrder);
                            }
                            responseQueryOrderInfo.setMonthlyOrderList(monthlyOrderList);
                        }
                    }
                } catch (Exception e) {
                    // Status 0 with errCode -255 covers decryption, number-format and JSON
                    // failures alike, and the message is still posted.
                    responseQueryOrderInfo.setStatus(0);
                    responseQueryOrderInfo.setErrCode(ERROR_STATE_UNKNOWN);
                    TL.e(TAG, "[aysnRequestOrderList] error, " + e.toString());
                }
                Object[] objs = new Object[2];
                objs[0] = listener;
                objs[1] = responseQueryOrderInfo;
                handler.sendMessage(Message.obtain(handler, MESSAGE_GET_ORDERLIST,objs));
            }
        });
    }


    /**
     * Static nested Handler that reaches the manager only through the explicit reference below,
     * passing each main-thread message back to it.
     */
    private static class ResponderHandler extends Handler {
        private final LoginManagerByHttp mLoginManager;

        ResponderHandler(LoginManagerByHttp loginManager) {
            mLoginManager = loginManager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so every listener callback from handleMessage runs on the
            // UI thread.
            mLoginManager.handleMessage(msg);
        }
    }
}
