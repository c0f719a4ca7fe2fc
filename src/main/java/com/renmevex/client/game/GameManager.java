/*
 * Runs the client's content-server requests and hands each reply back on the main thread. A
 * singleton is created on the main thread; each public request method builds a parameter map
 * holding an "action" code and a JSON "dataList" string, then submits a task to a cached thread
 * pool. The task posts the map, parses the reply into entity objects plus a local state code,
 * packs the listener, the results and the state into an Object array, and sends it as a Message to
 * a Handler bound to the main looper. notifyListeners then unpacks that array by message code and
 * calls the listener, so each sender's array layout must match its case there. The first call to
 * getInstance must come from the main thread.
 */
package com.renmevex.client.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameManager {
    /**
     * Volatile so the double-checked locking in getInstance works: a thread that reads a non-null
     * value also sees the fully constructed manager, including its handler.
     */
    private static volatile GameManager instance;

    /**
     * Built in the constructor, which only runs on the main thread, so messages sent from pool
     * threads are handled, and listeners are called, on the main thread.
     */
    private Handler handler;

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so several requests
     * can run at once and their replies can reach listeners in any order.
     */
    private ExecutorService threadPool = getDefaultThreadPool();

    /**
     * Message codes used as Message.what; notifyListeners switches on them, so every code must be
     * distinct across this group and the group below.
     */
    private static final int MESSAGE_ALL_GAME_TYPE = 0;
    private static final int MESSAGE_GAME_LIST = 1;
    private static final int MESSAGE_GAME_INFO = 2;
    private static final int MESSAGE_RECOMMEND = 16;
    private static final int MESSAGE_RECOMMEND_GEME_LIST = 7;
    private static final int MESSAGE_GAME_INFO_ARRAY = 8;
    private static final int MESSAGE_HOT_KEY = 9;
    private static final int MESSAGE_SEARCH_GAME = 10;
    private static final int MESSAGE_WELCOME_IMAGE = 11;
    private static final int MESSAGE_FAQ_URL = 12;
    private static final int MESSAGE_RANKLIST_GAME_LIST = 15;

    /**
     * Codes for the requests whose dataList is built with JSONObject and whose server error codes
     * are mapped inline rather than through turnErrorCode.
     */
    private static final int MESSAGE_RECOMMEND_40 = 100;
    private static final int MESSAGE_CONNECTED_GAME_LIST_40 = 101;
    private static final int MESSAGE_MODULE_FUNCTION_SWITCH = 103;
    private static final int MESSAGE_BANNER = 102;

    /**
     * State 0 means success; every error state below is negative. The MESSAGE_RECOMMEND case in
     * notifyListeners tests only for state < 0.
     */
    public static final int SERVER_RESPONSE_SUCCESSED = 0;
    /**错误：sql执行错误 -1*/
    public static final int SERVER_RESPONSE_ERROR_SQL = -1;
    /**错误：数据库log记录错误 -2*/
    public static final int SERVER_RESPONSE_ERROR_LOG = -2;
    /**错误：Manufacturerkey验证失败（manufacturerkey错误） -3*/
    public static final int SERVER_RESPONSE_ERROR_VALIDATE_FAILURE = -3;
    /**错误：本地解析json错误 -4*/
    public static final int SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE = -4;
    /**错误：本地将数据库返回的json内容解析数字错误 -5*/
    public static final int SERVER_RESPONSE_ERROR_LOCAL_NUMBER_FORMAT = -5;

    /**错误：关键参数为空 -6*/
    public static final int SERVER_RESPONSE_ERROR_PARAM = -6;
    /**错误：没有相关数据 -7*/
    public static final int SERVER_RESPONSE_ERROR_NO_DATA = -7;
    /**错误：channel不可用或过期 -8*/
    public static final int SERVER_RESPONSE_ERROR_CHANNEL = -8;


    /**错误：本地数据解析错误 -16*/
    public static final int SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN = -16;
    /**未知错误 -17*/
    public static final int SERVER_RESPONSE_ERROR_UNKNOWN = -17;



    /**
     * The check is needed because the Handler created below binds to the looper of the calling
     * thread; created off the main thread, callbacks would never reach the main thread.
     */
    private GameManager() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("GameManager must create in main thread!");
        }
        // The handler keeps a reference back to this manager and forwards every message to
        // handleMessage.
        handler = new ResponderHandler(this);
    }

    /**
     * Called from the field initializer, so the pool exists before the constructor body runs.
     */
    private ExecutorService getDefaultThreadPool() {
        return Executors.newCachedThreadPool();
    }

    /**
     * Only the first call creates the instance and must run on the main thread; later calls from
     * any thread skip the lock once the field is set.
     */
    public static GameManager getInstance() {
        if (instance == null) {
            synchronized (GameManager.class) {
                if (instance == null) {
                    instance = new GameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Single entry point for messages from ResponderHandler; runs on the main thread.
     */
    private void handleMessage(Message message) {
        notifyListeners(message);
    }

    /**
     * Requests the list of game types with action "28". Nothing is sent when listener is null. The
     * result reaches onReceiveGameType as a list and a state.
     */
    public void requestGameType(final String uri,final String channelId, final String manufacturerKey, final Boolean isConnected, final OnRequestGameTypeListener listener) {
        if (listener != null) {
            final Map<String, String> params = new HashMap<String, String>(3);
            params.put("action", "28");

            // isConnected is joined into the text unquoted, so it becomes a JSON boolean. Example:
            // channelId "c1", manufacturerKey "m", isConnected true give
            // {"argChannelId":"c1","argDeviceTag":"1","argManufacturer":"m","argConnectionStatus":true}.
            // The device tag is always "1".
            String dataList = String.format(Locale.CHINA,  "{\"argChannelId\":\"%s\"," +
                    "\"argDeviceTag\":\"%s\"," +
                    "\"argManufacturer\":\"%s\"," +
                    "\"argConnectionStatus\":"+isConnected+"}", channelId , "1" , manufacturerKey);
            params.put("dataList", dataList);
            // The network call and the parsing run on a pool thread, so this method returns at
            // once and never blocks the caller.
            threadPool.submit(new Runnable() {

                @Override
                public void run() {
                    // The reply string is parsed as JSON below; a null or non-JSON reply ends in
                    // one of the catch blocks, never in a callback with state 0.
                    String result = HttpHelper.requestByHttpPost(uri, params);
                    TL.d("CalberioGameContent", "requestAllGameType:" + result);
                    // State starts as the local-unknown error and is only set to 0 once ListData
                    // has been parsed.
                    int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    List<GameTypeEntity> gameTypes = null;

                    try {
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        // A server errorCode of 0 means success; any other value is mapped by
                        // turnErrorCode, and gameTypes stays null.
                        if (errorCode == 0) {
                            String listDataString = rootJO.optString("ListData");
                            TL.d("CalberioGameContent", "requestAllGameType listDataString:" + listDataString);
                            // ListData is read as a string and parsed again as a JSON array of
                            // type objects.
                            gameTypes = parseGameTypeJson(listDataString);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else {
                            state = turnErrorCode(errorCode);
                        }
                    } catch (JSONException e) {
                        TL.d("CalberioGameContent", "requestAllGameType JSONException:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    } catch (Exception e) {
                        TL.d("CalberioGameContent", "requestAllGameType Exception:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    } finally {
                            // Layout [listener, list, state] must match the MESSAGE_ALL_GAME_TYPE
                            // case in notifyListeners.
                            Object[] data = new Object[3];
                            data[0] = listener;
                            data[1] = gameTypes;
                            data[2] = state;
                            handler.sendMessage(Message.obtain(handler, MESSAGE_ALL_GAME_TYPE, data));

                    }
                }
            });
        }
    }

    /**
     * Requests one page of games of one type with action "29". The listener receives the list, the
     * echoed type, the state and the total count. Nothing is sent when listener is null.
     */
    public void requestGameList(final String uri, final String channelId, final String type, final int index, final int count, final String manufacturerKey, final Boolean isConnected, final OnRequestGameListListener listener) {
        if (listener != null) {
            final Map<String, String> params = new HashMap<String, String>(3);
            params.put("action", "29");

            // %d renders index and count as quoted decimal strings, so index 20 and count 10 give
            // "argIndex":"20","argSize":"10"; isConnected is an unquoted boolean.
            String dataList = String.format(Locale.CHINA,  "{\"argChannelId\":\"%s\"," +
                    "\"argTypeId\":\"%s\"," +
                    "\"argIndex\":\"%d\"," +
                    "\"argSize\":\"%d\"," +
                    "\"argManufacturer\":\"%s\"," +
                    "\"argConnectionStatus\":"+isConnected+"," +
                    "\"argDeviceTag\":\"%s\"}", channelId, type, index, count, manufacturerKey,"1");
            params.put("dataList", dataList);
            threadPool.submit(new Runnable() {

                @Override
                public void run() {
                    String result = HttpHelper.requestByHttpPost(uri, params);
                    TL.d("CalberioGameContent", "requestGameList result:" + result);
                    int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    List<GameListEntity> gameList = null;
                    // Stays -1 when the server reports an error or parsing fails before
                    // parseTotalCount returns; a successful reply without "ds1" gives 0.
                    int totalCount = -1;

                    try {
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if (errorCode == 0) {
                            String listDataString = rootJO.optString("ListData");
                            TL.d("CalberioGameContent", "requestGameList listDataString:"
                                    + listDataString);
                            // ListData here is an object: parseGameListJson reads its "ds" array
                            // and parseTotalCount its "ds1" array.
                            gameList = parseGameListJson(listDataString);
                            // If the list parses but "ds1" is present and empty, this throws; the
                            // state then becomes -4 while gameList is already set and totalCount
                            // stays -1.
                            totalCount = parseTotalCount(listDataString);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else {
                            state = turnErrorCode(errorCode);
                        }
                    } catch (JSONException e) {
                        TL.d("CalberioGameContent", "requestGameList JSONException:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    } catch (Exception e) {
                        TL.d("CalberioGameContent", "requestGameList Exception:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    } finally {
                        // Layout [listener, list, state, type, total]; notifyListeners passes the
                        // type (index 3) before the state (index 2).
                        Object[] data = new Object[5];
                        data[0] = listener;
                        data[1] = gameList;
                        data[2] = state;
                        data[3] = type;
                        data[4] = totalCount;

                        handler.sendMessage(Message.obtain(handler, MESSAGE_GAME_LIST, data));
                    }
                }
            });
        }
    }


    /**
     * 请求欢迎图片
     * @param uri:服务器地址
     * @param startTime:使用时机
     * @param manufacturerkey：市场代号
     * @param listener
     */
    public void requestWelcomeImage(final String uri, final int startTime, final String manufacturerkey, final OnRequestWelcomeImageListener listener) {
        // Requests the welcome image with action "100". This method has no listener check and
        // submits the request in every case.
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "100");

        // startTime is formatted with %s, so 3 becomes "argTimes":"3".
        String dataList = String.format(Locale.CHINA,"{\"argTimes\":\"%s\"," +
                "\"argManufacturer\":\"%s\"}", startTime,manufacturerkey);
        params.put("dataList", dataList);
        TL.d("CalberioGameContent", "[requestWelcomeImage] dataList:"+dataList);
        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestWelcomeImage] result:" + result);
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                WelcomeImgEntity entity = null;

                try {
                    JSONObject rootJO = new JSONObject(result);
                    int errorCode = rootJO.getInt("errorCode");
                    if (errorCode == 0) {
                        String listDataString = rootJO.optString("ListData");
                        TL.d("CalberioGameContent", "requestWelcomeImage listDataString:"
                                + listDataString);
                        // ListData here is a single JSON object, not an array.
                        entity = parseWelcomeImgJson(listDataString);
                        state = SERVER_RESPONSE_SUCCESSED;
                    } else {
                        state = turnErrorCode(errorCode);
                    }
                } catch (JSONException e) {
                    TL.d("CalberioGameContent", "requestWelcomeImage JSONException:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                } catch (Exception e) {
                    TL.d("CalberioGameContent", "requestWelcomeImage Exception:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                } finally {
                    // Layout [listener, entity, state], matching the MESSAGE_WELCOME_IMAGE case.
                    Object[] data = new Object[3];
                    data[0] = listener;
                    data[1] = entity;
                    data[2] = state;

                    handler.sendMessage(Message.obtain(handler, MESSAGE_WELCOME_IMAGE, data));
                }
            }
        });
    }

    /**
     * 请求FAQ地址
     * @param uri 服务器地址
     * @param manufacturerkey 市场代号
     * @param listener
     */
    public void requestFaqUrl(final String uri, final String manufacturerkey,final String versionCode,final String versionName,final String language, final OnRequestFaqUrlListener listener) {
        // Requests the FAQ address with action "107", sending the version code, version name and
        // language along with the market key; the device tag is always "1".
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "107");

        String dataList = String.format(Locale.CHINA,"{\"argManufacturer\":\"%s\"," +
                "\"argVersionCode\":\"%s\", \"argVersionName\":\"%s\", \"argDeviceTag\":\"%s\",\"language\":\"%s\"}",
                manufacturerkey, versionCode, versionName, "1", language);
        params.put("dataList", dataList);
        TL.d("CalberioGameContent", "[requestFaqUrl] dataList:"+dataList);
        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestFaqUrl] result:" + result);
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                // Starts as a non-null string, so listeners receive a String, not null, even when
                // the request fails.
                String url = "";

                try {
                    JSONObject rootJO = new JSONObject(result);
                    int errorCode = rootJO.getInt("errorCode");
                    if (errorCode == 0) {
                        String listDataString = rootJO.optString("ListData");
                        TL.d("CalberioGameContent", "requestFaqUrl listDataString:"
                                + listDataString);
                        // ListData holds a JSON object encoded as a string, so it is parsed a
                        // second time.
                        JSONObject listDataJsonObj = new JSONObject(listDataString) ;

                        // optString returns an empty string for a missing key, so a reply without
                        // "faqURL" still ends with state 0.
                        url = listDataJsonObj.optString("faqURL");
                        state = SERVER_RESPONSE_SUCCESSED;
                    } else {
                        state = turnErrorCode(errorCode);
                    }
                } catch (JSONException e) {
                    TL.d("CalberioGameContent", "requestFaqUrl JSONException:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                } catch (Exception e) {
                    TL.d("CalberioGameContent", "requestFaqUrl Exception:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                } finally {
                    // Layout [listener, url, state], matching the MESSAGE_FAQ_URL case.
                    Object[] data = new Object[3];
                    data[0] = listener;
                    data[1] = url;
                    data[2] = state;

                    handler.sendMessage(Message.obtain(handler, MESSAGE_FAQ_URL, data));
                }
            }
        });
    }


    /**
     * 请求单个游戏信息
     * @param uri
     * @param channelId
     * @param packageName
     * @param listener
     */
    public void requestGameInfo(final String uri,final String channelId,final String packageName,final String manufacturerkey,final Boolean Connection, final OnRequestGameInfoListener listener){
        // Requests details of one game by package name with action "24"; Connection is joined
        // unquoted as a JSON boolean.
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "24");

        String dataList = String.format(Locale.CHINA,"{\"argGamePackageName\":\"%s\"," +
                "\"argChannelId\":\"%s\","+
                "\"argManufacturer\":\"%s\"," +
                "\"argConnectionStatus\":"+Connection+"," +
                "\"argDeviceTag\":\"%s\"}",packageName, channelId,manufacturerkey,"1");
        params.put("dataList", dataList);
        TL.d("CalberioGameContent", "[requestGameInfo] dataList:"+dataList);
        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestGameInfo] result:" + result);
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                GameInfoEntity gameInfo = null;

                try {
                    JSONObject rootJO = new JSONObject(result);
                    int errorCode = rootJO.getInt("errorCode");
                    if (errorCode == 0) {
                        String listDataString = rootJO.optString("ListData");
                        TL.d("CalberioGameContent", "requestGameInfo listDataString:"
                                + listDataString);
                        // parseGameInfoJson uses only the first array element; an empty array
                        // gives a null object, compositeGameInfoEntity then throws a
                        // NullPointerException, and the generic catch sets state -16.
                        gameInfo = parseGameInfoJson(listDataString);
                        state = SERVER_RESPONSE_SUCCESSED;
                    } else {
                        state = turnErrorCode(errorCode);
                    }
                } catch (JSONException e) {
                    TL.d("CalberioGameContent", "requestGameInfo JSONException:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                } catch (Exception e) {
                    TL.d("CalberioGameContent", "requestGameInfo Exception:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                } finally {
                    // Layout [listener, entity, state], matching the MESSAGE_GAME_INFO case.
                    Object[] data = new Object[3];
                    data[0] = listener;
                    data[1] = gameInfo;
                    data[2] = state;

                    handler.sendMessage(Message.obtain(handler, MESSAGE_GAME_INFO, data));
                }
            }
        });

    }

    public void requestRanklistGameList(final String uri, final String channelId, final String type, final int index, final int count, final String manufacturerkey, final Boolean isConnected, final OnRequestRanklistListener listener){
        // Requests one page of a ranking list with action "20", with index and count as quoted
        // decimal strings; no listener check guards this method.
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "20");

        String dataList = String.format(Locale.CHINA,  "{\"argIndex\":\"%d\"," +
                "\"argSize\":\"%d\"," +
                "\"argChannelId\":\"%s\"," +
                "\"argRankingTypeId\":\"%s\"," +
                "\"argManufacturer\":\"%s\"," +
                "\"argConnectionStatus\":"+isConnected+"," +
                "\"argDeviceTag\":\"%s\"}", index, count, channelId, type, manufacturerkey,"1");
        params.put("dataList", dataList);
        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestRanklistGameList] result:" + result);
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                List<GameListEntity> gamelist = null;
                // Stays -1 for an error reply and for the empty-list case below.
                int totalCount = -1;

                try {
                    JSONObject rootJO = new JSONObject(result);
                    int errorCode = rootJO.getInt("errorCode");
                    if (errorCode == 0) {
                        String listDataString = rootJO.optString("ListData");
                        TL.d("CalberioGameContent", "requestRanklistGameList listDataString:"
                                + listDataString);

                        // A ListData of exactly "[]" becomes an empty list with state 0 and total
                        // -1; any other text is parsed as an object with "ds" and, if present,
                        // "ds1".
                        if ((listDataString.compareTo("[]") == 0)) {
                            gamelist = new ArrayList<GameListEntity>();
                        } else {
                            gamelist = parseGameListJson(listDataString);
                            totalCount = parseTotalCount(listDataString);
                        }
                        state = SERVER_RESPONSE_SUCCESSED;
                    } else {
                        state = turnErrorCode(errorCode);
                    }
                } catch (JSONException e) {
                    TL.d("CalberioGameContent", "requestRanklistGameList JSONException:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                } catch (Exception e) {
                    TL.d("CalberioGameContent", "requestRanklistGameList Exception:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                } finally {
                    // Layout [listener, type, list, state, total] differs from requestGameList;
                    // the MESSAGE_RANKLIST_GAME_LIST case reads it in this order.
                    Object[] data = new Object[5];
                    data[0] = listener;
                    data[1] = type;
                    data[2] = gamelist;
                    data[3] = state;
                    data[4] = totalCount;


                    handler.sendMessage(Message.obtain(handler, MESSAGE_RANKLIST_GAME_LIST, data));
                }
            }
        });
    }


    /**
     * Requests the recommend page with action "19". The listener is called twice: once at once on
     * the calling thread, then with the parsed page on the main thread. Nothing happens when
     * listener is null.
     */
    public void requestRecommend(final String uri,final String channelId, final String manufacturerkey,final Boolean isConnected, final OnRequestRecommendPageListener listener) {
        if (listener != null) {
            TL.d("CalberioGameContent", "[requestRecommend] channelId:" + channelId + ", manufacturerkey:" + manufacturerkey);
            final Map<String, String> params = new HashMap<String, String>(3);
            params.put("action", "19");
            String dataList = String.format(Locale.CHINA,  "{\"argChannelId\":\"%s\"," +
                    "\"argDeviceTag\":\"%s\"," +
                    "\"argManufacturer\":\"%s\"," +
                    "\"argConnectionStatus\":"+isConnected+"}", channelId,"1", manufacturerkey);
            params.put("dataList", dataList);
            TL.d("CalberioGameContent", dataList);

            // This first call carries null data and state 0 and happens on the caller's thread
            // before the request is submitted, so it reaches the listener before the real result.
            listener.onReceiveRecommendPage(null, null, null, 0);

            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    String result = HttpHelper.requestByHttpPost(uri, params);
                    TL.d("CalberioGameContent", "recommend:" + result);
                    int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;

                    // The array is created before parsing so data[1] is filled only on success and
                    // stays null otherwise.
                    Object[] data = new Object[3];
                    data[0] = listener;

                    try {
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if (errorCode == 0) {
                            String listDataString = rootJO.optString("ListData");
                            TL.d("CalberioGameContent", "recommend listDataString:" + listDataString);
                            // parseReommend returns null for an empty array; notifyListeners then
                            // passes a null position list and empty maps with state 1.
                            data[1] = parseReommend(listDataString);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else {
                            state = turnErrorCode(errorCode);
                        }
                    } catch (JSONException e) {
                        TL.e("CalberioGameContent", "requestRecommend error JSONException" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    } catch (Exception e) {
                        TL.e("CalberioGameContent", "requestRecommend error Exception" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    } finally {
                        // State is stored last, inside finally, so it reflects whichever branch
                        // ran.
                        data[2] = state;

                        handler.sendMessage(Message.obtain(handler, MESSAGE_RECOMMEND, data));
                    }
                }
            });

        }
    }


    /**
     * Requests the games of one recommend slot, identified by pid, with action "4"; the type id is
     * always "2".
     */
    public void requestRecommendGameList(final String uri,final String channelId, final String pid,final String Manufacturerkey,final Boolean Connection, final OnRequestRecommendGameListListener listener){
        if (listener != null) {
            final Map<String, String> params = new HashMap<String, String>(3);
            params.put("action", "4");

            // Unlike the other requests, Connection is quoted here, so true becomes
            // "argConnectionStatus":"true", a JSON string.
            String dataList = String.format(Locale.CHINA,  "{\"argTypeId\":\"%s\"," +
                    "\"pid\":\"%s\"," +
                    "\"argChannelId\":\"%s\"," +
                    "\"argManufacturer\":\"%s\"," +
                    "\"argConnectionStatus\":\""+Connection+"\",\"argDeviceTag\":\"%s\"}", "2", pid, channelId, Manufacturerkey,"1");
            params.put("dataList", dataList);
            threadPool.submit(new Runnable() {

                @Override
                public void run() {
                    String result = HttpHelper.requestByHttpPost(uri, params);
                    TL.d("CalberioGameContent", "requestRecommendGameList:" + result);
                    int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    List<GameListEntity> gamelist = null;

                    try {
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if (errorCode == 0) {
                            String listDataString = rootJO.optString("ListData");
                            TL.d("CalberioGameContent", "requestRecommendGameList listDataString:"
                                    + listDataString);
                            // ListData here is a plain array of game objects, not an object
                            // holding "ds".
                            gamelist = parseRecommendGameListJson(listDataString);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else {
                            state = turnErrorCode(errorCode);
                        }
                    } catch (JSONException e) {
                        TL.d("CalberioGameContent", "requestRecommendGameList JSONException:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    } catch (Exception e) {
                        TL.d("CalberioGameContent", "requestRecommendGameList Exception:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    } finally {
                        Object[] data = new Object[4];
                        data[0] = listener;
                        // pid is echoed back so a listener serving several slots can tell which
                        // slot the list belongs to.
                        data[1] = pid;//keyId
                        data[2] = gamelist;
                        data[3] = state;

                        handler.sendMessage(Message.obtain(handler, MESSAGE_RECOMMEND_GEME_LIST, data));
                    }
                }
            });
        }
    }

    /**
     * Requests details for several packages at once with action "27". Returns at once, with no
     * callback, when the list is null or empty; a listener is not required for the request to be
     * sent.
     */
    public void requestGameInfo(final String uri, final String userKey, final List<String> packageNames, final String manufacturerkey, final Boolean isConnected, final String channelId, final OnRequestGameInfoListListener listener) {
        if (packageNames == null || packageNames.size() == 0){
            return;
        }

        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "27");

        StringBuilder sb = new StringBuilder();
        sb.append('[');

        // Builds a JSON array by hand, adding a comma after every item but the last: packages "a"
        // and "b" give [{"argGamePackageName":"a"},{"argGamePackageName":"b"}].
        for (int i = 0, length = packageNames.size(); i < length; i++) {
            sb.append("{\"argGamePackageName\":");
            sb.append("\"" + packageNames.get(i) + "\"}");
            if (i != length - 1) {
                sb.append(',');
            }
        }
        sb.append(']');

        TL.d("CalberioGameContent", sb.toString());
        // The array text is put in unquoted so argPackgeList is a real JSON array; argLajoinType
        // is always 1.
        String dataList = String.format(Locale.CHINA,  "{\"argChannelId\":\"%s\"," +
                "\"argLajoinType\":1," +
                "\"argPackgeList\":%s," +
                "\"argManufacturer\":\"%s\"," +
                "\"argConnectionStatus\":"+isConnected+"}", channelId, sb.toString(), manufacturerkey);
        params.put("dataList", dataList);
        TL.d("CalberioGameContent", dataList);
        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "requestGameInfo result:" + result);
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                List<GameInfoEntity> gameInfoList = null;
                String originListData = null;

                try {
                    // A reply of exactly "[]" counts as success with an empty list; originListData
                    // then stays null.
                    if ("[]".equals(result)) {//返回空数组时结果为空列表
                         gameInfoList = new ArrayList<GameInfoEntity>();
                        state = SERVER_RESPONSE_SUCCESSED;
                    } else {
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if (errorCode == 0) {
                            String listDataString = rootJO.optString("ListData");
                            TL.d("CalberioGameContent", "requestGameInfo listDataString:" + listDataString);
                            gameInfoList = parseGameInfoJsonArray(listDataString);
                            // The raw ListData is delivered as well, so the listener can keep or
                            // reparse it.
                            originListData = listDataString;
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else {
                            state = turnErrorCode(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    TL.d("CalberioGameContent", "requestGameInfo JSONException:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                } catch (Exception e) {
                    TL.d("CalberioGameContent", "requestGameInfo Exception:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                } finally {
                    // Layout [listener, userKey, list, state, raw ListData]; notifyListeners
                    // passes the key and the raw text before the list.
                    Object[] data = new Object[5];
                    data[0] = listener;
                    data[1] = userKey;//用此key匹配listener
                    data[2] = gameInfoList;
                    data[3] = state;
                    data[4] = originListData;


                    TL.d("CalberioGameContent", "requestGameInfo state:"+state);

                    handler.sendMessage(Message.obtain(handler, MESSAGE_GAME_INFO_ARRAY, data));
                }
            }
        });
    }

	/**
	 * Requests the search hot-key list with action "25"; nothing is sent when listener is null.
	 */
	public void requestHotKey(final String uri, final String channelId,final String manufacturerkey,final Boolean Connection, final OnRequestHotKeyListener listener){
        if (listener != null) {
            final Map<String, String> params = new HashMap<String, String>(3);
            params.put("action", "25");

            String dataList = String.format(Locale.CHINA,  "{\"argChannelId\":\"%s\"," +
                    "\"argManufacturer\":\"%s\"," +
                    "\"argConnectionStatus\":"+Connection+"," +
                    "\"argDeviceTag\":\"%s\"}", channelId, manufacturerkey,"1");
            params.put("dataList", dataList);
            threadPool.submit(new Runnable() {

                @Override
                public void run() {
                    String result = HttpHelper.requestByHttpPost(uri, params);
                    TL.d("CalberioGameContent", "requestHotKey result:" + result);
                    int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    List<HotKeyEntity> hotKeyList = null;

                    try {
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if (errorCode == 0) {
                            String listDataString = rootJO.optString("ListData");
                            TL.d("CalberioGameContent", "requestHotKey listDataString:"
                                    + listDataString);
                            // Each hot key keeps only its name and order, both as strings.
                            hotKeyList = parseHotKeyJson(listDataString);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else {
                            state = turnErrorCode(errorCode);
                        }
                    } catch (JSONException e) {
                        TL.d("CalberioGameContent", "requestHotKey JSONException:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    } catch (Exception e) {
                        TL.d("CalberioGameContent", "requestHotKey Exception:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    } finally {
                        // Layout [listener, list, state], matching the MESSAGE_HOT_KEY case.
                        Object[] data = new Object[3];
                        data[0] = listener;
                        data[1] = hotKeyList;
                        data[2] = state;

                        handler.sendMessage(Message.obtain(handler, MESSAGE_HOT_KEY, data));
                    }
                }
            });
        }
    }
	
	/**
	 * Searches games by key with action "26", with index and count as quoted decimal strings; no
	 * listener check guards this method.
	 */
	public void requestSearchGameList(final String uri, final String channelId, final String key, final int index, final int count, final String manufacturerkey,final Boolean Connection, final OnRequestSearchGameListener listener){
    	// Taken on the calling thread before the request is submitted and echoed back, so a
    	// listener can tell apart replies to searches started at different times.
    	final long time = System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "26");

        String dataList = String.format(Locale.CHINA,  "{\"argKey\":\"%s\"," +
                "\"argIndex\":\"%d\"," +
                "\"argSize\":\"%d\"," +
                "\"argChannelId\":\"%s\"," +
                "\"argManufacturer\":\"%s\"," +
                "\"argConnectionStatus\":"+Connection+"," +
                "\"argDeviceTag\":\"%s\"}", key, index, count, channelId, manufacturerkey,"1");
        params.put("dataList", dataList);
        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "requestSearchGameList:" + result);
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                List<GameListEntity> gamelist = null;

                try {
                    JSONObject rootJO = new JSONObject(result);
                    int errorCode = rootJO.getInt("errorCode");
                    if (errorCode == 0) {
                        String listDataString = rootJO.optString("ListData");
                        TL.d("CalberioGameContent", "requestSearchGameList listDataString:"
                                + listDataString);
                        // Search replies use the same object-with-"ds" shape as game lists, but no
                        // total count is read.
                        gamelist = parseGameListJson(listDataString);
                        state = SERVER_RESPONSE_SUCCESSED;
                    } else {
                        state = turnErrorCode(errorCode);
                    }
                } catch (JSONException e) {
                    TL.d("CalberioGameContent", "requestSearchGameList JSONException:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                } catch (Exception e) {
                    TL.d("CalberioGameContent", "requestSearchGameList Exception:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                } finally {
                    // Layout [listener, key, list, state, time]; time is boxed to Long, which the
                    // MESSAGE_SEARCH_GAME case casts back.
                    Object[] data = new Object[5];
                    data[0] = listener;
                    data[1] = key;
                    data[2] = gamelist;
                    data[3] = state;
                    data[4] = time;

                    handler.sendMessage(Message.obtain(handler, MESSAGE_SEARCH_GAME, data));
                    Log.i("searchGameList", time+"");
                }
            }
        });
    }

    /**
     * Passed back as the fourth listener argument by both "40" requests, whatever count the caller
     * asked for.
     */
    private static final int RECOMMEND40_MAX_COUNT = 30;
    /**
     * 获取推荐页的游戏列表
     *
     * 根据市场识别号、渠道ID、开始角标以及数量，获得推荐页推荐的游戏
     *
     * @param uri 服务器地址
     * @param channelId APP的渠道id
     * @param manufacturerkey 市场识别号
     * @param index 推荐页开始的角标
     * @param count 一页显示数量
     * @param listener OnRequestRecommendListener40
     *
     */
    public void requestRecommend40(final String uri, final String channelId,
            final String manufacturerkey, final int index, final int count, final OnRequestRecommendListener40 listener) {
        // Requests a recommend page with action "104". Here dataList is built with JSONObject, so
        // index and count are sent as JSON numbers, not quoted strings.
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "104");

        JSONObject dataListJO = new JSONObject();
        try {
            dataListJO.put("argChannelId", channelId);
            dataListJO.put("argManufacturer", manufacturerkey);
            dataListJO.put("argStartIndex", index);
            dataListJO.put("argCount", count);

            params.put("dataList", dataListJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestRecommend40] result:" + result);
                // -16 equals SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN; it is kept when the reply is
                // null or empty and parsing is skipped.
                int state = -16;
                List<GameInfoEntity> gameList = null;
                Object[] data = new Object[5];
                String listDataS=null;
                // Null and empty replies skip parsing entirely, so the listener still gets a
                // message, with state -16 and a null list.
                if(result != null && !"".equals(result)){
                    try{
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if(errorCode == 0){
                            listDataS = rootJO.optString("ListData");
                            gameList= parseRecommend40JSON(listDataS);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else if(-1 == errorCode){
                            state = SERVER_RESPONSE_ERROR_PARAM;
                        } else if(-2 == errorCode) {
                            state = SERVER_RESPONSE_ERROR_NO_DATA;
                        } else if(-1001 == errorCode){
                            state = SERVER_RESPONSE_ERROR_CHANNEL;
                        } else {
                            state = SERVER_RESPONSE_ERROR_UNKNOWN;
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    }
                }

                // The array is filled and sent after the if block, so every path through the code
                // above ends in one message.
                data[0] = listener;
                data[1] = gameList;
                data[2] = state;
                data[3] = RECOMMEND40_MAX_COUNT;
                // Raw ListData goes in the last slot; the MESSAGE_RECOMMEND_40 case passes it as
                // the first listener argument.
                data[4] = listDataS;

                handler.sendMessage(Message.obtain(handler, MESSAGE_RECOMMEND_40, data));
            }
        });
    }

    /**
     * 获取已连接列表数据
     *
     * @param uri 服务器地址
     * @param channelId APP的渠道id
     * @param manufacturerkey 市场识别号
     * @param index 推荐页开始的角标
     * @param count 一页显示数量
     * @param listener OnRequestConnectedGameListListener40
     *
     */
    public void requestConnectedGameList40(final String uri, final String channelId,
            final String manufacturerkey, final int index, final int count,
            final OnRequestConnectedGameListListener40 listener) {
        // Requests the connected-games page with action "105"; building, error mapping and reply
        // layout are the same as in requestRecommend40.
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "105");

        JSONObject dataListJO = new JSONObject();
        try {
            dataListJO.put("argChannelId", channelId);
            dataListJO.put("argManufacturer", manufacturerkey);
            dataListJO.put("argStartIndex", index);
            dataListJO.put("argCount", count);

            params.put("dataList", dataListJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestConnectedGameList40] result:" + result);
                int state = -16;
                List<GameInfoEntity> gameList = null;
                Object[] data = new Object[5];
                String listDataS=null;
                if(result != null && !"".equals(result)){
                    try{
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if(errorCode == 0){
                            listDataS = rootJO.optString("ListData");
                            // Items are read by parseConnectedGameList40JSON, which takes icon and
                            // score fields rather than recommend image fields.
                            gameList= parseConnectedGameList40JSON(listDataS);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else if(-1 == errorCode){
                            state = SERVER_RESPONSE_ERROR_PARAM;
                        } else if(-2 == errorCode) {
                            state = SERVER_RESPONSE_ERROR_NO_DATA;
                        } else if(-1001 == errorCode){
                            state = SERVER_RESPONSE_ERROR_CHANNEL;
                        } else {
                            state = SERVER_RESPONSE_ERROR_UNKNOWN;
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    }
                }

                data[0] = listener;
                data[1] = gameList;
                data[2] = state;
                data[3] = RECOMMEND40_MAX_COUNT;
                data[4] = listDataS;

                handler.sendMessage(Message.obtain(handler, MESSAGE_CONNECTED_GAME_LIST_40, data));
            }
        });
    }

    /**
     * 功能开关
     *
     * 根据参数 【argManufacturer】来控制功能的开关
     *
     * @param uri 服务器地址
     * @param manufacturerkey 市场识别号
     * @param listener OnSwitchFunctionListener
     *
     */
    public void requestSwitchFunction(final String uri, final String manufacturerkey,
            final OnSwitchFunctionListener listener) {
        // Requests module on/off switches for a market key with action "101".
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "101");

        JSONObject dataListJO = new JSONObject();
        try {
            dataListJO.put("argManufacturer", manufacturerkey);

            params.put("dataList", dataListJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestSwitchFunction] result:" + result);
                int state = -16;
                List<ModuleFunctionEntity> moduleFunctionSwitchData = null;
                Object[] data = new Object[3];
                if (result != null && !"".equals(result)) {
                    try {
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if (errorCode == 0) {
                            // Here ListData must itself be a JSON array in the reply, not a
                            // string; a missing or non-array value throws and gives state -4.
                            moduleFunctionSwitchData = parseSwitchFunctionJSON(rootJO.getJSONArray("ListData"));
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else if (-1 == errorCode) {
                            state = SERVER_RESPONSE_ERROR_PARAM;
                        } else if (-2 == errorCode) {
                            state = SERVER_RESPONSE_ERROR_NO_DATA;
                        } else if (-1001 == errorCode) {
                            state = SERVER_RESPONSE_ERROR_CHANNEL;
                        } else {
                            state = SERVER_RESPONSE_ERROR_UNKNOWN;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    }
                }

                // Layout [listener, list, state], matching the MESSAGE_MODULE_FUNCTION_SWITCH
                // case.
                data[0] = listener;
                data[1] = moduleFunctionSwitchData;
                data[2] = state;

                handler.sendMessage(Message.obtain(handler, MESSAGE_MODULE_FUNCTION_SWITCH, data));
            }
        });
    }

    /**
     * 获取Banner显示列表
     *
     * 根据市场识别号和渠道ID获得banner显示数据
     *
     * @param uri 服务器地址
     * @param channelId APP的渠道id
     * @param manufacturerkey 市场识别号
     * @param versionCode apk的版本号
     * @param versionName  apk的版本名
     * @param listener OnRequestBannerListener
     *
     */
    public void requestBanner(final String uri, final String channelId,
            final String manufacturerkey, final String versionCode,
            final String versionName, final OnRequestBannerListener listener) {
        // Requests the banner list with action "102", sending channel, market key and version;
        // error mapping is the same as in requestRecommend40.
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "102");

        JSONObject dataListJO = new JSONObject();
        try {
            dataListJO.put("argChannelId", channelId);
            dataListJO.put("argManufacturer", manufacturerkey);
            dataListJO.put("argVersionName", versionName);
            dataListJO.put("argVersionCode", versionCode);

            params.put("dataList", dataListJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.requestByHttpPost(uri, params);
                TL.d("CalberioGameContent", "[requestBanner] result:" + result);
                int state = -16;
                List<BannerEntity> bannerData = null;
                // Four slots: listener, banners, state and raw ListData, which the MESSAGE_BANNER
                // case passes first.
                Object[] data = new Object[4];
                String listDataS=null;
                if(result != null && !"".equals(result)){
                    try{
                        JSONObject rootJO = new JSONObject(result);
                        int errorCode = rootJO.getInt("errorCode");
                        if(errorCode == 0){
                            listDataS = rootJO.optString("ListData");
                            bannerData= parseBannerJson(listDataS);
                            state = SERVER_RESPONSE_SUCCESSED;
                        } else if(-1 == errorCode){
                            state = SERVER_RESPONSE_ERROR_PARAM;
                        } else if(-2 == errorCode) {
                            state = SERVER_RESPONSE_ERROR_NO_DATA;
                        } else if(-1001 == errorCode){
                            state = SERVER_RESPONSE_ERROR_CHANNEL;
                        } else {
                            state = SERVER_RESPONSE_ERROR_UNKNOWN;
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    }
                }

                data[0] = listener;
                data[1] = bannerData;
                data[2] = state;
                data[3] = listDataS;

                handler.sendMessage(Message.obtain(handler, MESSAGE_BANNER, data));
            }
        });
    }

    /**
     * Maps server error codes to local states: -101 gives -1, -102 gives -2, -103 gives -3, and
     * any other code, for example -7, gives -17.
     */
    private int turnErrorCode(int serverErrorCode) {
        int state = SERVER_RESPONSE_ERROR_UNKNOWN;
        switch (serverErrorCode) {
            case -101:
                state = SERVER_RESPONSE_ERROR_SQL;
                break;
            case -102:
                state = SERVER_RESPONSE_ERROR_LOG;
                break;
            case -103:
                state = SERVER_RESPONSE_ERROR_VALIDATE_FAILURE;
                break;
            default:
                state = SERVER_RESPONSE_ERROR_UNKNOWN;
                break;
        }
        return state;
    }

    /**
     * Parses a JSON array of objects; a missing "keyName" or "order" becomes an empty string, but
     * a non-object element throws and fails the whole list.
     */
    private List<HotKeyEntity> parseHotKeyJson(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        int length = ja.length();
        List<HotKeyEntity> hotKeyList = new ArrayList<HotKeyEntity>(length);
        for (int i = 0; i < length; i++) {
            HotKeyEntity tempHotKeyEntity = new HotKeyEntity();
            JSONObject tempJO = ja.getJSONObject(i);
            tempHotKeyEntity.setKeyName(tempJO.optString("keyName"));
            tempHotKeyEntity.setOrder(tempJO.optString("order"));
            hotKeyList.add(tempHotKeyEntity);
        }
        return hotKeyList;
    }

    /**
     * 解析 获取已连接列表数据 接口中 返回的ListData
     *
     * @param s ListData
     * @return 游戏列表 GameInfoEntity
     */
    public List<GameInfoEntity> parseConnectedGameList40JSON(String s) throws JSONException {
        // showOrder is read with getInt, so an item without it throws JSONException and the whole
        // list fails; the other fields fall back to defaults.
        JSONArray ja = new JSONArray(s);
        // Ten is only the starting capacity; the list grows to fit every item.
        List<GameInfoEntity> gameInfoList = new ArrayList<GameInfoEntity>(10);

        JSONObject jo;
        GameInfoEntity gameInfo;
        
        for(int i=0,length=ja.length();i<length;i++) {
            jo = ja.getJSONObject(i);
            gameInfo = new GameInfoEntity();
            
            //解析游戏图标
            gameInfo.setIconUrl(jo.optString("iconUrl"));
            //解析游戏下载地址
            gameInfo.setApkUrl(jo.optString("apkUrl"));
            //解析显示次序
            gameInfo.setShowOrder(jo.getInt("showOrder"));
            //解析游戏名称
            gameInfo.setGameName(jo.optString("apkName"));
            //解析游戏包名
            gameInfo.setPackageName(jo.optString("apkPackage"));
            //解析游戏大小
            gameInfo.setSize(jo.optLong("apkSize"));
            gameInfo.setSort(jo.optString("sort"));
            //解析游戏特征
            gameInfo.setFeatures(jo.optString("features"));
            //游戏版本号
            gameInfo.setVersionCode(jo.optString("apkVersionCode"));
            // A missing or non-numeric apkScore makes Float.valueOf throw NumberFormatException;
            // the score is then set to 0 and the item is still kept.
            try{
                //解析游戏分数
                gameInfo.setScore(Float.valueOf(jo.optString("apkScore")));
            } catch(NumberFormatException e){
                e.printStackTrace();
                gameInfo.setScore(0);
            }
            
            gameInfoList.add(gameInfo);
        }
        
        return gameInfoList;
    }

    /**
     * 解析 获取推荐页游戏列表 接口中 返回的ListData
     *
     * @param s ListData
     * @return 游戏列表 GameInfoEntity
     */
    public List<GameInfoEntity> parseRecommend40JSON(String s) throws JSONException {
        // showOrder and hasAction are required integers; any item lacking either throws and the
        // whole list fails.
        JSONArray ja = new JSONArray(s);
        List<GameInfoEntity> gameInfoList = new ArrayList<GameInfoEntity>(10);

        JSONObject jo;
        GameInfoEntity gameInfo;
        
        for(int i=0,length=ja.length();i<length;i++) {
            jo = ja.getJSONObject(i);
            gameInfo = new GameInfoEntity();
            
            //解析推荐图片
            gameInfo.setRecommendPicUrl(jo.optString("imageUrl"));
            //解析游戏名标题
            gameInfo.setRecommendTitle(jo.optString("gameTitle"));
            //解析游戏介绍
            gameInfo.setRecommendAbstract(jo.optString("gameShotContent"));
            //解析游戏下载地址
            gameInfo.setApkUrl(jo.optString("apkUrl"));
            //解析显示次序
            gameInfo.setShowOrder(jo.getInt("showOrder"));
            //解析游戏名称
            gameInfo.setGameName(jo.optString("apkName"));
            gameInfo.setSort(jo.optString("sort"));
            //解析游戏大小
            gameInfo.setSize(jo.optLong("apkSize"));
            //解析游戏包名
            gameInfo.setPackageName(jo.optString("apkPackage"));
            //解析是否有操作
            gameInfo.setHasAction(jo.getInt("hasAction") != 0);
            // Items keep server order; no sorting is applied.
            gameInfoList.add(gameInfo);
        }
        
        return gameInfoList;
    }

    /**
     * 解析 功能开关 接口中 返回的ListData
     *
     * @param ja ListData
     * @return 功能开关列表 ModuleFunctionEntity
     */
    private List<ModuleFunctionEntity> parseSwitchFunctionJSON(JSONArray ja) throws JSONException {
        // Each item needs integer "switchId" and "value"; only a value of exactly 1 marks the
        // switch open, so 0 or 2 both mean closed.
        List<ModuleFunctionEntity> dataList = new ArrayList<ModuleFunctionEntity>(5);
        JSONObject jo = null;
        ModuleFunctionEntity entity = null;
        int length = ja.length();
        for(int i=0; i<length; i++) {
            jo = ja.getJSONObject(i);
            entity = new ModuleFunctionEntity();

            entity.setSwitchId(jo.getInt("switchId"));
            entity.setOpen(jo.getInt("value") == 1);

            dataList.add(entity);
        }

        return dataList;
    }

    /**
     * 解析 获取Banner显示列表 接口中 返回的ListData
     *
     * @param s ListData
     * @return Banner列表
     */
    public List<BannerEntity> parseBannerJson(String s) throws JSONException {
        // Every item needs integer showTime, showType, showOrder and type plus a "data" object,
        // even when its type matches no case below.
        JSONArray ja = new JSONArray(s);
        List<BannerEntity> bannerList = new ArrayList<BannerEntity>(5);

        JSONObject jo;
        BannerEntity bannerEntity;
        JSONObject typeDataJO;
        
        for(int i=0,length=ja.length();i<length;i++) {
            jo = ja.getJSONObject(i);
            bannerEntity = new BannerEntity();
            
            //解析图片地址
            bannerEntity.setImageUrl(jo.optString("imageUrl"));
            //解析图片展示时长
            bannerEntity.setShowTime(jo.getInt("showTime"));
            //解析图片展示方式
            bannerEntity.setShowType(jo.getInt("showType"));
            //解析图片显示顺序
            bannerEntity.setShowOrder(jo.getInt("showOrder"));
            //解析点击跳转内容
            bannerEntity.setType(jo.getInt("type"));

            //解析点击跳转内容数据
            typeDataJO = jo.getJSONObject("data");
            // The type picks which fields of "data" are read; a type outside 1 to 4 keeps only the
            // common image and display fields.
            switch (bannerEntity.getType()){
                case 1:
                    //游戏信息
                    bannerEntity.setApkId(typeDataJO.optString("apkID"));
                    bannerEntity.setApkPackageName(typeDataJO.optString("apkPackage"));
                    bannerEntity.setApkName(typeDataJO.optString("apkName"));
                    break;
                case 2:
                    //游戏专题列表
                    bannerEntity.setListId(typeDataJO.optString("listID"));
                    bannerEntity.setListName(typeDataJO.optString("listName"));
                    break;
                case 3:
                    //活动信息
                    bannerEntity.setActionId(typeDataJO.optString("actionID"));
                    // actionType is required only for type 3; a type-3 item without it throws and
                    // fails the whole list.
                    bannerEntity.setActionType(typeDataJO.getInt("actionType"));
                    bannerEntity.setActionTitle(typeDataJO.optString("actionTitle"));
                    bannerEntity.setActivityPage(typeDataJO.optString("activityPage"));
                    bannerEntity.setActionUrl(typeDataJO.optString("actionUrl"));
                    bannerEntity.setActionContent(typeDataJO.optString("actionContent"));
                    bannerEntity.setActionIconUrl(typeDataJO.optString("actionIconUrl"));
                    break;
                case 4:
                    //新闻信息
                    bannerEntity.setNewsId(typeDataJO.optString("newsID"));
                    bannerEntity.setNewsTitle(typeDataJO.optString("newsTitle"));
                    bannerEntity.setNewsUrl(typeDataJO.optString("newsUrl"));
                    break;
            }

            bannerList.add(bannerEntity);
        }
        
        return bannerList;
    }
	
	/**
	 * Parses a JSON array; the keys are read as written, including the capitalised "ImageUrl", and
	 * a missing key becomes an empty string.
	 */
	private List<GameTypeEntity> parseGameTypeJson(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        int length = ja.length();
        List<GameTypeEntity> results = new ArrayList<GameTypeEntity>(length);
        for (int i =0; i < length; i++) {
            GameTypeEntity tempGameTypeEntity = new GameTypeEntity();
            JSONObject tempJO = ja.getJSONObject(i);
            tempGameTypeEntity.setId(tempJO.optString("typeid"));
            tempGameTypeEntity.setName(tempJO.optString("typename"));
            tempGameTypeEntity.setImageUrl(tempJO.optString("ImageUrl"));
            tempGameTypeEntity.setTimeStamp(tempJO.optString("timeStamp"));
            results.add(tempGameTypeEntity);
        }
        return results;
    }
	
    /**
     * Reads the count from the first element of the "ds1" array: {"ds":[...],"ds1":[{"count":42}]}
     * gives 42. Without "ds1" the result is 0; an empty "ds1" array throws.
     */
    private int parseTotalCount(String s) throws Exception {
        int count = 0;
        JSONObject jo = new JSONObject(s);

        if(jo.has("ds1")){
            count = jo.getJSONArray("ds1").getJSONObject(0).getInt("count");
        }

        return count;
    }
	
	/**
	 * Expects an object holding a "ds" array; score, size and downloads are read with getDouble
	 * and getLong, so an item lacking any of them fails the whole list.
	 */
	private List<GameListEntity> parseGameListJson(String s) throws Exception {
        JSONObject jo = new JSONObject(s);
        JSONArray ja = jo.getJSONArray("ds");
        int length = ja.length();
        List<GameListEntity> gameList = new ArrayList<GameListEntity>(length);
        for (int i =0; i < length; i++) {
            GameListEntity tempGameListEntity = new GameListEntity();
            JSONObject tempJO = ja.getJSONObject(i);
            tempGameListEntity.setId(tempJO.optString("id"));
            tempGameListEntity.setPackageName(tempJO.optString("packageName"));
            tempGameListEntity.setName(tempJO.optString("name"));
            tempGameListEntity.setIconUrl(tempJO.optString("iconUrl"));
            tempGameListEntity.setScore((float)tempJO.getDouble("score"));
            tempGameListEntity.setSize(tempJO.getLong("size"));
            tempGameListEntity.setDownloads(tempJO.getLong("downloads"));
            tempGameListEntity.setApkDownloadUrl(tempJO.optString("apkurl"));
            
            // present is true only for "1", compared ignoring case; any other value gives false,
            // and a missing key leaves the entity's default.
            if(tempJO.has("present")){
            	if(tempJO.optString("present").compareToIgnoreCase("1") == 0){
                	tempGameListEntity.setHasPresent(true);
                }else{
                	tempGameListEntity.setHasPresent(false);
                }              
            }
            if(tempJO.has("features")){
            	tempGameListEntity.setFeatures(tempJO.optString("features"));
            }

            Log.i("features", "[in gameListEntity]:gameName:"+tempGameListEntity.getPackageName()+",has features:"+tempJO.has("features")+",features:"+tempGameListEntity.getFeatures());
            gameList.add(tempGameListEntity);
        }
        return gameList;
    }
	
	/**
	 * Unlike the other list parsers, an element that is not an object is logged and skipped
	 * instead of failing the list; errors from compositeGameInfoEntity still propagate.
	 */
	public List<GameInfoEntity> parseGameInfoJsonArray(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        List<GameInfoEntity> data = new ArrayList<GameInfoEntity>();
        for (int i =0, length = ja.length(); i < length; i++) {
            JSONObject jo;
            try {
                jo = ja.getJSONObject(i);
                if (jo == null) {
                    continue;
                }
            } catch (Exception e) {
                TL.d("CalberioGameContent", "[parseGameInfoJsonArray]"+e);
                continue;
            }
            GameInfoEntity tempGameInfoEntity = compositeGameInfoEntity(jo);
            data.add(tempGameInfoEntity);
        }
        return data;
    }

    /**
     * optInt gives 0 for a missing or non-numeric showTime or showTimes.
     */
    private WelcomeImgEntity parseWelcomeImgJson(String s)  throws Exception{
        JSONObject jo = new JSONObject(s);
        WelcomeImgEntity entity = new WelcomeImgEntity();
        entity.setUrl(jo.optString("imageUrl"));
        entity.setShowTime(jo.optInt("showTime"));
        entity.setVisibleTime(jo.optInt("showTimes"));

        return entity;
    }

    /**
     * Only the first element is used; an empty array passes null on to compositeGameInfoEntity.
     */
    private GameInfoEntity parseGameInfoJson(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        JSONObject jo = null;
        if(ja.length()>0){
            jo = ja.getJSONObject(0);
        }
        return compositeGameInfoEntity(jo);

    }
    /**
     * Sets only fields whose keys are present, so absent keys leave the entity's defaults. Where
     * two keys feed one field the later wins: gameName "A" with appName "B" gives "B", and
     * "verionName" overrides "versionName".
     */
    public GameInfoEntity compositeGameInfoEntity(JSONObject jo) throws Exception {
        GameInfoEntity tempGameInfoEntity = new GameInfoEntity();
        if (jo.has("id")) {
            tempGameInfoEntity.setId(jo.optString("id"));
        }
        if (jo.has("packageName")) {
            tempGameInfoEntity.setPackageName(jo.optString("packageName"));
        }
        if (jo.has("className")) {
            tempGameInfoEntity.setClassName(jo.optString("className"));
        }
        if (jo.has("gameName")) {
            tempGameInfoEntity.setGameName(jo.optString("gameName"));
        }
        if (jo.has("appName")) {
            tempGameInfoEntity.setGameName(jo.optString("appName"));
        }
        if (jo.has("sort")) {
            tempGameInfoEntity.setSort(jo.optString("sort"));
        }
        if (jo.has("apkUrl")) {
            tempGameInfoEntity.setApkUrl(jo.optString("apkUrl"));
        }
        if (jo.has("iconUrl")) {
            tempGameInfoEntity.setIconUrl(jo.optString("iconUrl"));
        }
        if (jo.has("permission")) {
            tempGameInfoEntity.setPermission(jo.optString("permission"));
        }
        // size and downloads use getLong, so a key that is present but not numeric throws and
        // fails the whole entity.
        if (jo.has("size")) {
            tempGameInfoEntity.setSize(jo.getLong("size"));
        }
        if (jo.has("downloads")) {
            tempGameInfoEntity.setDownloads(jo.getLong("downloads"));
        }
        if (jo.has("imagesUrl")) {
            tempGameInfoEntity.setImagesUrl(jo.optString("imagesUrl"));
        }
        if (jo.has("videoUrl")) {
            tempGameInfoEntity.setVideoUrl(jo.optString("videoUrl"));
        }
        if (jo.has("raidrs")) {
            tempGameInfoEntity.setRaiders(jo.optString("raidrs"));
        }

        if (jo.has("versionCode")) {
            tempGameInfoEntity.setVersionCode(jo.optString("versionCode"));
        }
        if (jo.has("versionName")) {
            tempGameInfoEntity.setVersionName(jo.optString("versionName"));
        }
        if (jo.has("verionName")) {
            tempGameInfoEntity.setVersionName(jo.optString("verionName"));
        }

        if (jo.has("summary")) {
            tempGameInfoEntity.setSummary(jo.optString("summary"));
        }
        if (jo.has("upgradeLog")) {
            tempGameInfoEntity.setUpgrageLog(jo.optString("upgradeLog"));
        }
        // optDouble returns NaN for a non-numeric value, which is stored as a NaN float.
        if (jo.has("score")) {
            tempGameInfoEntity.setScore((float)jo.optDouble("score"));
        }
        if (jo.has("present")) {
            // Here present must equal "1" exactly, case included, unlike the case-insensitive
            // check in parseGameListJson.
            if (jo.optString("present").compareTo("1") == 0) {
                tempGameInfoEntity.setHasPresent(true);
            }else {
                tempGameInfoEntity.setHasPresent(false);
            }
        }
        if (jo.has("features")) {
            tempGameInfoEntity.setFeatures(jo.optString("features"));
        }
        if (jo.has("attr")) {
            tempGameInfoEntity.setAttr(jo.optString("attr"));
        }
        // Boolean.parseBoolean is true only for "true", ignoring case, which sets state 5; any
        // other value, or a missing key, sets state 1.
        if (jo.has("update")) {
            if (Boolean.parseBoolean( jo.optString("update"))) {
                tempGameInfoEntity.setState(5);
            } else {
                tempGameInfoEntity.setState(1);
            }
        } else {
            tempGameInfoEntity.setState(1);
        }

        // appIcon is read in both branches; isDefaultIcon is set only when its own key is present.
        if (jo.has("isDefaultIcon")) {
            boolean isDefaultIcon = jo.optBoolean("isDefaultIcon");
            tempGameInfoEntity.setDefaultIcon(isDefaultIcon);
            tempGameInfoEntity.setAppIcon(jo.optString("appIcon"));
        } else if(jo.has("appIcon")) {
            tempGameInfoEntity.setAppIcon(jo.optString("appIcon"));
        }

        return tempGameInfoEntity;
    }

    /**
     * Pairs the position list in data[0] with the parsed blocks that follow it by index: the entry
     * at i is matched with data[i+1]. Entries typed "1" or "3" fill the image map and "2" the
     * abstract map, keyed by entry id; exceptions reach the caller in notifyListeners.
     */
    private void handleSuccessedRecommendData(Object[] data, Map<String, List<RecommendGameAbstractEntity>> recommendGameAbstractMap,
                                    Map<String, List<RecommendImageTypeEntity>> recommendImageTypeMap) {
        if (data == null || data.length == 0){
            return;
        }
        List<RecommendGameLocalEntity> recommendGameLocalList = (List<RecommendGameLocalEntity>)data[0];
        for (int i = 0, len = recommendGameLocalList.size(); i < len; i++) {
            RecommendGameLocalEntity tempRecommendGameLocalEntity = recommendGameLocalList.get(i);
            // Example: positions [p1 type "1", p2 type "2"] and data [positions, images,
            // abstracts] give image map {p1: images} and abstract map {p2: abstracts}.
            if ("1".equals(tempRecommendGameLocalEntity.getType()) || "3".equals(tempRecommendGameLocalEntity.getType())) {//list[i]是imagetype,则data[i+1]为imagetype类型数据.
                // A block is stored only when it is non-empty and its first element has the
                // expected class, so an empty or mismatched block leaves no key in either map.
                if ( ((List)data[i+1]).size()>0 && ((List)data[i+1]).get(0) instanceof RecommendImageTypeEntity) {
                    recommendImageTypeMap.put(tempRecommendGameLocalEntity.getId(), (List<RecommendImageTypeEntity>)data[i+1]);
                }
            } else if ("2".equals(tempRecommendGameLocalEntity.getType())) {//list[i]是gameAbstrct,则data[i+1]为RecommendGameAbstractEntity类型数据
                if ( ((List)data[i+1]).size()>0 && ((List)data[i+1]).get(0) instanceof RecommendGameAbstractEntity) {
                    recommendGameAbstractMap.put(tempRecommendGameLocalEntity.getId(), (List<RecommendGameAbstractEntity>)data[i+1]);
                }
            }
        }
    }

    /**
     * Each array element holds an integer "type" and a "data" array: type 0 is the position list,
     * 1 and 3 image blocks, 2 game-abstract blocks. The result has one slot per element, in input
     * order; an empty input array gives null.
     */
    private Object[] parseReommend(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        Object[] result = null;
        int size = ja.length();
        if(size==0){
            return result;
        }
        result = new Object[size];
        List<RecommendGameLocalEntity> tempRecommendGameLocalList = null;
        for(int i=0; i<size; i++){
            JSONObject tempJO = ja.getJSONObject(i);
            int type = tempJO.getInt("type");
            TL.d("CalberioGameContent", "index:"+i+", type:"+type);
            // The position list is expected in the first element; if it is elsewhere this is only
            // logged and it is still stored at its own index.
            if(0 == type){
                if (i!=0){
                    TL.e("CalberioGameContent", "[GameManager.parseReommend] the index is not 0!");
                }
                tempRecommendGameLocalList = parseRecommendGameLocalJson(tempJO.getJSONArray("data").toString());
                result[i] = tempRecommendGameLocalList;
            }else if(1 == type || 3 == type){
                // Checks the block against the position entry at i - 1; a mismatch is only logged
                // and the block is still parsed.
                if(tempRecommendGameLocalList == null || !(tempRecommendGameLocalList.get(i - 1).getType().equals("1") || tempRecommendGameLocalList.get(i - 1).getType().equals("3"))) {
                    TL.e("CalberioGameContent", "[GameManager.parseReommend] the ImageType parse error!");
                }
                result[i] = parseRecommendImageTypeJson(tempJO.getJSONArray("data").toString());
            }else if(2 == type){
                if(tempRecommendGameLocalList == null || !tempRecommendGameLocalList.get(i - 1).getType().equals("2")) {
                    TL.e("CalberioGameContent", "[GameManager.parseReommend] the GameAbstract parse error!");
                }
                result[i] = parseRecommendGameAbstractJson(tempJO.getJSONArray("data").toString());
            }else{
                TL.e("CalberioGameContent", "[GameManager.parseReommend] the type is not support!");
            }
        }
        return result;
    }

    /**
     * count is read with getInt and is required; the other fields default to empty strings.
     */
    private List<RecommendGameLocalEntity> parseRecommendGameLocalJson(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        int size = ja.length();
        List<RecommendGameLocalEntity> gameLocalList = new ArrayList<RecommendGameLocalEntity>(size);
        for(int i=0; i<size; i++){
            JSONObject tempJO = ja.getJSONObject(i);
            RecommendGameLocalEntity tempRecommendGameLocalEntity = new RecommendGameLocalEntity();
            tempRecommendGameLocalEntity.setId(tempJO.optString("pid"));
            tempRecommendGameLocalEntity.setType(tempJO.optString("type"));
            tempRecommendGameLocalEntity.setLocation(tempJO.optString("location"));
            tempRecommendGameLocalEntity.setName(tempJO.optString("CName"));
            tempRecommendGameLocalEntity.setCount(tempJO.getInt("count"));
            gameLocalList.add(tempRecommendGameLocalEntity);
        }
        // Sorted by numeric location, so position order does not depend on the order the server
        // sent.
        Collections.sort(gameLocalList, new ComparatorRecommendGameLocalEntity());
        return gameLocalList;
    }

    /**
     * apkpack and ActivityUrl are optional and set only when present; count is required.
     */
    private List<RecommendImageTypeEntity> parseRecommendImageTypeJson(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        int size = ja.length();
        List<RecommendImageTypeEntity> imageTypeList = new ArrayList<RecommendImageTypeEntity>(size);
        for(int i=0; i<size; i++){
            JSONObject tempJO = ja.getJSONObject(i);
            RecommendImageTypeEntity tempRecommendImageTypeEntity = new RecommendImageTypeEntity();
            tempRecommendImageTypeEntity.setId(tempJO.optString("pid"));
            tempRecommendImageTypeEntity.setName(tempJO.optString("CName"));
            tempRecommendImageTypeEntity.setImageUrl(tempJO.optString("typeImageUrl"));
            tempRecommendImageTypeEntity.setType(tempJO.optString("Ctype"));
            tempRecommendImageTypeEntity.setOrder(tempJO.optString("Corder"));
            tempRecommendImageTypeEntity.setCount(tempJO.getInt("count"));
            if (tempJO.has("apkpack")){
                tempRecommendImageTypeEntity.setPackageName(tempJO.optString("apkpack"));
            }
            if (tempJO.has("ActivityUrl")){
                tempRecommendImageTypeEntity.setActivityUrl(tempJO.optString("ActivityUrl"));
            }
            imageTypeList.add(tempRecommendImageTypeEntity);
        }
        // Sorted by numeric order, ascending.
        Collections.sort(imageTypeList, new ComparatorRecommendImageTypeEntity());
        return imageTypeList;
    }

    /**
     * The level is read from the key "leve" with getDouble and is required; the "sort" value is
     * stored as the type.
     */
    private List<RecommendGameAbstractEntity> parseRecommendGameAbstractJson(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        int size = ja.length();
        List<RecommendGameAbstractEntity> gameAbstractList = new ArrayList<RecommendGameAbstractEntity>(size);
        for(int i=0; i<size; i++){
            JSONObject tempJO = ja.getJSONObject(i);
            RecommendGameAbstractEntity tempRecommendGameAbstractEntity = new RecommendGameAbstractEntity();
            tempRecommendGameAbstractEntity.setApkId(tempJO.optString("apkid"));
            tempRecommendGameAbstractEntity.setApkName(tempJO.optString("apkname"));
            tempRecommendGameAbstractEntity.setApkPackgeName(tempJO.optString("apkpack"));
            tempRecommendGameAbstractEntity.setLevel((float)tempJO.getDouble("leve"));
            tempRecommendGameAbstractEntity.setImageUrl(tempJO.optString("typeImageUrl"));
            tempRecommendGameAbstractEntity.setOrder(tempJO.optString("Torder"));
            tempRecommendGameAbstractEntity.setType(tempJO.optString("sort"));
            gameAbstractList.add(tempRecommendGameAbstractEntity);
        }
        // Sorted by numeric "Torder", ascending.
        Collections.sort(gameAbstractList, new ComparatorRecommendGameAbstractEntity());
        return gameAbstractList;
    }

    /**
     * Same fields as parseGameListJson, but ListData is a plain array, not an object holding "ds",
     * and "present" is not read.
     */
    private List<GameListEntity> parseRecommendGameListJson(String s) throws Exception {
        JSONArray ja = new JSONArray(s);
        int size = ja.length();
        List<GameListEntity> gameList = new ArrayList<GameListEntity>(size);
        for(int i=0; i<size; i++){
            GameListEntity tempGameListEntity = new GameListEntity();
            JSONObject tempJO = ja.getJSONObject(i);
            tempGameListEntity.setId(tempJO.optString("id"));
            tempGameListEntity.setPackageName(tempJO.optString("packageName"));
            tempGameListEntity.setName(tempJO.optString("name"));
            tempGameListEntity.setIconUrl(tempJO.optString("iconUrl"));
            tempGameListEntity.setScore((float)tempJO.getDouble("score"));
            tempGameListEntity.setSize(tempJO.getLong("size"));
            tempGameListEntity.setDownloads(tempJO.getLong("downloads"));
            tempGameListEntity.setApkDownloadUrl(tempJO.optString("apkurl"));
            if(tempJO.has("features")){
            	tempGameListEntity.setFeatures(tempJO.optString("features"));
            }
            gameList.add(tempGameListEntity);
        }
        return gameList;
    }

    /**
     * A static nested class holds no hidden reference to the manager; it keeps an explicit one
     * instead. Created on the main thread, its no-argument Handler constructor binds it to the
     * main looper.
     */
    private static class ResponderHandler extends Handler {

        private final GameManager mGameManager;

        ResponderHandler(GameManager gameManager) {
            mGameManager = gameManager;
        }

        @Override
        public void handleMessage(Message msg) {
            mGameManager.handleMessage(msg);
        }

    }

    /**
     * Unpacks the Object array built by each sender and calls its listener on the main thread.
     * Indices must match the sender's layout, since a mismatch throws ClassCastException here.
     * Codes with no case are ignored.
     */
    private void notifyListeners(Message message) {
        switch (message.what) {
            // Arguments: list from index 1, state from index 2.
            case MESSAGE_ALL_GAME_TYPE:
                ((OnRequestGameTypeListener) ((Object[]) message.obj)[0]).onReceiveGameType((List<GameTypeEntity>) ((Object[]) message.obj)[1], (Integer) ((Object[]) message.obj)[2]);
                break;
            // Arguments: list, type from index 3, state from index 2, total count from index 4.
            case MESSAGE_GAME_LIST:
                ((OnRequestGameListListener) ((Object[]) message.obj)[0]).onReceiveGameList((List<GameListEntity>) ((Object[]) message.obj)[1], (String) ((Object[]) message.obj)[3], (Integer) ((Object[]) message.obj)[2],(Integer)((Object[]) message.obj)[4]);
                break;
            // Arguments: entity from index 1, state from index 2.
            case MESSAGE_GAME_INFO:
                ((OnRequestGameInfoListener)((Object[]) message.obj)[0]).onReceiveGameInfo((GameInfoEntity)((Object[]) message.obj)[1], (Integer)((Object[]) message.obj)[2]);
                break;
            // Arguments: type from index 1, list from index 2, state from index 3, total from
            // index 4.
            case MESSAGE_RANKLIST_GAME_LIST:
                ((OnRequestRanklistListener) ((Object[]) message.obj)[0]).onReceiveRanklistGameList((String) ((Object[]) message.obj)[1], (List<GameListEntity>) ((Object[]) message.obj)[2], (Integer) ((Object[]) message.obj)[3], (Integer)((Object[]) message.obj)[4] );
                break;
            // Arguments: raw ListData from index 4, list from index 1, state from index 2, maximum
            // count from index 3.
            case MESSAGE_RECOMMEND_40:
                ((OnRequestRecommendListener40) ((Object[]) message.obj)[0]).onGetRecommendGameList((String) ((Object[]) message.obj)[4], (List<GameInfoEntity>) ((Object[]) message.obj)[1], (Integer) ((Object[]) message.obj)[2], (Integer)((Object[]) message.obj)[3]);
                break;
            // Arguments follow the same order as the MESSAGE_RECOMMEND_40 case.
            case MESSAGE_CONNECTED_GAME_LIST_40:
                ((OnRequestConnectedGameListListener40) ((Object[]) message.obj)[0]).onGetConnectedGameList((String) ((Object[]) message.obj)[4], (List<GameInfoEntity>) ((Object[]) message.obj)[1], (Integer) ((Object[]) message.obj)[2], (Integer)((Object[]) message.obj)[3]);
                break;
            // Arguments: switch list from index 1, state from index 2.
            case MESSAGE_MODULE_FUNCTION_SWITCH:
                ((OnSwitchFunctionListener) ((Object[]) message.obj)[0]).onRequestSwitchFunction((List<ModuleFunctionEntity>) ((Object[]) message.obj)[1], (Integer) ((Object[]) message.obj)[2]);
                break;
            // Arguments: raw ListData from index 3, banners from index 1, state from index 2.
            case MESSAGE_BANNER:
                ((OnRequestBannerListener) ((Object[]) message.obj)[0]).onRequestBanner((String) ((Object[]) message.obj)[3], (List<BannerEntity>) ((Object[]) message.obj)[1], (Integer) ((Object[]) message.obj)[2]);
                break;
            // Any negative state reaches the listener as nulls with -1; success reaches it with 1,
            // not 0, after the recommendation data is split into maps.
            case MESSAGE_RECOMMEND:
                int state = (Integer)((Object[]) message.obj)[2];
                if (state < 0) {
                    ((OnRequestRecommendPageListener) ((Object[]) message.obj)[0]).onReceiveRecommendPage(null, null, null, -1);
                    break;
                }
                Object[] recommendData = (Object[]) ((Object[]) message.obj)[1];
                // recommendData is null when ListData was an empty array; the listener then gets a
                // null list and two empty maps.
                List<RecommendGameLocalEntity> recommendGameLocalList = recommendData == null ? null : (List<RecommendGameLocalEntity>)recommendData[0];
                Map<String, List<RecommendGameAbstractEntity>> recommendGameAbstractMap = new HashMap<String, List<RecommendGameAbstractEntity>>(5);
                Map<String, List<RecommendImageTypeEntity>> recommendImageTypeMap = new HashMap<String, List<RecommendImageTypeEntity>>(5);
                // A cast or index error while pairing blocks is caught, so the listener is still
                // called with whatever maps were filled before the error.
                try {
                    handleSuccessedRecommendData(recommendData, recommendGameAbstractMap, recommendImageTypeMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((OnRequestRecommendPageListener) ((Object[]) message.obj)[0]).onReceiveRecommendPage(recommendGameLocalList, recommendGameAbstractMap, recommendImageTypeMap, 1);
                break;
            // Arguments: pid from index 1, list from index 2, state from index 3.
            case MESSAGE_RECOMMEND_GEME_LIST:
                Object[] recommendGameListData = (Object[]) message.obj;
                String recommendGameListId = (String)recommendGameListData[1];
                List<GameListEntity> recommendGameList = (List<GameListEntity>)recommendGameListData[2];
                ((OnRequestRecommendGameListListener)recommendGameListData[0]).onReceiveRecommendGameList(recommendGameListId, recommendGameList, (Integer)recommendGameListData[3]);
                break;
            // Arguments: userKey from index 1, raw ListData from index 4, list from index 2, state
            // from index 3.
            case MESSAGE_GAME_INFO_ARRAY:
                Object[] gameInfoListData = (Object[]) message.obj;
                String gameInfoListKey = (String)gameInfoListData[1];
                List<GameInfoEntity> gameInfoArray = (List<GameInfoEntity>)gameInfoListData[2];
                ((OnRequestGameInfoListListener)gameInfoListData[0]).onReceiveGameInfoList(gameInfoListKey, (String)gameInfoListData[4], gameInfoArray, (Integer)gameInfoListData[3]);
                break;
            // Arguments: list from index 1, state from index 2.
            case MESSAGE_HOT_KEY:
                ((OnRequestHotKeyListener) ((Object[]) message.obj)[0]).onReceiveHotKeyList((List<HotKeyEntity>) ((Object[]) message.obj)[1], (Integer) ((Object[]) message.obj)[2]);
                break;
            // Arguments: key from index 1, list from index 2, state from index 3, start time from
            // index 4.
            case MESSAGE_SEARCH_GAME:
                Object[] searchGameData = (Object[]) message.obj;
                String key = (String)searchGameData[1];
                List<GameListEntity> searchGameList = (List<GameListEntity>)searchGameData[2];
                ((OnRequestSearchGameListener)searchGameData[0]).onReceiveSearchedGame(key, searchGameList, (Integer)searchGameData[3], (Long)searchGameData[4]);
                break;
            // Arguments: entity from index 1, state from index 2.
            case MESSAGE_WELCOME_IMAGE:
                WelcomeImgEntity entity = (WelcomeImgEntity)((Object[]) message.obj)[1];
                ((OnRequestWelcomeImageListener) ((Object[]) message.obj)[0]).OnRequestWelcomeImage(entity, (Integer)((Object[]) message.obj)[2]);
                break;
            // Arguments: url from index 1, state from index 2.
            case MESSAGE_FAQ_URL:
                String url = (String)((Object[]) message.obj)[1];
                ((OnRequestFaqUrlListener) ((Object[]) message.obj)[0]).OnRequestFaqUrl(url, (Integer)((Object[]) message.obj)[2]);
                break;
        }
    }

    /**
     * Orders position entries by location parsed as an int, ascending.
     */
    private static class ComparatorRecommendGameLocalEntity implements Comparator<RecommendGameLocalEntity> {

        @Override
        public int compare(RecommendGameLocalEntity rGLEntity1, RecommendGameLocalEntity rGLEntity2) {
            int result = 0;
            try {
                int r1 = Integer.valueOf(rGLEntity1.getLocation());
                int r2 = Integer.valueOf(rGLEntity2.getLocation());
                if (r1 > r2) {
                    result = 1;
                } else if (r1 < r2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * Orders image entries by order parsed as an int; a non-numeric order compares as equal.
     */
    private static class ComparatorRecommendImageTypeEntity implements Comparator<RecommendImageTypeEntity> {

        @Override
        public int compare(RecommendImageTypeEntity rITEntity1, RecommendImageTypeEntity rITEntity2) {
            int result = 0;
            try {
                int r1 = Integer.valueOf(rITEntity1.getOrder());
                int r2 = Integer.valueOf(rITEntity2.getOrder());
                if (r1 > r2) {
                    result = 1;
                } else if (r1 < r2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    /**
     * Orders game abstracts by order parsed as an int; a non-numeric order compares as equal.
     */
    private static class ComparatorRecommendGameAbstractEntity implements Comparator<RecommendGameAbstractEntity> {

        @Override
        public int compare(RecommendGameAbstractEntity rGAEntity1, RecommendGameAbstractEntity rGAEntity2) {
            int result = 0;
            try {
                int r1 = Integer.valueOf(rGAEntity1.getOrder());
                int r2 = Integer.valueOf(rGAEntity2.getOrder());
                if (r1 > r2) {
                    result = 1;
                } else if (r1 < r2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        }

    }
}
