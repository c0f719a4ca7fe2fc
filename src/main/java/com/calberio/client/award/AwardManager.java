/*
 * Wraps a set of HTTP calls for points, sign-in, lotteries, prizes and event lists, and hands each
 * parsed result back to a caller-supplied listener. Most requests build a JSON body, encrypt it
 * with a DES key made from the current Date through buildParams, POST it, and decrypt the reply
 * with that same key. Each worker runnable packs {listener, state, payload} into an Object[] and
 * sends it to the shared handler, and handleMessage unpacks the array according to msg.what.
 * Callbacks therefore run on the thread whose Looper the handler was bound to, which is the thread
 * that first called getInstance.
 */
package com.calberio.client.award;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.Secret;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.utils.HttpHelper;
import com.calberio.autoconfig.utility.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardManager {

    /**
     * Root of every encrypted endpoint; relative paths such as "./userpoint/pointsApi/" are
     * appended to it as plain strings.
     */
    private static final String AWARD_BASE_URL = "http://act.award-service.example/";

    /**
     * Endpoint for the H5 activity list; requestH5ActivityList posts to this URL with no further
     * path.
     */
    private static final String H5_ACTIVITY_BASE_URL = AWARD_BASE_URL +
            "lottery/activitiesH5Api/";

    private static final String TAG = AwardManager.class.getSimpleName();

    public static final String EVENT_CHECK_IN = "EVENT_CHECK_IN"; // 签到

    /**
     * Status values handed to listeners. 0 is the only value the parsing code treats as success;
     * the negative values are set locally when no server status could be read.
     */
    public static final int STATE_SUCCESSED = 0;
    public static final int STATE_UNKNOW_ERROR = -255;
    public static final int ERROR_JSON_PARSE = -1;
    public static final int ERROR_STATE_NETWORK = -242;

    /**
     * Built in the field initializer, so it binds to the Looper of the thread that runs the
     * private constructor; every listener callback is delivered on that thread.
     */
    private Handler handler = new ResponderHandler(this);
    private static volatile AwardManager instance = null;
    /**
     * Message ids select the handleMessage branch and, with it, the layout of the Object[] in
     * msg.obj; every id in this list is distinct.
     */
    private static final int MESSAGE_REQUEST_AWARD_EVENT_INFO = 1;
    private static final int MESSAGE_REQUEST_AWARD_EVENT_LIST = 0;
    private static final int MESSAGE_REQUEST_LOTTERY_DRAW = 2;
    private static final int MESSAGE_REQUEST_COMMON_OPERATE_SCORE = 7;
    private static final int MESSAGE_REQUEST_OPERATE_SCORE_WITH_DURATION = 8;
    private static final int MESSAGE_REQUEST_HAS_USER_SIGN_IN = 9;
    private static final int MESSAGE_REQUEST_CLAIM_AWARD = 3;

    private static final int MESSAGE_REQUEST_USER_AWARD_LIST = 4;
    private static final int MESSAGE_REQUEST_SCORE = 5;
    private static final int MESSAGE_REQUEST_SCORE_HISTORY_RECORD = 6;
    private static final int MESSAGE_REQUEST_AWARD_TAKE_PHONE_FLOW = 11;
    private static final int MESSAGE_REQUEST_CASH_PRIZE_REPORT = 12;
    private static final int MESSAGE_REQUEST_RECOMMEND_AWARD_EVENT = 10;
    private static final int MESSAGE_CHECK_USER_SIGNIN = 13; // 检查用户是否签到的message

    /**
     * 检查用户签到
     *
     * @param userKey
     * @param userSecret
     * @param listener
     */
    public void checkUserSignin(final String userKey, final String userSecret,
                                final CheckUserSigninListener listener) {
        // The body is built on the calling thread; if the JSON put fails, data stays "" and an
        // encrypted empty string is sent.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userKey", userKey);
            jsonObject.put("userSecret", userSecret);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The key and the "time" parameter both come from this one Date, and the reply is
        // decrypted with this same key inside the runnable.
        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                String listUrl = AWARD_BASE_URL + "userpoint/isUserCheckedApi/";
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                Log.d("ddp", "[checkUserSignin] result:" + result);
                try {
                    // If decryption throws, result keeps the raw reply text and the JSON parse
                    // below works on that.
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("ddp", "[checkUserSignin] result:" + result);
                // Defaults reported when the reply is empty or unparseable: unknown-error state
                // and isChecked true.
                int state = STATE_UNKNOW_ERROR;
                boolean isChecked = true; // 今天是否已签到
                try {
                    if (!result.isEmpty()) {
                        JSONObject rootJO = new JSONObject(result);
                        // optInt returns 0 for a missing "status", so a reply without it reports
                        // 0, the success value; optBoolean likewise turns a missing "isChecked"
                        // into false.
                        state = rootJO.optInt("status");
                        isChecked = rootJO.optBoolean("isChecked");
                        Log.d("xgp", "服务端获取的签到状态" + isChecked);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Array order {listener, state, isChecked} must match the casts in the
                // MESSAGE_CHECK_USER_SIGNIN branch of handleMessage.
                Object[] objs = new Object[]{listener, state, isChecked};
                Log.d("xgp", "现在签到状态是" + isChecked);
                handler.sendMessage(Message.obtain(handler, MESSAGE_CHECK_USER_SIGNIN, objs));

            }
        });

    }


    /**
     * 通用操作
     *
     * @param userKey
     * @param userSecret
     * @param event_name
     * @param listener
     */
    public void requestOperateScore(final String userKey, final String userSecret,
                                    final String event_name,
                                    final RequestOperateScoreListener listener) {
        // Unlike the sign-in checks, this method builds the body, key and params inside the
        // runnable, so the timestamp is taken when the work runs, not when the method is called.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String dataList = String.format(Locale.CHINA, "{\"userKey\":\"%s\",\"userSecret\":\"%s\",\"event_name\":\"%s\"}", userKey, userSecret, event_name);

                Date date = new Date();
                String key = Secret.createKey(date);
                Map<String, String> params = AwardManager.this.buildParams(dataList, key, date);
                String url = AWARD_BASE_URL + "./userpoint/operateApi/";
                String result = HttpHelper.requestByHttpPost(url, params);
                int state = STATE_UNKNOW_ERROR;
                // Three outcomes: an empty reply gives ERROR_STATE_NETWORK, a JSON failure gives
                // ERROR_JSON_PARSE, and any other exception (for example from decryption) leaves
                // STATE_UNKNOW_ERROR.
                try {
                    if (!result.isEmpty()) {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[requestOperateScore] result:" + result);
                        JSONObject rootJO = new JSONObject(result);
                        // getInt throws when "status" is missing, so that case ends as
                        // ERROR_JSON_PARSE rather than 0.
                        state = rootJO.getInt("status");
                    } else {
                        state = ERROR_STATE_NETWORK;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state = ERROR_JSON_PARSE;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Object[] args1 = new Object[]{listener, state};
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_COMMON_OPERATE_SCORE, args1));

            }
        };
        executeRunnable(runnable);

    }

    /**
     * Duration variant of requestOperateScore: it posts to timeOperateApi and reports through the
     * same onOperateScore callback, under its own message id.
     */
    public void requestOperateScore(final String userKey, final String userSecret, final String event_name, final int duration,
                                    final RequestOperateScoreListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // duration is written as a quoted string, so 30 becomes "duration":"30" in the
                // body.
                String dataList = String.format(Locale.CHINA, "{\"userKey\":\"%s\",\"userSecret\":\"%s\",\"event_name\":\"%s\",\"duration\":\"%s\"}", userKey, userSecret, event_name, duration);

                Date date = new Date();
                String key = Secret.createKey(date);
                Map<String, String> params = AwardManager.this.buildParams(dataList, key, date);
                String url = AWARD_BASE_URL + "./userpoint/timeOperateApi/";
                String result = HttpHelper.requestByHttpPost(url, params);
                // Here an empty reply and a JSON failure both leave STATE_UNKNOW_ERROR; this
                // method never reports ERROR_STATE_NETWORK or ERROR_JSON_PARSE.
                int state = STATE_UNKNOW_ERROR;
                try {
                    if (!result.isEmpty()) {
                        result = Secret.DESDecrypt(result, key);
                        JSONObject rootJO = new JSONObject(result);
                        state = rootJO.getInt("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Object[] args1 = new Object[]{listener, state};
                handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_OPERATE_SCORE_WITH_DURATION, args1));
            }
        };
        executeRunnable(runnable);

    }

    /**
     * Queries the same isUserCheckedApi endpoint as checkUserSignin but parses it more strictly
     * and reports through RequestUserHasSignInListener.
     */
    public void requestHasUserSignIn(final String userKey, final String userSecret,
                                     final RequestUserHasSignInListener listener) {
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userKey", userKey);
            jsonObject.put("userSecret", userSecret);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        TL.d(TAG, "[requestUserAwardList]");
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                TL.d(TAG, "[requestHasUserSignIn] run");
                String listUrl = AWARD_BASE_URL + "./userpoint/isUserCheckedApi/";
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                try {
                    TL.d(TAG, "[requestHasUserSignIn] result:" + result);
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG, "[requestHasUserSignIn] result:" + result);
                // isChecked keeps its default of true unless the status is exactly STATE_SUCCESSED
                // and "isChecked" parses.
                int state = STATE_UNKNOW_ERROR;
                boolean isChecked = true;
                try {
                    if (!result.isEmpty()) {
                        JSONObject rootJO = new JSONObject(result);
                        // getInt, unlike optInt in checkUserSignin, throws on a missing "status",
                        // leaving state at STATE_UNKNOW_ERROR.
                        state = rootJO.getInt("status");
                        if (state == STATE_SUCCESSED) {
                            isChecked = rootJO.getBoolean("isChecked");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Object[] objs = new Object[]{listener, state, isChecked};
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_HAS_USER_SIGN_IN, objs));
            }
        });
    }

    /**
     * Callback types, one per request kind; each is invoked from handleMessage on the handler's
     * thread with the state and payload the runnable packed.
     */
    public static interface RequestUserAwardListListener {
        public void onRequestUserAwardList(int state, List<AwardEntity> list);
    }

    public static interface RequestUserScoreListener {
        public void onRequestUserScore(int state, ScoreRequestResultEntity score);
    }

    public static interface RequestLotteryDrawListener {
        public void onRequestLotteryDraw(int state, LotteryDrawResultEntity result);
    }

    public static interface RequestClaimAwardListener {
        public void onRequestClaimAward(int state);
    }

    /**
     * Receives the state and the isChecked flag; isChecked is true whenever no flag could be read
     * from the reply.
     */
    public interface CheckUserSigninListener {
        void onCheckUserSignin(int state, boolean isChecked);
    }

    public static interface RequestOperateScoreListener {
        public void onOperateScore(int state);
    }

    public static interface RequestUserScoreHistoricalRecordListener {
        public void onRequestUserScoreHistoricalRecord(int state, List<ScoreHistoryRecordEntity> result);
    }

    public static interface RequestUserHasSignInListener {
        public void onRequestUserHasSignIn(int state, boolean isChecked);
    }

    public static interface RequestAwardEventInfoListener {
        public void onRequestAwardEventInfo(int state, AwardEventEntity entity);
    }

    public static interface RequestAwardEventListListener {
        public void onRequestAwardEvent(int state, List<AwardEventEntity> entity);
    }

    public static interface RequestAwardEventRecommendListener {
        void onRequestAwardEventRecommend(int state, RecommendAwardEventEntity entity);
    }

    /**
     * The only callback without an int state: it gets the service's own "code" and "msg" strings,
     * both "" when the reply is empty or unparseable.
     */
    public static interface TakePhoneFlowListener {
        void onTakePhoneFlow(String code, String msg);
    }

    public static interface CashPrizeListener {
        void onCashPrize(int state, String msg);
    }


    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to other
     * threads, and the inner null check stops two threads that both passed the first check from
     * each creating one.
     */
    public static AwardManager getInstance() {
        if (instance == null) {
            synchronized (AwardManager.class) {
                if (instance == null)
                    instance = new AwardManager();
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to construct the singleton, which keeps a single
     * handler for all callbacks.
     */
    private AwardManager() {
    }

    /**
     * 查询积分
     *
     * @param userKey
     * @param userSecret
     * @param listener
     */
    public void requestUserScore(final String userKey, final String userSecret,
                                 final RequestUserScoreListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The body is formatted by hand; userKey and userSecret are placed between quotes
                // as given.
                String dataList = String.format(Locale.CHINA, "{\"userKey\":\"%s\",\"userSecret\":\"%s\"}", userKey, userSecret);
                Date date = new Date();
                String key = Secret.createKey(date);
                Map<String, String> params = AwardManager.this.buildParams(dataList, key, date);
                String url = AWARD_BASE_URL + "./userpoint/pointsApi/";
                String result = HttpHelper.requestByHttpPost(url, params);
                int state = STATE_UNKNOW_ERROR;
                // The score entity is always handed to the listener, never null; its fields stay
                // at whatever the entity defaults to when the reply is empty or fails to parse.
                ScoreRequestResultEntity score = new ScoreRequestResultEntity();
                try {
                    if (!result.isEmpty()) {
                        result = Secret.DESDecrypt(result, key);
                        TL.d(TAG, "[requestUserScore] result:" + result);
                        JSONObject rootJO = new JSONObject(result);
                        state = rootJO.getInt("status");
                        // The three score fields use optInt, so a missing one becomes 0, while
                        // "status" above must be present.
                        score.setTotalScore(rootJO.optInt("totalScore"));
                        score.setCurrentScore(rootJO.optInt("currentScore"));
                        score.setTodayScore(rootJO.optInt("todayScore"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Object[] objs = new Object[]{listener, state, score};
                handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_SCORE, objs));
            }
        };
        executeRunnable(runnable);
    }

    /**
     * Fetches one page of the point history; pageNo and pageSize are sent as quoted strings, for
     * example page 2 of 20 as "pageNo":"2","pageSize":"20".
     */
    public void requestUserScoreHistoricalRecord(final String userKey, final String userSecret,
                                                 final int pageNo, final int pageSize,
                                                 final RequestUserScoreHistoricalRecordListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String dataList = String.format(Locale.CHINA, "{\"userKey\":\"%s\",\"userSecret\":\"%s\",\"pageNo\":\"%s\",\"pageSize\":\"%s\"}", userKey, userSecret, pageNo, pageSize);
                Date date = new Date();
                String key = Secret.createKey(date);
                Map<String, String> params = AwardManager.this.buildParams(dataList, key, date);
                String url = AWARD_BASE_URL + "./userpoint/historyApi/";
                String result = HttpHelper.requestByHttpPost(url, params);
                int state = STATE_UNKNOW_ERROR;
                TL.d(TAG, "[requestUserScoreHistoricalRecord] result:" + result);
                // Stays null for an empty reply, a parse failure before the array, or an empty
                // array.
                ArrayList<ScoreHistoryRecordEntity> scoreList = null;
                try {
                    if (!result.isEmpty()) {
                        result = Secret.DESDecrypt(result, key);


                        TL.d(TAG, "[requestUserScoreHistoricalRecord] result:" + result);
                        JSONObject rootJO = new JSONObject(result);
                        // status is stored before the array is read, so a later failure still
                        // reports the server's status.
                        state = rootJO.getInt("status");
                        JSONArray arr = rootJO.getJSONArray("scoreHistoricalRecord");
                        if (arr != null && arr.length() > 0) {
                            // The list is created before the loop, so if element i lacks a field,
                            // the listener gets the i entries already added together with the
                            // status read above.
                            scoreList = new ArrayList<ScoreHistoryRecordEntity>();
                            for (int i = 0, size = arr.length(); i < size; i++) {
                                JSONObject tempJO = arr.getJSONObject(i);
                                ScoreHistoryRecordEntity score = new ScoreHistoryRecordEntity();
                                score.setScore(tempJO.getInt("score"));
                                score.setDescription(tempJO.getString("description"));
                                score.setTime(tempJO.getString("time"));
                                // The record's type is taken from the "event_name" field.
                                score.setType(tempJO.getString("event_name"));
                                scoreList.add(score);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Object[] objs = new Object[]{listener, state, scoreList};
                handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_SCORE_HISTORY_RECORD, objs));
            }
        };
        executeRunnable(runnable);
    }

    /**
     * 查询用户的获奖情况
     *
     * @param userKey
     * @param userSecret
     * @param listener
     */
    public void requestUserAwardList(final String userKey, final String userSecret,
                                     final RequestUserAwardListListener listener) {
        // Same caller-thread body and key preparation as checkUserSignin, with the reply decrypted
        // in the runnable using this key.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userKey", userKey);
            jsonObject.put("userSecret", userSecret);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        TL.d(TAG, "[requestUserAwardList]");
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                TL.d(TAG, "[requestUserAwardList] run");
                String listUrl = AWARD_BASE_URL + "./lottery/userPrizeApi/";
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                try {
                    TL.d(TAG, "[requestUserAwardList] result:" + result);
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG, "[requestUserAwardList] result:" + result);
                int state = STATE_UNKNOW_ERROR;
                // Reaches the listener as null unless the status is STATE_SUCCESSED and every
                // award item parses; parseAwardList returns nothing when any item throws.
                List<AwardEntity> data = null;
                if (StringUtil.isNotEmpty(result)) {
                    try {
                        JSONObject rootJO = new JSONObject(result);
                        state = rootJO.getInt("status");
                        if (state == STATE_SUCCESSED) {
                            data = parseAwardList(rootJO.getJSONArray("awardItems"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Object[] objs = new Object[]{listener, state, data};
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_USER_AWARD_LIST, objs));
            }
        });

    }

    /**
     * 兑取奖品/领取奖品
     *
     * @param userKey
     * @param userSecret
     * @param listener
     */
    public void requestClaimAward(String userKey, String userSecret, String awardId, String phoneNum,
                                  final RequestClaimAwardListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int state = STATE_SUCCESSED;
                Object[] objs = new Object[]{listener, state};
                handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_CLAIM_AWARD,
                        objs));
            }
        };
        executeRunnable(runnable);
    }

    /**
     * 抽奖操作
     *
     * @param userKey
     * @param userSecret
     * @param listener
     */
    public void requestLotteryDraw(String packageName, String eventId, String userKey, String userSecret,
                                   String birthKey, String lastConnectKey,
                                   final RequestLotteryDrawListener listener) {
        // The lottery body carries all six arguments; a null value passed to put leaves that key
        // out of the JSON object.
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("eventId", eventId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("birthKey", birthKey);
            jsonObject.put("lastConnectKey", lastConnectKey);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                String listUrl = AWARD_BASE_URL + "./lottery/lotteryApi/";
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                TL.d(TAG, "[requestLotteryDraw] result:" + result);
                try {
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG, "[requestLotteryDraw] result:" + result);
                int state = STATE_UNKNOW_ERROR;
                // Always non-null when delivered; only filled when the status is STATE_SUCCESSED.
                LotteryDrawResultEntity tempLotteryDrawResultEntity = new LotteryDrawResultEntity();
                try {
                    if (!result.isEmpty()) {
                        JSONObject rootJO = new JSONObject(result);
                        state = rootJO.getInt("status");
                        if (state == STATE_SUCCESSED) {
                            // "result" and "type" are required. If either is missing, the
                            // exception leaves the entity partly filled while state keeps the
                            // parsed status.
                            tempLotteryDrawResultEntity.setAward(rootJO
                                    .getBoolean("result"));
                            // 奖品类型
                            tempLotteryDrawResultEntity.setType(rootJO.getInt("type"));
                            // 奖品id
                            if (rootJO.has("awardId")) {
                                // awardId, code and securityCode are optional and are set only
                                // when the reply contains them.
                                tempLotteryDrawResultEntity.setAwardId(rootJO
                                        .getString("awardId"));
                            }
                            // 奖品兑奖码
                            if (rootJO.has("code")) {
                                tempLotteryDrawResultEntity.setCode(rootJO
                                        .getString("code"));
                            }
                            // 奖品安全码
                            if (rootJO.has("securityCode")) {
                                tempLotteryDrawResultEntity.setSecurityCode(rootJO
                                        .getString("securityCode"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Object[] objs = new Object[]{listener, state, tempLotteryDrawResultEntity};
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_LOTTERY_DRAW, objs));
            }
        });
    }

    /**
     * 请求活动详情信息
     *
     * @param eventId
     * @param listener
     */
    public void requestAwardEventInfo(String packageName, String eventId, final RequestAwardEventInfoListener listener) {
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("eventId", eventId);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                String listUrl = AWARD_BASE_URL + "./lottery/activityDetailApi/";
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                TL.d(TAG, "[requestAwardEventInfo] result:" + result);
                try {
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG, "[requestAwardEventInfo] result:" + result);
                int state = STATE_UNKNOW_ERROR;
                // Always delivered, even on failure; on success every listed field is required,
                // and a missing one stops filling at that point.
                AwardEventEntity awardEventEntity = new AwardEventEntity();
                try {
                    if (!result.isEmpty()) {
                        JSONObject rootJO = new JSONObject(result);
                        state = rootJO.getInt("status");
                        if (state == STATE_SUCCESSED) {
                            awardEventEntity.setId(rootJO.getString("id"));
                            awardEventEntity.setName(rootJO.getString("name"));
                            awardEventEntity.setPlaybillUrl(rootJO.getString("playbillUrl"));
                            awardEventEntity.setDescription(rootJO.getString("description"));
                            awardEventEntity.setRule(rootJO.getString("rule"));
                            awardEventEntity.setStartTime(rootJO.getString("startTime"));
                            awardEventEntity.setEndTime(rootJO.getString("endTime"));
                            awardEventEntity.setWebsite(rootJO.getString("website"));
                            awardEventEntity.setSpendScore(rootJO.getInt("spendScore"));
                            awardEventEntity.setLimit(rootJO.getInt("limit"));
                            awardEventEntity.setCardBgUrl(rootJO.getString("cardBgUrl"));
                            // getJSONArray throws when "awardItem" is absent. An empty array
                            // leaves the entity's award items unset rather than set to an empty
                            // array.
                            JSONArray ja = rootJO.getJSONArray("awardItem");
                            if (ja != null && ja.length() > 0) {
                                // The array is sized from the JSON length and filled by index, so
                                // item i of the reply becomes awardItems[i].
                                AwardEventEntity.AwardItem[] awardItems = new AwardEventEntity.AwardItem[ja.length()];
                                for (int i = 0, length = ja.length(); i < length; i++) {
                                    JSONObject tempJO = ja.getJSONObject(i);
                                    AwardEventEntity.AwardItem tempAwardItem = new AwardEventEntity.AwardItem();
                                    tempAwardItem.awardId = tempJO.getString("awardId");
                                    tempAwardItem.itemName = tempJO.getString("itemName");
                                    // The JSON keys "itemPicture" and "winPicture" map to the
                                    // itemUrl and winUrl fields.
                                    tempAwardItem.itemUrl = tempJO.getString("itemPicture");
                                    tempAwardItem.winUrl = tempJO.getString("winPicture");
                                    awardItems[i] = tempAwardItem;
                                }
                                awardEventEntity.setAwardItem(awardItems);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Object[] objs = new Object[]{listener, state, awardEventEntity};
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_AWARD_EVENT_INFO, objs));
            }
        });
    }

    /**
     * 请求H5活动列表
     *
     * @param listener
     */
    public void requestH5ActivityList(String packageName, final RequestAwardEventListListener listener) {
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Unlike the other requests, this one logs neither the raw nor the decrypted
                // reply.
                String listUrl = H5_ACTIVITY_BASE_URL;
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                try {
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int state = STATE_UNKNOW_ERROR;
                List<AwardEventEntity> data = null;
                try {
                    if (!result.isEmpty()) {
                        JSONObject rootJO = new JSONObject(result);
                        state = rootJO.getInt("status");
                        if (state == STATE_SUCCESSED) {
                            // Parsed with parseH5ActivityList, which reads different keys from
                            // parseEventList even though both fill AwardEventEntity.
                            data = parseH5ActivityList(rootJO.getJSONArray("eventList"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Object[] objs = new Object[]{listener, state, data};
                // Uses the same message id as requestAwardEventList, so both deliver through
                // onRequestAwardEvent.
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_AWARD_EVENT_LIST, objs));
            }
        });
    }

    /**
     * 请求活动列表
     *
     * @param listener
     */
    public void requestAwardEventList(String packageName, final RequestAwardEventListListener listener) {
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                String listUrl = AWARD_BASE_URL + "./lottery/activitiesAllApi/";
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                TL.d(TAG, "[requestAwardEventList] result:" + result);
                try {
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG, "[requestAwardEventList] result:" + result);
                int state = STATE_UNKNOW_ERROR;
                List<AwardEventEntity> data = null;
                try {
                    if (!result.isEmpty()) {
                        JSONObject rootJO = new JSONObject(result);
                        state = rootJO.getInt("status");
                        if (state == STATE_SUCCESSED) {
                            // parseEventList uses opt getters, so an item with missing fields
                            // still yields an entity with empty or zero values.
                            data = parseEventList(rootJO.getJSONArray("eventList"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Object[] objs = new Object[]{listener, state, data};
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_AWARD_EVENT_LIST, objs));
            }
        });
    }

    /**
     * Plain GET of a JSON text file with no encryption and no request body.
     */
    public void requestAwardEventRecommend(final String key, final RequestAwardEventRecommendListener
            listener) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                TL.d(TAG, "[requestAwardEventRecommend] run");
                String listUrl = "http://handle.recommend-host.example/model/testAward/award_recommend.txt";
                String result = HttpHelper.getHttpContent(listUrl);
                TL.d(TAG, "[requestAwardEventRecommend] result:" + result);
                RecommendAwardEventEntity entity = null;
                int state = STATE_UNKNOW_ERROR;
                // STATE_SUCCESSED is set only after parsing succeeds; an empty reply leaves
                // STATE_UNKNOW_ERROR with a null entity, and a parse failure gives
                // ERROR_JSON_PARSE.
                if (StringUtil.isNotEmpty(result)) {
                    try {
                        entity = parseRecommendAwardEventJson(result);
                        state = STATE_SUCCESSED;
                    } catch (JSONException e) {
                        state = ERROR_JSON_PARSE;
                        e.printStackTrace();
                    }
                }
                Object[] objs = new Object[]{listener, state, entity};
                handler.sendMessage(Message.obtain(handler,
                        MESSAGE_REQUEST_RECOMMEND_AWARD_EVENT, objs));

            }


        });
    }

    public void requestTakePhoneFlow(final String code, final String phoneNum, final TakePhoneFlowListener listener) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                TL.d(TAG, "[requstTakePhoneFlow] run");
                String formatUrl = "http://flow.voucher-portal.example/foss-portal/exchange/getFlow.ws?voucherId=%s&mobileNo=%s";
                // Both values are URL-encoded before being substituted, so a code such as "a b&c"
                // is sent as "a+b%26c".
                String url = String.format(formatUrl, encodeQueryValue(code), encodeQueryValue(phoneNum));
                String result = HttpHelper.getHttpContent(url);
                TL.d(TAG, "[requstTakePhoneFlow] result:" + result);
                // From here on, code names the reply's field and shadows the voucher code
                // argument, which is used only in the URL above.
                String code = "";
                String msg = "";
                if (StringUtil.isNotEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        code = jo.getString("code");
                        msg = jo.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Object[] objs = new Object[]{listener, code, msg};
                handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_AWARD_TAKE_PHONE_FLOW, objs));

            }
        });
    }

    /**
     * The phone number is sent under the JSON key "mobileNo".
     */
    public void requestCashPrize(final String userKey, final String userSecret, final String awardId, final String phoneNum, final CashPrizeListener listener) {
        String data = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userKey", userKey);
            jsonObject.put("userSecret", userSecret);
            jsonObject.put("awardId", awardId);
            jsonObject.put("mobileNo", phoneNum);

            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Date date = new Date();
        final String key = Secret.createKey(date);
        final Map<String, String> params = buildParams(data, key, date);
        TL.d(TAG, "[requestCashPrize]");
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                TL.d(TAG, "[requestCashPrize] run");
                String listUrl = AWARD_BASE_URL + "./lottery/cashPrizeApi/";
                String result = HttpHelper.requestByHttpPost(listUrl, params);
                try {
                    TL.d(TAG, "[requestCashPrize] result:" + result);
                    result = Secret.DESDecrypt(result, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TL.d(TAG, "[requestCashPrize] result:" + result);
                int state = STATE_UNKNOW_ERROR;
                String msg = "";
                // Both "status" and "description" are required; if either is missing the state
                // becomes ERROR_JSON_PARSE, even when status had been read.
                if (StringUtil.isNotEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        state = jo.getInt("status");
                        msg = jo.getString("description");
                    } catch (JSONException e) {
                        state = ERROR_JSON_PARSE;
                        e.printStackTrace();
                    }
                }
                Object[] objs = new Object[]{listener, state, msg};
                handler.sendMessage(Message.obtain(handler, MESSAGE_REQUEST_CASH_PRIZE_REPORT, objs));
            }
        });
    }


    /**
     * Runs on the handler's thread. msg.what picks the listener type, element 0 is always the
     * listener, and elements 1 and 2 follow the order each runnable used when it built the array.
     * Ids without a case are ignored.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_REQUEST_CLAIM_AWARD: {
                if (msg.obj != null) {
                    ((RequestClaimAwardListener) ((Object[]) msg.obj)[0])
                            .onRequestClaimAward((Integer) ((Object[]) msg.obj)[1]);
                }
                break;
            }
            case MESSAGE_REQUEST_LOTTERY_DRAW: {
                if (msg.obj != null) {
                    ((RequestLotteryDrawListener) ((Object[]) msg.obj)[0])
                            .onRequestLotteryDraw((Integer) ((Object[]) msg.obj)[1],
                                    (LotteryDrawResultEntity) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_USER_AWARD_LIST: {
                if (msg.obj != null) {
                    ((RequestUserAwardListListener) ((Object[]) msg.obj)[0])
                            .onRequestUserAwardList((Integer) ((Object[]) msg.obj)[1],
                                    (List<AwardEntity>) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_SCORE: {
                if (msg.obj != null) {
                    ((RequestUserScoreListener) ((Object[]) msg.obj)[0])
                            .onRequestUserScore((Integer) ((Object[]) msg.obj)[1],
                                    (ScoreRequestResultEntity) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_SCORE_HISTORY_RECORD: {
                if (msg.obj != null) {
                    ((RequestUserScoreHistoricalRecordListener) ((Object[]) msg.obj)[0])
                            .onRequestUserScoreHistoricalRecord((Integer) ((Object[]) msg.obj)[1],
                                    (List<ScoreHistoryRecordEntity>) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            // The two operate-score message ids are handled identically, so both variants of
            // requestOperateScore reach onOperateScore.
            case MESSAGE_REQUEST_COMMON_OPERATE_SCORE: {
                if (msg.obj != null) {
                    ((RequestOperateScoreListener) ((Object[]) msg.obj)[0])
                            .onOperateScore((Integer) ((Object[]) msg.obj)[1]);
                }
                break;
            }
            case MESSAGE_REQUEST_OPERATE_SCORE_WITH_DURATION: {
                if (msg.obj != null) {
                    ((RequestOperateScoreListener) ((Object[]) msg.obj)[0])
                            .onOperateScore((Integer) ((Object[]) msg.obj)[1]);
                }
                break;
            }
            case MESSAGE_REQUEST_HAS_USER_SIGN_IN: {
                if (msg.obj != null) {
                    ((RequestUserHasSignInListener) ((Object[]) msg.obj)[0])
                            .onRequestUserHasSignIn((Integer) ((Object[]) msg.obj)[1],
                                    (Boolean) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_AWARD_EVENT_LIST: {
                if (msg.obj != null) {
                    ((RequestAwardEventListListener) ((Object[]) msg.obj)[0])
                            .onRequestAwardEvent((Integer) ((Object[]) msg.obj)[1],
                                    (List<AwardEventEntity>) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_AWARD_EVENT_INFO: {
                if (msg.obj != null) {
                    ((RequestAwardEventInfoListener) ((Object[]) msg.obj)[0])
                            .onRequestAwardEventInfo((Integer) ((Object[]) msg.obj)[1],
                                    (AwardEventEntity) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_RECOMMEND_AWARD_EVENT: {
                if (msg.obj != null) {
                    ((RequestAwardEventRecommendListener) ((Object[]) msg.obj)[0])
                            .onRequestAwardEventRecommend((Integer) ((Object[]) msg.obj)[1],
                                    (RecommendAwardEventEntity) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_AWARD_TAKE_PHONE_FLOW: {
                if (msg.obj != null) {
                    ((TakePhoneFlowListener) ((Object[]) msg.obj)[0])
                            .onTakePhoneFlow((String) ((Object[]) msg.obj)[1],
                                    (String) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_REQUEST_CASH_PRIZE_REPORT: {
                if (msg.obj != null) {
                    ((CashPrizeListener) ((Object[]) msg.obj)[0])
                            .onCashPrize((Integer) ((Object[]) msg.obj)[1], (String) ((Object[]) msg.obj)[2]);
                }
                break;
            }
            case MESSAGE_CHECK_USER_SIGNIN: {
                if (msg.obj != null) {
                    ((CheckUserSigninListener) ((Object[]) msg.obj)[0])
                            .onCheckUserSignin((Integer) ((Object[]) msg.obj)[1],
                                    (Boolean) ((Object[]) msg.obj)[2]);
                }
                break;
            }
        }
    }

    /**
     * Static nested class, so it holds only the explicit AwardManager reference it is given and
     * forwards every message to that instance.
     */
    private static class ResponderHandler extends Handler {
        private final AwardManager mAwardManager;

        ResponderHandler(AwardManager awardManager) {
            mAwardManager = awardManager;
        }

        @Override
        public void handleMessage(Message msg) {
            mAwardManager.handleMessage(msg);
        }
    }

    /**
     * Every request goes through here, so the thread that does the network work is decided by
     * LoginManager's asynRunRunnable; results reach listeners only through the handler.
     */
    private void executeRunnable(Runnable runnable) {
        LoginManager.getInstance(null).asynRunRunnable(runnable);
    }

    /**
     * 解析获奖详细内容
     *
     * @param ja
     * @return
     * @throws JSONException
     */
    private List<AwardEntity> parseAwardList(JSONArray ja) throws JSONException {
        List<AwardEntity> list = new ArrayList<AwardEntity>();
        AwardEntity tempAwardEntity;
        JSONObject tempJO;
        for (int i = 0, length = ja.length(); i < length; i++) {
            tempAwardEntity = new AwardEntity();
            tempJO = ja.getJSONObject(i);
            tempAwardEntity.setName(tempJO.getString("name"));
            tempAwardEntity.setAwardId(tempJO.getString("awardId"));
            tempAwardEntity.setCashRule(tempJO.getString("cashRule"));
            tempAwardEntity.setStartTime(tempJO.getString("startTime"));
            tempAwardEntity.setEndTime(tempJO.getString("endTime"));
            tempAwardEntity.setIconUrl(tempJO.getString("iconUrl"));
            tempAwardEntity.setState(tempJO.getInt("state"));
            tempAwardEntity.setWebsite(tempJO.getString("website"));
            tempAwardEntity.setCode(tempJO.getString("code"));
            tempAwardEntity.setPictureUrl(tempJO.getString("pictureUrl"));
            // category is optional; when absent the entity keeps its default value.
            if (tempJO.has("category")) {
                tempAwardEntity.setCategory(tempJO.getInt("category"));
            }
            list.add(tempAwardEntity);
        }
        return list;
    }

    /**
     * 解析活动列表
     *
     * @param ja
     * @return
     * @throws JSONException
     */
    private List<AwardEventEntity> parseEventList(JSONArray ja) throws JSONException {
        List<AwardEventEntity> list = new ArrayList<AwardEventEntity>(5);
        AwardEventEntity tempAwardEventEntity;
        JSONObject tempJO;
        for (int i = 0, length = ja.length(); i < length; i++) {
            tempAwardEventEntity = new AwardEventEntity();
            tempJO = ja.getJSONObject(i);
            // The event's "category" is stored through setType.
            tempAwardEventEntity.setType(tempJO.optInt("category")); // 判断该活动属于哪一个类型
            tempAwardEventEntity.setId(tempJO.optString("id"));
            tempAwardEventEntity.setIconUrl(tempJO.optString("iconUrl"));
            // Here "postUrl" is stored as the playbill URL and "url" as the URL, whereas
            // parseH5ActivityList maps the same keys to icon URL and website.
            tempAwardEventEntity.setPlaybillUrl(tempJO.optString("postUrl"));// 活动广告图
            tempAwardEventEntity.setName(tempJO.optString("name"));
            tempAwardEventEntity.setBrief(tempJO.optString("brief"));// 副标题
            tempAwardEventEntity.setStartTime(tempJO.optString("startTime")); // 开始日期
            tempAwardEventEntity.setEndTime(tempJO.optString("endTime"));// 结束日期
            tempAwardEventEntity.setUrl(tempJO.optString("url"));
            list.add(tempAwardEventEntity);
            TL.d(TAG, "[requestAwardEventList] add data :" + tempAwardEventEntity.getName());
        }
        return list;
    }

    /**
     * Strict H5 counterpart of parseEventList: every field uses a get getter, so one incomplete
     * item makes the whole list fail.
     */
    private List<AwardEventEntity> parseH5ActivityList(JSONArray ja) throws JSONException {
        List<AwardEventEntity> list = new ArrayList<AwardEventEntity>();
        AwardEventEntity tempAwardEventEntity;
        JSONObject tempJO;
        for (int i = 0, length = ja.length(); i < length; i++) {
            tempAwardEventEntity = new AwardEventEntity();
            tempJO = ja.getJSONObject(i);
            tempAwardEventEntity.setId(tempJO.getString("id"));
            tempAwardEventEntity.setWebsite(tempJO.getString("url"));
            tempAwardEventEntity.setIconUrl(tempJO.getString("postUrl"));// 活动图
            tempAwardEventEntity.setName(tempJO.getString("name"));
            tempAwardEventEntity.setBrief(tempJO.getString("brief"));// 副标题
            tempAwardEventEntity.setStartTime(tempJO.getString("startTime"));
            tempAwardEventEntity.setEndTime(tempJO.getString("endTime"));
            Log.d("ddp", "添加活动 " + i);
            list.add(tempAwardEventEntity);
        }
        return list;
    }

    /**
     * Produces the two POST parameters: "data" is the body DES-encrypted with key, and "time" is
     * the date as epoch milliseconds, for example "1000" for a Date whose getTime() is 1000.
     * Callers derive key from this same date, so the two belong together.
     */
    private Map<String, String> buildParams(String data, String key, Date date) {
        // A null date is replaced with now, but then "time" no longer matches a key derived from
        // another date; every caller in this class passes non-null.
        if (date == null) {
            date = new Date();
        }
        // Capacity 3 leaves room for the two entries without resizing.
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("data", Secret.DESEncrypt(data, key));
        final long t = date.getTime();
        params.put("time", String.valueOf(t));
        return params;
    }

    /**
     * Form-encodes one query value; null stays null, and String.format then writes the text "null"
     * into the URL.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Every field is required; any missing key throws, and requestAwardEventRecommend turns that
     * into ERROR_JSON_PARSE.
     */
    private RecommendAwardEventEntity parseRecommendAwardEventJson(String s) throws JSONException {
        RecommendAwardEventEntity entity = new RecommendAwardEventEntity();
        JSONObject jo = new JSONObject(s);
        entity.setStart(jo.getBoolean("isStart"));
        entity.setId(jo.getString("id"));
        entity.setName(jo.getString("name"));
        entity.setPopupPicUrl(jo.getString("popupPicUrl"));
        entity.setUpdateTag(jo.getInt("updateTag"));
        return entity;
    }

}
