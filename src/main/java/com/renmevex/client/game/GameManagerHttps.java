/*
 * Sends game-catalogue requests (game types, lists, details, rankings, search, hot keys,
 * recommendation pages, banners, welcome image, FAQ address and module switches) as HTTPS POSTs
 * and hands the parsed results to caller-supplied listeners on the main thread. Each public
 * request method builds a two-entry parameter map, an "action" number and a "dataList" JSON
 * string, and submits a task to a cached thread pool. That task calls
 * HttpsHelper.requestByHttpsPost, checks the reply's errorCode, parses its ListData with one of
 * the parse methods and maps failures onto the SERVER_RESPONSE_* codes. It then packs the
 * listener, result and state into an Object[] and sends it through the main-thread handler, where
 * notifyListeners picks the listener method by message code and unpacks the array by position. The
 * shared instance must first be obtained on the main thread, and each Object[] slot order must
 * match what notifyListeners reads for that code.
 */
package com.renmevex.client.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renmevex.client.user.HttpsHelper;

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

/**
 * Singleton; every public request method returns at once and reports its outcome later, on the
 * main thread, through the listener it was given.
 */
public class GameManagerHttps {
    /**
     * Message codes used as msg.what. Each code names both the listener interface and the Object[]
     * slot layout that notifyListeners expects, so the values must stay distinct from one another,
     * though they need not be contiguous.
     */
    private static final int MESSAGE_ALL_GAME_TYPE = 0;
    private static final int MESSAGE_GAME_LIST = 1;
    private static final int MESSAGE_GAME_INFO = 2;
    private static final int MESSAGE_RECOMMEND_GEME_LIST = 7;
    private static final int MESSAGE_GAME_INFO_ARRAY = 8;
    private static final int MESSAGE_HOT_KEY = 9;
    private static final int MESSAGE_SEARCH_GAME = 10;
    private static final int MESSAGE_WELCOME_IMAGE = 11;
    private static final int MESSAGE_FAQ_URL = 12;
    private static final int MESSAGE_RANKLIST_GAME_LIST = 15;
    private static final int MESSAGE_RECOMMEND = 16;
    private static final int MESSAGE_RECOMMEND_40 = 100;
    private static final int MESSAGE_CONNECTED_GAME_LIST_40 = 101;
    private static final int MESSAGE_BANNER = 102;
    private static final int MESSAGE_MODULE_FUNCTION_SWITCH = 103;
    
    /**
     * State handed to listeners on success. It also equals the server's own success errorCode 0,
     * which requestRecommend40, requestConnectedGameList40, requestSwitchFunction and
     * requestBanner compare against directly.
     */
    public static final int SERVER_RESPONSE_SUCCESSED = 0;
    
    /** SQL错误 */
    public static final int SERVER_RESPONSE_ERROR_SQL = -1;
    
    /** 日志错误 */
    public static final int SERVER_RESPONSE_ERROR_LOG = -2;
    
    /** 验证失败 */
    public static final int SERVER_RESPONSE_ERROR_VALIDATE_FAILURE = -3;
    
    /** 客户端JSON解析错误，无法解析服务器传回值 */
    public static final int SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE = -4;
    
    /** 客户端NumberFormat错误 */
    public static final int SERVER_RESPONSE_ERROR_LOCAL_NUMBER_FORMAT = -5;
    
    /** 参数错误 */
    public static final int SERVER_RESPONSE_ERROR_PARAM = -6;
    
    /** 无数据 */
    public static final int SERVER_RESPONSE_ERROR_NO_DATA = -7;
    
    /** 渠道号或manufacturerkey未配置 */
    public static final int SERVER_RESPONSE_ERROR_CHANNEL = -8;
    
    /** 未知错误 */
    public static final int SERVER_RESPONSE_ERROR_UNKNOWN = -17;
    
    /** 客户端本地未捕捉异常 */
    public static final int SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN = -16;
    
    public static String PROXY_INFO = "";
    
    /** 单例 */
    private static volatile GameManagerHttps instance;
    
    /**
     * A cached pool creates a thread whenever none is idle and reuses idle ones, so concurrent
     * requests run in parallel with no fixed limit on their number.
     */
    private ExecutorService threadPool = getDefaultThreadPool();
    
    /**
     * Created in the constructor while on the main thread, so messages sent to it from pool
     * threads are handled on the main thread and every listener callback runs there.
     */
    private Handler handler;
    /** 初始化时传入的context */
    private Context context;
    
    /**
     * Throws unless called on the main thread, because the no-argument Handler created below binds
     * to the current thread's Looper and callbacks must land on the main thread. The context is
     * kept for the instance's whole life and passed to every HTTPS call.
     */
    private GameManagerHttps(Context context) {
        if(Looper.myLooper() != Looper.getMainLooper()){
            throw new RuntimeException("GameManager must create in main thread!");
        }
        handler = new ResponderHandler(this);
        this.context = context;
    }
    
    private ExecutorService getDefaultThreadPool() {
        return Executors.newCachedThreadPool();
    }
    
    /**
     * Double-checked locking on the volatile field: the unsynchronized check skips the lock once
     * the instance exists, and the second check inside the lock stops two threads that both saw
     * null from each building one. Only the context of the first successful call is kept; later
     * arguments are ignored. If the first call is off the main thread the constructor throws and
     * instance stays null.
     */
    public static GameManagerHttps getInstance(Context context) {
        if (instance == null) {
            synchronized (GameManagerHttps.class) {
                if (instance == null) {
                    instance = new GameManagerHttps(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 调用每种方法的回调方法
     * @param msg
     */
    private void handleMessage(Message msg) {
        // Reached from ResponderHandler on the main thread for every message this class sends.
        notifyListeners(msg);
    }
    
    /**
     * <pre>
     * 访问服务器获取所有渠道的游戏类型
     * 返回服务器所有的游戏类型
     * </pre>
     * @param channelID 渠道ID
     * @param Manufacturerkey 渠道密钥
     * @param Connection 连接状态
     * @param listener 回调，返回游戏类型列表以及执行状态，具体状态参见SERVER_RESPONSE_ERROR和SERVER_RESPONSE_SUCCESSED
     */
    public void requestGameType(String uri,
            final String channelID,final String Manufacturerkey, final Boolean Connection,
            final String keyPath,
            final OnRequestGameTypeListener listener){
        // With a null listener the method returns without sending any request.
        if(listener != null){
            // Initial capacity only; the map ends up with exactly two entries, action and
            // dataList.
            final Map<String, String> params = new HashMap<String, String>(3);
            // 添加调用的请求号
            params.put("action", "28");
            // 添加JSON参数
            String dataList = String.format(Locale.CHINA, "{\"argChannelId\":\"%s\","
                    + "\"argDeviceTag\":\"%s\","
                    + "\"argManufacturer\":\"%s\","
                    + "\"argConnectionStatus\":" + Connection + "}",channelID,"1",Manufacturerkey);
            // Connection is concatenated rather than formatted, so it lands unquoted as true,
            // false or null, and the device tag is always the string "1". Example: channel "c1",
            // key "k" and true give
            // {"argChannelId":"c1","argDeviceTag":"1","argManufacturer":"k","argConnectionStatus":true}.
            params.put("dataList", dataList);

            // The network call and all parsing run on a pool thread; the caller's thread continues
            // immediately after submit.
            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                	// Returns the reply text and the task waits for it; the reply is read as a
                	// JSON object with errorCode and, on success, a ListData member.
                	String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
                    TL.d("CalberioGameContent", "requestAllGameType:" + result);
                    List<GameTypeEntity> gameTypes = null;
                    // Default state, kept only if neither the try body nor a catch sets another
                    // one.
                    int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    try {
                    	JSONObject rootJO = new JSONObject(result);
                    	// getInt throws JSONException when errorCode is missing or not numeric,
                    	// which ends up reported as SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE.
                    	int errorCode = rootJO.getInt("errorCode");
                    	if(errorCode == 0){
                    		// optString returns an empty string when ListData is absent, and
                    		// parseGameTypeJson then throws JSONException trying to read that as
                    		// an array.
                    		String listDataString = rootJO.optString("ListData");
                            TL.d("CalberioGameContent", "requestAllGameType listDataString:" + listDataString);
                    		gameTypes = parseGameTypeJson(listDataString);
                    		state = SERVER_RESPONSE_SUCCESSED;
                    	}
                    	else{
                    		// Server codes -101, -102 and -103 map to specific local codes; every
                    		// other nonzero code becomes SERVER_RESPONSE_ERROR_UNKNOWN.
                    		state = turnErrorCode(errorCode);
                    	}
                    }catch (JSONException e) {
                        // The JSONException handler has to come before the general Exception one,
                        // since Java rejects a subclass catch placed after its superclass.
                        TL.d("CalberioGameContent", "requestAllGameType JSONException:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    }catch(Exception e) {
                        TL.d("CalberioGameContent", "requestAllGameType Exception:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    }finally{
                        // Runs on success and failure alike, so each submitted request ends in one
                        // message; gameTypes is still null after any failure. The slot order
                        // listener, list, state is what the MESSAGE_ALL_GAME_TYPE case reads.
                        Object[] data = new Object[] {listener, gameTypes, state};
                        // Message.obtain takes a pooled Message and sets its target handler, what
                        // and obj in a single call.
                        handler.sendMessage(Message.obtain(handler, MESSAGE_ALL_GAME_TYPE, data));
                    }
                }
            });
        }
    }

    /**
     * <pre>
     * 访问服务器获取指定的游戏渠道的游戏信息列表
     * 返回指定的渠道，指定的渠道类型的游戏列表以及相关信息
     * </pre>
     * @param channelId 渠道ID
     * @param type 需要访问的游戏类型ID
     * @param startIndex 开始的游戏索引
     * @param count 访问指定个数
     * @param manufacturerKey 游戏的渠道密钥
     * @param isConnected 连接状态
     * @param listener 回调，返回游戏列表以及参数信息
     */
    public void requestGameList(String uri,
            final String channelId,final String type,final int startIndex, final int count,
            final String manufacturerKey, final Boolean isConnected,
            final String keyPath,
            final OnRequestGameListListener listener) {
        // A null listener means no request is sent.
        if(listener != null){
            final Map<String, String> params = new HashMap<String,String>(3);
            // 添加调用的请求号
            params.put("action", "29");
            // 添加JSON
            String dataList = String.format(Locale.CHINA, "{\"argChannelId\":\"%s\","
                    + "\"argTypeId\":\"%s\","
                    + "\"argIndex\":\"%d\","
                    + "\"argSize\":\"%d\","
                    + "\"argManufacturer\":\"%s\","
                    + "\"argConnectionStatus\":"+ isConnected
                    + ",\"argDeviceTag\":\"%s\"}",channelId, type, startIndex, count,manufacturerKey,"1");
            // startIndex and count go through %d and are then wrapped in quotes, so the server
            // receives them as strings: 0 and 20 give "argIndex":"0","argSize":"20". Locale.CHINA
            // fixes the locale used by %d, so the digits do not depend on the device's default
            // locale.
            params.put("dataList", dataList);
            
            threadPool.submit(new Runnable(){
                @Override
                public void run(){
                    String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
                	TL.d("CalberioGameContent","requestGameList result:" + result);
                    List<GameListEntity> gameList = null;
                    // -1 means no total was parsed; it stays so after any failure.
                    int totalCount = -1;
                    int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    try{
                    	JSONObject rootJO = new JSONObject(result);
                    	int errorCode = rootJO.getInt("errorCode");
                    	if(errorCode == 0){
                    		String listDataString = rootJO.optString("ListData");
                    		TL.d("CalberioGameContent", "requestGameList listDataString:" + listDataString);
                    		gameList = parseGameListJson(listDataString);
                    		// Reads the overall number of games in this type from ListData's ds1
                    		// member, not the size of this page; without ds1 the total comes back
                    		// as 0.
                    		totalCount = parseTotalCount(listDataString);
                    		state = SERVER_RESPONSE_SUCCESSED;
                    	}
                    	else{
                    		state = turnErrorCode(errorCode);
                    	}
                    }
                    catch(JSONException e) {
                        TL.d("CalberioGameContent","requestGameList JSONException:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                    }
                    catch(Exception e){
                        TL.d("CalberioGameContent","requestGameList Exception:" + e);
                        state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                    }
                    finally{
                        // type travels back with the result; notifyListeners reads the slots as
                        // list, type, state, total and calls onReceiveGameList with them in that
                        // order.
                        Object[] data = new Object[] {listener, gameList, state, type, totalCount};
                        handler.sendMessage(Message.obtain(handler, MESSAGE_GAME_LIST, data));
                    }
                }
            });
        }
    }
    
    /**
     * <pre>
     * 访问服务器获取指定包名的游戏信息
     * </pre>
     * @param channelId
     * @param packageName
     * @param Manufacturerkey
     * @param Connection
     * @param listener
     */
    public void requestGameInfo(String uri,
            final String channelId,final String packageName,final String Manufacturerkey, final Boolean Connection,
            final String keyPath,
            final OnRequestGameInfoListener listener){
        final Map<String, String> params = new HashMap<String, String>(3);
        params.put("action", "24");
        // Action 24 asks for one game by package name; as in the other format-built requests, the
        // connection flag is inserted unquoted.
        String dataList = String.format(Locale.CHINA, "{\"argGamePackageName\":\"%s\","
                + "\"argChannelId\":\"%s\","
                + "\"argManufacturer\":\"%s\","
                + "\"argConnectionStatus\":"+ Connection
                + ",\"argDeviceTag\":\"%s\"}",packageName,channelId,Manufacturerkey,"1");
        params.put("dataList", dataList);
        TL.d("CalberioGameContent","[requestGameInfo] dataList:" + dataList);
        
        threadPool.submit(new Runnable(){
            @Override
            public void run(){
            	String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
                TL.d("CalberioGameContent","[requestGameInfo] result:" + result);
                
                GameInfoEntity gameInfo = null;
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
	            try{
	            	JSONObject rootJO = new JSONObject(result);
	            	int errorCode = rootJO.getInt("errorCode");
	            	if(errorCode == 0){
	            		String listDataString = rootJO.optString("ListData");
	            		TL.d("CalberioGameContent", "requestGameInfo listDataString:" + listDataString);
	            		// parseGameInfoJson reads only the first element of the ListData array.
	            		// With an empty array there is no object, compositeGameInfoEntity throws
	            		// on it, and the listener gets SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN.
	            		gameInfo = parseGameInfoJson(listDataString);
	            		state = SERVER_RESPONSE_SUCCESSED;
	            	}
	            	else{
	            		state = turnErrorCode(errorCode);
	            	}
	            }
	            catch (JSONException e) {
	                TL.d("CalberioGameContent", "requestGameInfo JSONException:" + e);
	                state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
	            }
	            catch(Exception e){
	                TL.d("CalberioGameContent", "requestGameInfo Exception:" + e);
	                state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
	            }
	            finally{
	                // Slot order listener, game, state matches the MESSAGE_GAME_INFO case.
	                Object[] data = new Object[] {listener, gameInfo, state};
	                handler.sendMessage(Message.obtain(handler, MESSAGE_GAME_INFO, data));
	            }
            }
        });
    }
    
    /**
     * <pre>
     * 访问服务器获取指定榜单类型的游戏列表
     * </pre>
     * @param channelId 渠道id
     * @param type 榜单类型id
     * @param startIndex 开始索引
     * @param count 访问个数
     * @param Manufacturerkey 榜单渠道密钥
     * @param isConnected 连接状态
     * @param listener 回调，返回游戏列表以及参数信息
     */
    public void requestRanklistGameList(String uri,
            final String channelId,final String type,final int startIndex,final int count,
            final String Manufacturerkey, final Boolean isConnected,
            final String keyPath,
            final OnRequestRanklistListener listener){
        final Map<String, String> params = new HashMap<String,String>(3);
        params.put("action", "20");
        // Same paging fields as requestGameList, but the category goes in argRankingTypeId and the
        // action number is 20; the paging ints again end up as quoted strings.
        String dataList = String.format(Locale.CHINA, "{\"argIndex\":\"%d\","
                + "\"argSize\":\"%d\","
                + "\"argChannelId\":\"%s\","
                + "\"argRankingTypeId\":\"%s\","
                + "\"argManufacturer\":\"%s\","
                + "\"argConnectionStatus\":"+ isConnected
                + ",\"argDeviceTag\":\"%s\"}", startIndex, count, channelId, type, Manufacturerkey, "1");
        params.put("dataList", dataList);
        
        threadPool.submit(new Runnable(){
            @Override
            public void run(){
            	String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
                TL.d("CalberioGameContent", "[requestRanklistGameList] result:" + result);
                int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                int totalCount = -1;
                List<GameListEntity> gameList = null;
                try{
                	JSONObject rootJO = new JSONObject(result);
                	int errorCode = rootJO.getInt("errorCode");
                	if(errorCode == 0){
                		String listDataString = rootJO.optString("ListData");
                        TL.d("CalberioGameContent","requestRanklistGameList listDataString:" + listDataString);
                        /** 数据为空数组时直接返回空列表 */
                        if(listDataString.compareTo("[]") == 0){
                        	// An empty ranking arrives as a bare array, while parseGameListJson
                        	// needs an object with a ds member and would throw on it. This branch
                        	// reports success with an empty list and leaves totalCount at -1.
                        	gameList = new ArrayList<GameListEntity>();
                        }
                        else{
	                		gameList = parseGameListJson(listDataString);
	                		totalCount = parseTotalCount(listDataString);
                        }
                		state = SERVER_RESPONSE_SUCCESSED;
                	}
                	else{
                		state = turnErrorCode(errorCode);
                	}
                }
                catch(JSONException e) {
                    TL.d("CalberioGameContent","requestRanklistGameList JSONException:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                }
                catch(Exception e){
                    TL.d("CalberioGameContent","requestRanklistGameList Exception:" + e);
                    state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                }
                finally{
                    // Slot order here is listener, type, list, state, total, which differs from
                    // requestGameList's; it must match the MESSAGE_RANKLIST_GAME_LIST case.
                    Object[] data = new Object[] {listener, type, gameList, state, totalCount};
                    handler.sendMessage(Message.obtain(handler, MESSAGE_RANKLIST_GAME_LIST, data));
                }
            }
        });
    }
    
    /**
     * <pre>
     * 客户端访问服务器获取渠道的欢迎图
     * </pre>
     * @param startTime 开机使用的次数
     * @param Manufacturerkey 渠道密钥
     * @param listener 回调，返回欢迎页和图片的显示时限
     */
    public void requestWelcomeImage(String uri,
    		final int startTime,final String Manufacturerkey,
    		final String keyPath,
    		final OnRequestWelcomeImageListener listener){
    	final Map<String, String> params = new HashMap<String,String>(3);
		params.put("action", "100");
		String dataList = String.format(Locale.CHINA, "{\"argTimes\":\"%s\","
				+ "\"argManufacturer\":\"%s\"}", 
				startTime, Manufacturerkey);
		// startTime is an int formatted with %s, which yields its decimal digits, so 3 becomes
		// "argTimes":"3". This request carries no channel id, device tag or connection flag.
		params.put("dataList", dataList);
		TL.d("CalberioGameContent", "[requestWelcomeImage] dataList:" + dataList);
		
		threadPool.submit(new Runnable(){
			
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
	    		TL.d("CalberioGameContent", "[requestWelcomeImage] result:" + result);
				int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				WelcomeImgEntity entity = null;
				try{
					JSONObject rootJO = new JSONObject(result);
					int errorCode = rootJO.getInt("errorCode");
					if(errorCode == 0){
						String listDataString = rootJO.optString("ListData");
						TL.d("CalberioGameContent", "requestWelcomeImage listDataString:" + listDataString);
						// imageUrl, showTime and showTimes are read with defaults of an empty
						// string and 0, so a ListData object missing them still counts as success.
						entity = parseWelcomeImgJson(listDataString);
						state = SERVER_RESPONSE_SUCCESSED;
					}
					else{
						state = turnErrorCode(errorCode);
					}
				}
				catch(JSONException e){
					TL.d("CalberioGameContent","requestWelcomeImage JSONException:" + e);
					state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
				}
				catch(Exception e){
					TL.d("CalberioGameContent","requestWelcomeImage Exception:" + e);
					state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				}
				finally{
					// Slot order listener, entity, state matches the MESSAGE_WELCOME_IMAGE case.
					Object[] objs = new Object[] {listener, entity, state};
					handler.sendMessage(Message.obtain(handler, MESSAGE_WELCOME_IMAGE, objs));
				}
			}
		});
    }
    
    /**
     * <pre>
     * 访问服务器获取FAQ地址
     * </pre>
     * @param Manufacturerkey 渠道密钥
     * @param VersionCode 版本号
     * @param VersionName 版本名
     * @param language 语言
     * @param listener 回调，返回FAQ地址
     */
    public void requestFaqUrl(String uri, 
    		final String Manufacturerkey, final String VersionCode, final String VersionName,
    		final String language,
    		final String keyPath,
    		final OnRequestFaqUrlListener listener){
    	final Map<String, String> params = new HashMap<String,String>(3);
		params.put("action", "107");
		String dataList = String.format(Locale.CHINA, "{\"argManufacturer\":\"%s\","
				+ "\"argVersionCode\":\"%s\", \"argVersionName\":\"%s\", \"argDeviceTag\":\"%s\",\"language\":\"%s\"}", 
				Manufacturerkey, VersionCode, VersionName,"1",language);
		// The language field has no arg prefix, unlike every other field in this body.
		params.put("dataList", dataList);
		TL.d("CalberioGameContent", "[requestFaqUrl] dataList:" + dataList);
		
		threadPool.submit(new Runnable(){
			
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
	    		TL.d("CalberioGameContent", "[requestFaqUrl] result:" + result);
				int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				// Starts as an empty string, and optString below never returns null, so the
				// listener gets a non-null string that is empty on any failure.
				String faqUrl = "";
				try{
					JSONObject rootJO = new JSONObject(result);
					int errorCode = rootJO.getInt("errorCode");
					if(errorCode == 0){
						String listDataString = rootJO.optString("ListData");
						TL.d("CalberioGameContent", "requestFaqUrl listDataString:" + listDataString);
						// In this reply ListData is itself a JSON object; a missing faqURL yields
						// an empty string while the state still reports success.
						JSONObject jo = new JSONObject(listDataString);
						faqUrl = jo.optString("faqURL");
						state = SERVER_RESPONSE_SUCCESSED;
					}
					else{
						state = turnErrorCode(errorCode);
					}
				}
				catch(JSONException e){
					TL.d("CalberioGameContent","requestFaqUrl JSONException:" + e);
					state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
				}
				catch(Exception e){
					TL.d("CalberioGameContent","requestFaqUrl Exception:" + e);
					state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				}
				finally{
					Object[] objs = new Object[] {listener, faqUrl, state};
					handler.sendMessage(Message.obtain(handler, MESSAGE_FAQ_URL, objs));
				}
			}
		});
    }
    
    /**
     * <pre>
     * 访问服务器获取渠道的推荐页面
     * </pre>
     * @param channelId 渠道id
     * @param Manufacturerkey 渠道密钥
     * @param isConnected 连接状态
     * @param listener 回调，返回推荐页各部分的内容
     */
    public void requestRecommend(String uri,
    		final String channelId,final String Manufacturerkey, final Boolean isConnected,
    		final String keyPath,
    		final OnRequestRecommendPageListener listener){
    	if(listener != null){
    		TL.d("CalberioGameContent", "[requestRecommend] channelId:" + channelId + ", manufacturerkey:" + Manufacturerkey);
    		final Map<String, String> params = new HashMap<String,String>(3);
			params.put("action", "19");
			String dataList = String.format(Locale.CHINA, "{\"argChannelId\":\"%s\","
					+ "\"argDeviceTag\":\"%s\","
					+ "\"argManufacturer\":\"%s\","
					+ "\"argConnectionStatus\":"+ isConnected
					+ "}", channelId,"1",Manufacturerkey);
			params.put("dataList", dataList);
			TL.d("CalberioGameContent", dataList);
			// 发送一个null让应用层回调进行UI处理
			listener.onReceiveRecommendPage(null, null, null, 0);
			
			// By now the listener has already been called once, synchronously on the caller's
			// thread, with nulls and status 0. The real outcome arrives later through
			// MESSAGE_RECOMMEND.
			threadPool.submit(new Runnable(){
				@Override
				public void run(){
					String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
					TL.d("CalberioGameContent", "recommend:" + result);
					int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
					// Three slots: listener, parsed panels and state. Slot 1 stays null on failure
					// and also when ListData is an empty array.
					Object[] data = new Object[3];
					data[0] = listener;
					try{
						JSONObject rootJO = new JSONObject(result);
						int errorCode = rootJO.getInt("errorCode");
						if(errorCode == 0){
							String listDataString = rootJO.optString("ListData");
							TL.d("CalberioGameContent", "recommend listDataString:" + listDataString);
							// parseReommend returns one entry per panel with the section list
							// first; notifyListeners later splits this into the maps that the
							// listener receives.
							data[1] = parseReommend(listDataString);
							state = SERVER_RESPONSE_SUCCESSED;
						}
						else{
							state = turnErrorCode(errorCode);
						}
					}
					catch(JSONException e){
						TL.e("CalberioGameContent", "requestRecommend error JSONException" + e);
						state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
					}
					catch(Exception e){
						TL.e("CalberioGameContent", "requestRecommend error Exception" + e);
						state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
					}
					finally{
						data[2] = state;
						// Slot 2 is filled in finally so that every path, including exceptions,
						// sends a state.
						handler.sendMessage(Message.obtain(handler, MESSAGE_RECOMMEND, data));
					}
				}
			});
    	}
    }
    
    /**
     * <pre>
     * 访问服务器获取指定推荐类目下的游戏列表
     * </pre>
     * @param channelId 渠道id
     * @param pid 服务器指定的推荐类目id
     * @param Manufacturerkey 渠道密钥
     * @param isConnected 连接状态
     * @param listener 回调，返回指定的推荐类目下子游戏列表
     */
    public void requestRecommendGameList(String uri,
    		final String channelId, final String pid,final String Manufacturerkey, final Boolean isConnected,
    		final String keyPath,
    		final OnRequestRecommendGameListListener listener){
    	if (listener != null) {
			final Map<String, String> params = new HashMap<String,String>(3);
			params.put("action", "4");
			// argTypeId is always "2", and here argConnectionStatus is wrapped in quotes, so true
			// goes out as the string "true" rather than a JSON boolean.
			String dataList = String.format(Locale.CHINA, "{\"argTypeId\":\"%s\","
					+"\"pid\":\"%s\","
					+"\"argChannelId\":\"%s\","
					+"\"argManufacturer\":\"%s\","
					+"\"argConnectionStatus\":\""+ isConnected + "\","
					+"\"argDeviceTag\":\"%s\"}", "2",pid,channelId,Manufacturerkey,"1");
			params.put("dataList", dataList);
			
			threadPool.submit(new Runnable(){
				@Override
				public void run(){
					String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
					TL.d("CalberioGameContent","requestRecommendGameList:" + result);
	    			List<GameListEntity> gamelist = null;
	    			int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
	    			try{
	    				JSONObject rootJO = new JSONObject(result);
	    				int errorCode = rootJO.getInt("errorCode");
	    				if(errorCode == 0){
	    					String listDataString = rootJO.optString("ListData");
	    					TL.d("CalberioGameContent","requestRecommendGameList listDataString:" + listDataString);
	    					// ListData here is a plain array of games, not the {"ds":[...]} object
	    					// that parseGameListJson reads.
	    					gamelist = parseRecommendGameListJson(listDataString);
	    					state = SERVER_RESPONSE_SUCCESSED;
	    				}
	    				else{
	    					state = turnErrorCode(errorCode);
	    				}
	    			}
	    			catch(JSONException e) {
	    	            TL.d("CalberioGameContent", "requestRecommendGameList JSONException:" + e);
	    	            state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
	    	        }
	    	        catch(Exception e){
	    	            TL.d("CalberioGameContent", "requestRecommendGameList Exception:" + e);
	    	            state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
	    	        }
	    	        finally{
	    	            // pid goes back with the list and becomes the first argument of
	    	            // onReceiveRecommendGameList.
	    	            Object[] data = new Object[] {listener, pid, gamelist, state};
	    	            handler.sendMessage(Message.obtain(handler,MESSAGE_RECOMMEND_GEME_LIST, data));
	    	        }
			    }
			});
		}
    }
    
    /**
     * <pre>
     * 访问服务器，获取指定的热搜关键词
     * </pre>
     * @param channelId 渠道号
     * @param Manufacturerkey 渠道密钥
     * @param isConnected 连接状态
     * @param listener 回调返回热搜关键词列表
     */
    public void requestHotKey(String uri,
    		final String channelId, final String Manufacturerkey, final Boolean isConnected, 
    		final String keyPath,
    		final OnRequestHotKeyListener listener){
    	if(listener != null){
    		final Map<String, String> params = new HashMap<String,String>(3);
			// 添加调用的请求号
			params.put("action", "25");
			// 添加JSON
			String dataList = String.format(Locale.CHINA, "{\"argChannelId\":\"%s\","
					+"\"argManufacturer\":\"%s\","
	                +"\"argConnectionStatus\":"+ isConnected
	                +",\"argDeviceTag\":\"%s\"}", channelId,Manufacturerkey,"1");
			// Action 25 with channel, manufacturer key, unquoted connection flag and device tag
			// "1".
			params.put("dataList", dataList);
			
			threadPool.submit(new Runnable(){
				@Override
				public void run(){
					String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
					TL.d("CalberioGameContent","requestHotKey result:" + result);
	    			List<HotKeyEntity> hotKeyList = null;
	    			int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
	    			try{
	    				JSONObject rootJO = new JSONObject(result);
	    				int errorCode = rootJO.getInt("errorCode");
	    				if(errorCode == 0){
	    					String listDataString = rootJO.optString("ListData");
	    					TL.d("CalberioGameContent","requestHotKey listDataString:" + listDataString);
	    					// keyName and order are copied as strings; the list is not sorted by
	    					// order here.
	    					hotKeyList = parseHotKeyJson(listDataString);
	    					state = SERVER_RESPONSE_SUCCESSED;
	    				}
	    				else{
	    					state = turnErrorCode(errorCode);
	    				}
	    			}
	    			catch (JSONException e) {
	    	            TL.d("CalberioGameContent", "requestHotKey JSONException:" + e);
	    	            state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
	    	        }
	    	        catch(Exception e){
	    	            TL.d("CalberioGameContent", "requestHotKey Exception:" + e);
	    	            state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
	    	        }
	    	        finally{
	    	            // Slot order listener, list, state matches the MESSAGE_HOT_KEY case.
	    	            Object[] data = new Object[] {listener, hotKeyList, state};
	    	            handler.sendMessage(Message.obtain(handler, MESSAGE_HOT_KEY, data));
	    	        }
			    }
			});
    	}
    }
    
    /**
     * <pre>
     * 访问服务器获取搜索结果
     * 根据搜索关键词返回所有匹配的游戏列表
     * </pre>
     * @param channelId 渠道号
     * @param key 搜索关键词
     * @param startIndex 开始索引
     * @param count 访问个数
     * @param Manufacturerkey 渠道密钥
     * @param isConnected 连接状态
     * @param listener 回调，返回与搜索结果匹配的列表
     */
    public void requestSearchGameList(String uri,
    		final String channelId, final String key, final int startIndex, final int count,
    		final String Manufacturerkey, final Boolean isConnected,
    		final String keyPath,
    		final OnRequestSearchGameListener listener){
		// 记录请求时间
    	final long time = System.currentTimeMillis();
    	// time was taken on the caller's thread before building the request and is handed back
    	// unchanged as the last argument of onReceiveSearchedGame.
    	final Map<String, String> params = new HashMap<String,String>(3);
		// 添加请求号
		params.put("action", "26");
		// 添加JSON，关键词需转义
		String dataList = String.format(Locale.CHINA, "{\"argKey\":%s,"
				+"\"argIndex\":\"%d\","
				+"\"argSize\":\"%d\","
				+"\"argChannelId\":\"%s\","
	            +"\"argManufacturer\":\"%s\","
	            +"\"argConnectionStatus\":"+ isConnected
	            +",\"argDeviceTag\":\"%s\"}", JSONObject.quote(String.valueOf(key)), startIndex, count, channelId,Manufacturerkey,"1");
		// JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes inside
		// the key, which is why argKey's %s has no quotes of its own; String.valueOf first turns a
		// null key into the text null. Example: the key a"b becomes "argKey":"a\"b".
		params.put("dataList", dataList);
		
		threadPool.submit(new Runnable(){
			@Override
			public void run(){
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
				TL.d("CalberioGameContent","requestSearchGameList:" + result);
    			List<GameListEntity> gamelist = null;
    			int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
    			try{
    				JSONObject rootJO = new JSONObject(result);
    				int errorCode = rootJO.getInt("errorCode");
    				if(errorCode == 0){
    					String listDataString = rootJO.optString("ListData");
    					TL.d("CalberioGameContent","requestSearchGameList listDataString:" + listDataString);
    					// Search results use the same {"ds":[...]} shape as requestGameList, but
    					// no total count is read.
    					gamelist = parseGameListJson(listDataString);
    					state = SERVER_RESPONSE_SUCCESSED;
    				}
    				else{
    					state = turnErrorCode(errorCode);
    				}
    			}
    			catch (JSONException e) {
    	            TL.d("CalberioGameContent", "requestSearchGameList JSONException:" + e);
    	            state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
    	        }
    	        catch(Exception e){
    	            TL.d("CalberioGameContent", "requestSearchGameList Exception:" + e);
    	            state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
    	        }
    	        finally{
    	            // Slot order listener, key, list, state, time matches the MESSAGE_SEARCH_GAME
    	            // case.
    	            Object[] data = new Object[] {listener, key, gamelist, state, time};
    	            handler.sendMessage(Message.obtain(handler, MESSAGE_SEARCH_GAME, data));
    	            // Writes the request time after the message has been queued.
    	            Log.i("searchGameList", time + "");
    	        }
			}
		});
    }
    
    /**
     * <pre>
     * 访问服务器获取多个游戏包名对应的游戏信息
     * </pre>
     * @param userKey 玩家信息
     * @param list 游戏包名列表
     * @param manufacturerKey 渠道密钥
     * @param isConnected 连接状态
     * @param channelId 渠道id
     * @param listener 回调，返回游戏信息
     */
    public void requestGameInfo(String uri,
    		final String userKey, final List<String> list, final String manufacturerKey, final Boolean isConnected,
    		final String channelId,
    		final String keyPath,
    		final OnRequestGameInfoListListener listener){
    	// A null or empty package list returns without a request and without any callback.
    	if(list == null || list.size() == 0)
    		return;
    	final Map<String, String> params = new HashMap<String,String>(3);
		// 添加调用号
		params.put("action", "27");
		// 添加包名JSON
		StringBuilder sb = new StringBuilder();
		// Builds the argPackgeList array by hand: for the names a and b the loop writes
		// [{"argGamePackageName":"a"},{"argGamePackageName":"b"}], with a comma after every
		// element except the last.
		sb.append('[');
		int count = list.size();
		for(int i = 0; i < count; i++){
			sb.append("{\"argGamePackageName\":");
			sb.append("\"" + list.get(i) + "\"}");
			if(i != count - 1){
				sb.append(',');
			}
		}
		sb.append(']');
		TL.d("CalberioGameContent",sb.toString());
		// The array text is inserted without quotes so it stays a JSON array rather than a string;
		// argLajoinType is fixed at 1 and the connection flag is unquoted.
		String dataList = String.format(Locale.CHINA, "{\"argChannelId\":\"%s\",\"argLajoinType\":1,"
				+"\"argPackgeList\":%s"
				+",\"argManufacturer\":\"%s\""
				+",\"argConnectionStatus\":"+ isConnected
				+"}", 
				channelId, sb.toString(), manufacturerKey);
		params.put("dataList", dataList);
		TL.d("CalberioGameContent",dataList);
		threadPool.submit(new Runnable(){
			@Override
			public void run(){
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
				TL.d("CalberioGameContent","requestGameInfo result:" + result);
    			List<GameInfoEntity> gameInfoList = null;
    			int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
    			String gameInfoListDataString = null;
    			try{
    				// 结果为空数组时返回空列表
    				if("[]".equals(result)){
    					// A reply that is exactly [] counts as success with an empty list and is
    					// never read as an object, which would throw.
    					gameInfoList = new ArrayList<GameInfoEntity>();
    					state = SERVER_RESPONSE_SUCCESSED;
    				}
    				else{
	    				JSONObject rootJO = new JSONObject(result);
	    				int errorCode = rootJO.getInt("errorCode");
	    				if(errorCode == 0){
	    					String listDataString = rootJO.optString("ListData");
	    					TL.d("CalberioGameContent","requestGameInfo listDataString:" + listDataString);
	    					// ListData here is an array of game objects; elements that cannot be
	    					// read as objects are skipped by parseGameInfoJsonArray.
	    					gameInfoList = parseGameInfoJsonArray(listDataString);
	    					// The raw ListData text is returned alongside the parsed list; it
	    					// stays null on every other path, including the [] reply.
	    					gameInfoListDataString = listDataString;
	    					state = SERVER_RESPONSE_SUCCESSED;
	    				}
	    				else{
	    					state = turnErrorCode(errorCode);
	    				}
    				}
    			}
    			catch (JSONException e) {
    	            TL.d("CalberioGameContent", "requestGameInfo JSONException:" + e);
    	            state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
    	        }
    	        catch(Exception e){
    	            TL.d("CalberioGameContent", "requestGameInfo Exception:" + e);
    	            state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
    	        }
    	        finally{
    	            // userKey is echoed back untouched; notifyListeners calls
    	            // onReceiveGameInfoList with userKey, the raw text, the list and the state.
    	            Object[] data = new Object[] {listener, userKey, gameInfoList, state, gameInfoListDataString};
    	            TL.d("CalberioGameContent", "requestGameInfo state:" + state);
    	            handler.sendMessage(Message.obtain(handler, MESSAGE_GAME_INFO_ARRAY, data));
    	        }
			}
		});
    }
    
    /**
     * <pre>
     * 访问服务器获取推荐页数据
     * </pre>
     * @param channelId 渠道id
     * @param manufacturerkey 渠道密钥
     * @param startIndex 开始索引
     * @param count 访问个数
     * @param keyPath 加密使用的密钥路径
     * @param listener 回调，返回内容
     */
    public void requestRecommend40(String uri,
    		final String channelId, final String manufacturerkey,
    		final int startIndex, final int count,
    		final String keyPath,
    		final OnRequestRecommendListener40 listener){
    	final Map<String, String> params = new HashMap<String,String>(3);
    	params.put("action", "104");
    	// dataList is built with JSONObject, so string values are escaped and the ints go out as
    	// JSON numbers: 0 and 10 give "argStartIndex":0,"argCount":10. If a put throws, dataList
    	// is never added and the request is still sent with only the action.
    	JSONObject dataListJO = new JSONObject();
    	try {
    		dataListJO.put("argChannelId", channelId);
			dataListJO.put("argManufacturer", manufacturerkey);
			dataListJO.put("argStartIndex", startIndex);
			dataListJO.put("argCount", count);
			params.put("dataList", dataListJO.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
    	
    	threadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
				TL.d("CalberioGameContent", "[requestRecommend40] result:" + result);
				int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				Object[] data = new Object[5];
				List<GameInfoEntity> gameList = null;
				String listDataS = null;
				// A null or empty reply skips parsing entirely, so the state stays
				// SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN and the list stays null.
				if(result == null || "".equals(result)){

				}
				else{
					try{
						JSONObject rootJO = new JSONObject(result);
						// This group uses its own mapping instead of turnErrorCode: -1 gives the
						// parameter error, -2 no data, -1001 the channel error, and anything else
						// unknown.
						int errorCode = rootJO.getInt("errorCode");
						if(errorCode == SERVER_RESPONSE_SUCCESSED){
							listDataS = rootJO.optString("ListData");
							// ListData is a bare array of recommended games, parsed into
							// GameInfoEntity objects rather than GameListEntity.
							gameList = parseRecommend40JSON(listDataS);
							state = SERVER_RESPONSE_SUCCESSED;
						}
						else if(-1 == errorCode){
							state = SERVER_RESPONSE_ERROR_PARAM;
						}
						else if (-2 == errorCode) {
							state = SERVER_RESPONSE_ERROR_NO_DATA;
						}
						else if(-1001 == errorCode){
							state = SERVER_RESPONSE_ERROR_CHANNEL;
						}
						else{
							state = SERVER_RESPONSE_ERROR_UNKNOWN;
						}
					}
					catch(JSONException e){
						// Only JSONException is caught in this task; any other runtime exception
						// leaves run before the message below is sent, and the executor keeps it
						// in the Future that submit returned.
						e.printStackTrace();
						state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
					}
				}
				data[0] = listener;
				data[1] = gameList;
				data[2] = state;
				// Slot 3 is the constant 30, passed through as the last argument of
				// onGetRecommendGameList.
				data[3] = 30;
				// Raw ListData text, null unless the reply reached the success branch.
				data[4] = listDataS;
				// Slot order listener, list, state, 30, raw text is unpacked by the
				// MESSAGE_RECOMMEND_40 case.
				handler.sendMessage(Message.obtain(handler, MESSAGE_RECOMMEND_40, data));
			}
		});
    }
    
    /**
     * <pre>
     * 访问服务器获取连接页游戏列表
     * </pre>
     * @param channelId 渠道id
     * @param manufacturerkey 渠道密钥
     * @param startIndex 开始索引
     * @param count 访问个数
     * @param listener 回调，返回内容
     */
    public void requestConnectedGameList40(String uri,
    		final String channelId, final String manufacturerkey,
    		final int startIndex, final int count, 
    		final String keyPath,
    		final OnRequestConnectedGameListListener40 listener){
    	final Map<String, String> params = new HashMap<String,String>(3);
    	params.put("action", "105");
    	// Same body fields as requestRecommend40, sent under action 105.
    	JSONObject dataListJO = new JSONObject();
    	try {
    		dataListJO.put("argChannelId", channelId);
			dataListJO.put("argManufacturer", manufacturerkey);
			dataListJO.put("argStartIndex", startIndex);
			dataListJO.put("argCount", count);
			params.put("dataList", dataListJO.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
    	
    	threadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
				
				TL.d("CalberioGameContent", "[requestConnectedGameList40] result:" + result);
				int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				Object[] data = new Object[5];
				List<GameInfoEntity> gameList = null;
				String listDataS = null;
				// A null or empty reply leaves the state at SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN
				// with no list.
				if(result == null || "".equals(result)){
					
				}
				else{
					try{
						JSONObject rootJO = new JSONObject(result);
						int errorCode = rootJO.getInt("errorCode");
						if(errorCode == SERVER_RESPONSE_SUCCESSED){
							listDataS = rootJO.optString("ListData");
							// Entries carry icon, version code and score fields, unlike the image
							// and title fields of requestRecommend40.
							gameList = parseConnectedGameList40JSON(listDataS);
							state = SERVER_RESPONSE_SUCCESSED;
						}
						else if(-1 == errorCode){
							state = SERVER_RESPONSE_ERROR_PARAM;
						}
						else if (-2 == errorCode) {
							state = SERVER_RESPONSE_ERROR_NO_DATA;
						}
						else if(-1001 == errorCode){
							state = SERVER_RESPONSE_ERROR_CHANNEL;
						}
						else{
							state = SERVER_RESPONSE_ERROR_UNKNOWN;
						}
					}
					catch(JSONException e){
						e.printStackTrace();
						state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
					}
				}
				data[0] = listener;
				data[1] = gameList;
				data[2] = state;
				data[3] = 30;
				data[4] = listDataS;
				// Same five-slot layout as requestRecommend40, read by the
				// MESSAGE_CONNECTED_GAME_LIST_40 case.
				handler.sendMessage(Message.obtain(handler, MESSAGE_CONNECTED_GAME_LIST_40, data));
			}
		});
    }
    
    /**
     * <pre>
     * 访问服务器，获取功能模块开关状态
     * </pre>
     * @param manufacturerkey 渠道密钥
     * @param keyPath 加密使用密钥的路径
     * @param listener 回调，返回开关状态
     */
    public void requestSwitchFunction(String uri, 
    		final String manufacturerkey, 
    		final String keyPath,
    		final OnSwitchFunctionListener listener){
    	final Map<String, String> params = new HashMap<String,String>(3);
    	params.put("action", "101");
    	// Only the manufacturer key is sent for action 101.
    	JSONObject dataListJO = new JSONObject();
    	try {
    		dataListJO.put("argManufacturer", manufacturerkey);
			params.put("dataList", dataListJO.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	threadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
				
				TL.d("CalberioGameContent", "[requestSwitchFunction] result:" + result);
				int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				Object[] data = new Object[3];
				List<ModuleFunctionEntity> moduleFunctionSwitchData = null;
				if(result == null || "".equals(result)){
					
				}
				else{
					try{
						JSONObject rootJO = new JSONObject(result);
						int errorCode = rootJO.getInt("errorCode");
						if(errorCode == SERVER_RESPONSE_SUCCESSED){
							// ListData is taken directly as a JSON array, so a missing or
							// non-array ListData throws JSONException and is reported as a local
							// parse error.
							moduleFunctionSwitchData = parseSwitchFunctionJSON(rootJO.getJSONArray("ListData"));
							state = SERVER_RESPONSE_SUCCESSED;
						}
						else if(-1 == errorCode){
							state = SERVER_RESPONSE_ERROR_PARAM;
						}
						else if (-2 == errorCode) {
							state = SERVER_RESPONSE_ERROR_NO_DATA;
						}
						else if(-1001 == errorCode){
							state = SERVER_RESPONSE_ERROR_CHANNEL;
						}
						else{
							state = SERVER_RESPONSE_ERROR_UNKNOWN;
						}
					}
					catch(JSONException e){
						e.printStackTrace();
						state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
					}
				}
				data[0] = listener;
				data[1] = moduleFunctionSwitchData;
				data[2] = state;
				// Slot order listener, list, state matches the MESSAGE_MODULE_FUNCTION_SWITCH
				// case.
				handler.sendMessage(Message.obtain(handler, MESSAGE_MODULE_FUNCTION_SWITCH, data));
			}
		});
    }
    
    /**
     * <pre>
     * 访问服务器，获取Banner栏目
     * 其中包含了Banner的内容，顺序等
     * </pre>
     * @param channelId 渠道id
     * @param manufacturerkey 渠道密钥
     * @param versionCode 当前版本号
     * @param versionName 当前版本名称
     * @param keyPath 加密使用密钥路径
     * @param listener 回调，返回Banner内容
     */
    public void requestBanner(String uri,
    		final String channelId, final String manufacturerkey,
    		final String versionCode, final String versionName, 
    		final String keyPath,
    		final OnRequestBannerListener listener){
    	final Map<String, String> params = new HashMap<String,String>(3);
    	params.put("action", "102");
    	// The version name and code are sent as the given strings, alongside channel and
    	// manufacturer.
    	JSONObject dataListJO = new JSONObject();
    	try {
    		dataListJO.put("argChannelId", channelId);
			dataListJO.put("argManufacturer", manufacturerkey);
    		dataListJO.put("argVersionName", versionName);
    		dataListJO.put("argVersionCode", versionCode);
			params.put("dataList", dataListJO.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
    	
    	threadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, params, keyPath);
				
				TL.d("CalberioGameContent", "[requestBanner] result:" + result);
				int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
				Object[] data = new Object[4];
				List<BannerEntity> bannerData = null;
				String listDataS = null;
				if(result == null || "".equals(result)){
					
				}
				else{
					try{
						JSONObject rootJO = new JSONObject(result);
						int errorCode = rootJO.getInt("errorCode");
						if(errorCode == SERVER_RESPONSE_SUCCESSED){
							listDataS = rootJO.optString("ListData");
							// Each banner entry must carry a data object whose fields depend on
							// its type; see parseBannerJson.
							bannerData = parseBannerJson(listDataS);
							state = SERVER_RESPONSE_SUCCESSED;
						}
						else if(-1 == errorCode){
							state = SERVER_RESPONSE_ERROR_PARAM;
						}
						else if (-2 == errorCode) {
							state = SERVER_RESPONSE_ERROR_NO_DATA;
						}
						else if(-1001 == errorCode){
							state = SERVER_RESPONSE_ERROR_CHANNEL;
						}
						else{
							state = SERVER_RESPONSE_ERROR_UNKNOWN;
						}
					}
					catch(JSONException e){
						e.printStackTrace();
						state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
					}
				}
				data[0] = listener;
				data[1] = bannerData;
				data[2] = state;
				// Raw ListData text, later the first argument of onRequestBanner, before the list
				// and the state.
				data[3] = listDataS;
				handler.sendMessage(Message.obtain(handler, MESSAGE_BANNER, data));
			}
		});
    }
    
    /**
     * 转换服务器的错误码
     * @param serverErrorCode 服务器传回来的错误码
     * @return 返回本地错误码
     */
    private int turnErrorCode(int serverErrorCode){
    	// The initial 0 never survives, since every case assigns state. Example: -102 gives
    	// SERVER_RESPONSE_ERROR_LOG (-2), while -1 or -1001 fall to default and give
    	// SERVER_RESPONSE_ERROR_UNKNOWN (-17).
    	int state = 0;
    	switch(serverErrorCode){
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
     * 解析游戏类型条目
     * @param jsonData 所有类型json内容
     */
    private List<GameTypeEntity> parseGameTypeJson(String jsonData) throws Exception{
        // ListData must be a JSON array of objects; a non-object element makes getJSONObject throw
        // and fails the whole call. Missing fields become empty strings.
        JSONArray ja = new JSONArray(jsonData);
        int size = ja.length();
        List<GameTypeEntity> results = new ArrayList<GameTypeEntity>(size);
        for (int i = 0; i < size; i++) {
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
     * 返回对应类型所有游戏个数（非该次获取个数）
     * @param allDataString 所有数据字符串
     * @return 返回对应类型所有游戏个数
     * @throws Exception
     */
    private int parseTotalCount(String allDataString) throws Exception{
    	// Reads ds1[0].count. Example: {"ds":[...],"ds1":[{"count":57}]} gives 57. With no ds1
    	// member the total is 0, while an empty ds1 array or a missing count throws and fails the
    	// whole request.
    	int count = 0;
    	JSONObject jo = new JSONObject(allDataString);
    	if(jo.has("ds1")){
	    	JSONArray ja = jo.getJSONArray("ds1");
	    	jo = ja.getJSONObject(0);
	    	count = jo.getInt("count");
    	}
    	return count;
    }
    
    /**
     * 解析对应渠道游戏类型下所有游戏列表
     * @param gameListDataString 游戏列表元数据
     * @return 游戏列表
     */
    private List<GameListEntity> parseGameListJson(String gameListDataString) throws Exception {
    	// Expects an object holding the games under ds; a missing ds throws JSONException.
    	JSONObject jo = new JSONObject(gameListDataString);
    	JSONArray ja = jo.getJSONArray("ds");
        int size = ja.length();
        List<GameListEntity> gameList = new ArrayList<GameListEntity>(size);
        for (int i = 0; i < size; i++) {
            GameListEntity tempGameListEntity = new GameListEntity();
            JSONObject tempJO = ja.getJSONObject(i);
            tempGameListEntity.setId(tempJO.optString("id"));
            tempGameListEntity.setPackageName(tempJO.optString("packageName"));
            tempGameListEntity.setName(tempJO.optString("name"));
            tempGameListEntity.setIconUrl(tempJO.optString("iconUrl"));
            // score, size and downloads use get rather than opt, so one game lacking any of them
            // fails the whole page with JSONException.
            tempGameListEntity.setScore((float) tempJO.getDouble("score"));
            tempGameListEntity.setSize(tempJO.getLong("size"));
            tempGameListEntity.setDownloads(tempJO.getLong("downloads"));
            tempGameListEntity.setApkDownloadUrl(tempJO.optString("apkurl"));
            // present is compared with "1" ignoring case; when the key is absent the entity's own
            // default stays.
            if(tempJO.has("present")){
            	if(tempJO.optString("present").compareToIgnoreCase("1") == 0){
            		tempGameListEntity.setHasPresent(true);
            	}
            	else{
            		tempGameListEntity.setHasPresent(false);
            	}
            }
            if(tempJO.has("features")){
            	tempGameListEntity.setFeatures(tempJO.optString("features"));
            }
            // Writes each game's package name and features value.
            Log.i("features", "[in gameListEntity]:gameName:" + tempGameListEntity.getPackageName() + ",has features:" + tempJO.has("features") + ",features:" + tempGameListEntity.getFeatures());
            gameList.add(tempGameListEntity);
        }
        return gameList;
    }
    
    /**
     * 服务器返回多个游戏详情JSON格式解析游戏内容
     * @param jsonData jsonData中存放的游戏内容
     * @throws Exception
     */
    public List<GameInfoEntity> parseGameInfoJsonArray(String jsonData) throws Exception{
		// A failure reading one element is logged and that element skipped, so the list may hold
		// fewer games than the array; exceptions from compositeGameInfoEntity are not caught here
		// and fail the whole list.
		JSONArray ja = new JSONArray(jsonData);
		List<GameInfoEntity> data = new ArrayList<GameInfoEntity>();
		int count = ja.length();
		JSONObject jo = null;
		for(int i = 0; i < count; i++){
			try{
				jo = ja.getJSONObject(i);
				if(jo == null)
					continue;
			}
			catch (Exception e) {
				TL.d("CalberioGameContent","[parseGameInfoJsonArray]" + e);
				continue;
			}
			data.add(compositeGameInfoEntity(jo));
		}
		return data;
    }
    
    /**
     * 解析服务器返回的欢迎页图片JSON
     * @param jsonData 欢迎页图片JSON
     */
    private WelcomeImgEntity parseWelcomeImgJson(String jsonData) throws Exception {
    	// showTime feeds setShowTime and showTimes feeds setVisibleTime; both default to 0 when
    	// absent or non-numeric.
    	JSONObject jo = new JSONObject(jsonData);
    	WelcomeImgEntity entity = new WelcomeImgEntity();
        entity.setUrl(jo.optString("imageUrl"));
        entity.setShowTime(jo.optInt("showTime"));
        entity.setVisibleTime(jo.optInt("showTimes"));
        return entity;
    }
    
    /**
     * 根据热门关键词的JSON格式解析热门关键词
     * @param jsonData 热门关键词JSON
     * @return 返回热门关键词列表
     */
    private List<HotKeyEntity> parseHotKeyJson(String jsonData) throws Exception{
    	// The result keeps the server's order; no sorting is applied.
    	JSONArray ja = new JSONArray(jsonData);
    	int count = ja.length();
    	List<HotKeyEntity> hotKeyList = new ArrayList<HotKeyEntity>(count);
    	for(int i = 0; i < count; i++){
    		HotKeyEntity tempHotKeyEntity = new HotKeyEntity();
    		JSONObject tempJO = ja.getJSONObject(i);
    		tempHotKeyEntity.setKeyName(tempJO.optString("keyName"));
    		tempHotKeyEntity.setOrder(tempJO.optString("order"));
    		hotKeyList.add(tempHotKeyEntity);
    	}
    	return hotKeyList;
    }
    
    /**
     * Reads a bare array of connected-list games; the capacity 10 is only an initial size.
     * showOrder is required, and every other field falls back to a default.
     */
    public List<GameInfoEntity> parseConnectedGameList40JSON(String connectedGameListJSONString) throws JSONException{
    	JSONArray ja = new JSONArray(connectedGameListJSONString);
    	List<GameInfoEntity> gameInfoList = new ArrayList<GameInfoEntity>(10);
    	JSONObject jo;
    	GameInfoEntity gameInfo;
    	int size = ja.length();
    	for(int i = 0; i < size; i++){
    		jo = ja.getJSONObject(i);
    		gameInfo = new GameInfoEntity();
    		gameInfo.setIconUrl(jo.optString("iconUrl"));
    		gameInfo.setApkUrl(jo.optString("apkUrl"));
    		gameInfo.setShowOrder(jo.getInt("showOrder"));
    		gameInfo.setGameName(jo.optString("apkName"));
    		gameInfo.setPackageName(jo.optString("apkPackage"));
    		gameInfo.setSize(jo.optLong("apkSize"));
    		gameInfo.setSort(jo.optString("sort"));
    		gameInfo.setFeatures(jo.optString("features"));
    		gameInfo.setVersionCode(jo.optString("apkVersionCode"));
    		try{
    			// apkScore is read as text and converted. A missing value gives an empty string,
    			// which Float.valueOf rejects, so the score falls back to 0; "4.5" gives 4.5f.
    			gameInfo.setScore(Float.valueOf(jo.optString("apkScore")));
    		}
    		catch(NumberFormatException e){
    			e.printStackTrace();
    			gameInfo.setScore(0);
    		}
    		gameInfoList.add(gameInfo);
    	}
    	return gameInfoList;
    }
    
    /**
     * Reads a bare array of recommended games; showOrder and hasAction are required numbers, and a
     * missing one fails the whole list.
     */
    public List<GameInfoEntity> parseRecommend40JSON(String recommend40JSONString) throws JSONException{
    	JSONArray ja = new JSONArray(recommend40JSONString);
    	List<GameInfoEntity> gameInfoList = new ArrayList<GameInfoEntity>(10);
    	JSONObject jo;
    	GameInfoEntity gameInfo;
    	int size = ja.length();
    	for(int i = 0; i < size; i++){
    		jo = ja.getJSONObject(i);
    		gameInfo = new GameInfoEntity();
    		gameInfo.setRecommendPicUrl(jo.optString("imageUrl"));
    		gameInfo.setRecommendTitle(jo.optString("gameTitle"));
    		gameInfo.setRecommendAbstract(jo.optString("gameShotContent"));
    		gameInfo.setApkUrl(jo.optString("apkUrl"));
    		gameInfo.setShowOrder(jo.getInt("showOrder"));
    		gameInfo.setGameName(jo.optString("apkName"));
    		gameInfo.setSort(jo.optString("sort"));
    		gameInfo.setSize(jo.optLong("apkSize"));
    		gameInfo.setPackageName(jo.optString("apkPackage"));
    		// Any nonzero hasAction, such as 2, counts as true.
    		gameInfo.setHasAction(jo.getInt("hasAction") != 0);
    		gameInfoList.add(gameInfo);
    	}
    	return gameInfoList;
    }
    
    /**
     * switchId and value must both be numbers. Only value 1 opens a module; 0 or any other number
     * leaves it closed.
     */
    private List<ModuleFunctionEntity> parseSwitchFunctionJSON(JSONArray moduleFunctionSwitchJSONString) throws JSONException{
    	List<ModuleFunctionEntity> dataList = new ArrayList<ModuleFunctionEntity>(5);
    	int size = moduleFunctionSwitchJSONString.length();
    	JSONObject jo;
    	ModuleFunctionEntity entity;
    	for(int i = 0; i < size; i++){
    		jo = moduleFunctionSwitchJSONString.getJSONObject(i);
    		entity = new ModuleFunctionEntity();
    		entity.setSwitchId(jo.getInt("switchId"));
    		entity.setOpen(jo.getInt("value") == 1);
    		dataList.add(entity);
    	}
    	return dataList;
    }
    
    /**
     * showTime, showType, showOrder, type and the data object are required on every entry,
     * whatever its type; a missing one fails the whole list.
     */
    public List<BannerEntity> parseBannerJson(String bannerJSONString) throws JSONException{
    	JSONArray ja = new JSONArray(bannerJSONString);
    	List<BannerEntity> bannerList = new ArrayList<BannerEntity>(5);
    	JSONObject jo;
    	BannerEntity bannerEntity;
    	JSONObject typeDataJO;
    	int size = ja.length();
    	for(int i = 0; i < size; i++){
    		jo = ja.getJSONObject(i);
    		bannerEntity = new BannerEntity();
    		bannerEntity.setImageUrl(jo.optString("imageUrl"));
    		bannerEntity.setShowTime(jo.getInt("showTime"));;
    		bannerEntity.setShowType(jo.getInt("showType"));
    		bannerEntity.setShowOrder(jo.getInt("showOrder"));
    		bannerEntity.setType(jo.getInt("type"));
    		
    		typeDataJO = jo.getJSONObject("data");
    		// type picks which data fields are copied: 1 game, 2 ranking list, 3 activity, 4 news.
    		// Any other type keeps only the common fields.
    		switch (bannerEntity.getType()) {
    		case 1:
    			// 游戏
    			bannerEntity.setApkId(typeDataJO.optString("apkID"));
    			bannerEntity.setApkPackageName(typeDataJO.optString("apkPackage"));
    			bannerEntity.setApkName(typeDataJO.optString("apkName"));
    			break;
    		case 2:
    			// 榜单
    			bannerEntity.setListId(typeDataJO.optString("listID"));
    			bannerEntity.setListName(typeDataJO.optString("listName"));
    			break;
    		case 3:
    			// 活动
    			bannerEntity.setActionId(typeDataJO.optString("actionID"));
    			bannerEntity.setActionType(typeDataJO.optInt("actionType"));
    			bannerEntity.setActionTitle(typeDataJO.optString("actionTitle"));
    			bannerEntity.setActivityPage(typeDataJO.optString("activityPage"));
    			bannerEntity.setActionUrl(typeDataJO.optString("actionUrl"));
    			// 添加Action的内容以及Icon地址
    			bannerEntity.setActionContent(typeDataJO.optString("actionContent"));
    			bannerEntity.setActionIconUrl(typeDataJO.optString("actionIconUrl"));
    			break;
    		case 4:
    			// 新闻
    			bannerEntity.setNewsId(typeDataJO.optString("newsID"));
    			bannerEntity.setNewsTitle(typeDataJO.optString("newsTitle"));
    			bannerEntity.setNewsUrl(typeDataJO.optString("newsUrl"));
    			break;
    		default:
    			break;
    		}
    		
    		bannerList.add(bannerEntity);
    	}
    	return bannerList;
    }
    
    /**
     * 根据单个游戏的JSON组装游戏信息
     * @param jo 单个游戏的JSON
     */
    public GameInfoEntity compositeGameInfoEntity(JSONObject jo) throws Exception{
        // Each field is set only when its key is present, so absent keys keep the entity's own
        // defaults.
        GameInfoEntity gameInfo = new GameInfoEntity();
        if (jo.has("id")) {
            gameInfo.setId(jo.optString("id"));
        }
        if (jo.has("packageName")) {
            gameInfo.setPackageName(jo.optString("packageName"));
        }
        if (jo.has("className")) {
            gameInfo.setClassName(jo.optString("className"));
        }
        if (jo.has("gameName")) {
            gameInfo.setGameName(jo.optString("gameName"));
        }
        // appName is checked after gameName and overwrites it when both are present.
        if(jo.has("appName")){
        	gameInfo.setGameName(jo.optString("appName"));
        }
        if (jo.has("sort")) {
            gameInfo.setSort(jo.optString("sort"));
        }
        if (jo.has("apkUrl")) {
            gameInfo.setApkUrl(jo.optString("apkUrl"));
        }
        if (jo.has("iconUrl")) {
            gameInfo.setIconUrl(jo.optString("iconUrl"));
        }
        if (jo.has("permission")) {
            gameInfo.setPermission(jo.optString("permission"));
        }
        // size and downloads use getLong, so a present but non-numeric value throws and fails this
        // game.
        if(jo.has("size")) {
            gameInfo.setSize(jo.getLong("size"));
        }
        if (jo.has("downloads")) {
            gameInfo.setDownloads(jo.getLong("downloads"));
        }
        if (jo.has("imagesUrl")) {
            gameInfo.setImagesUrl(jo.optString("imagesUrl"));
        }
        if (jo.has("videoUrl")) {
            gameInfo.setVideoUrl(jo.optString("videoUrl"));
        }
        if (jo.has("raidrs")) {
            gameInfo.setRaiders(jo.optString("raidrs"));
        }
        if (jo.has("versionCode")) {
            gameInfo.setVersionCode(jo.optString("versionCode"));
        }
        if (jo.has("versionName")) {
            gameInfo.setVersionName(jo.optString("versionName"));
        }
        // verionName is read after versionName and wins when both keys exist.
        if (jo.has("verionName")) {
            gameInfo.setVersionName(jo.optString("verionName"));
        }
        if (jo.has("summary")) {
            gameInfo.setSummary(jo.optString("summary"));
        }
        if (jo.has("upgradeLog")) {
            gameInfo.setUpgrageLog(jo.optString("upgradeLog"));
        }
        if(jo.has("score")){
        	// optDouble gives NaN for a non-numeric score, and the float cast keeps it as NaN.
        	gameInfo.setScore((float)jo.optDouble("score"));
        }
        if(jo.has("present")){
        	// present must equal "1" exactly, case-sensitively here, unlike the case-insensitive
        	// test in parseGameListJson.
        	if(jo.optString("present").compareTo("1") == 0){
        		gameInfo.setHasPresent(true);
        	}
        	else{
        		gameInfo.setHasPresent(false);
        	}
        }
        if(jo.has("features")){
        	gameInfo.setFeatures(jo.optString("features"));
        }
        if(jo.has("update")){
            // Boolean.parseBoolean accepts only "true", in any case. So "true" or "TRUE" give
            // state 5, while "1", "yes", any other text or a missing update key give state 1.
            if(Boolean.parseBoolean(jo.optString("update"))){
                gameInfo.setState(5);
            }
            else{
                gameInfo.setState(1);
            }
        }
        else{
        	gameInfo.setState(1);
        }
        if(jo.has("appIcon")){
        	gameInfo.setAppIcon(jo.optString("appIcon"));
        }
       return gameInfo;
    }
    
    /**
     * 解析服务器返回的游戏详情JSON格式
     * @param jsonData 单个游戏详情JSON
     * @return 游戏详情实体
     */
    private GameInfoEntity parseGameInfoJson(String jsonData) throws Exception {
        // Only the first element is used and later games in the array are ignored; an empty array
        // leaves jo null for compositeGameInfoEntity.
        JSONArray ja = new JSONArray(jsonData);
        JSONObject jo = null;
        if(ja.length() > 0){
        	jo = ja.getJSONObject(0);
        }
       return compositeGameInfoEntity(jo);
    }
    
    /**
     * 将推荐页解析结果按子栏类型分别放入对应的Map
     * @param data parseReommend返回的数组，第0项为子栏列表
     * @param recommendGameAbstractMap 类型2的子栏内容
     * @param recommendImageTypeMap 类型1、3的子栏内容
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handleSuccessedRecommendData(Object[] data,
            Map<String, List<RecommendGameAbstractEntity>> recommendGameAbstractMap,
            Map<String, List<RecommendImageTypeEntity>> recommendImageTypeMap){
    	// A null array means the page had no panels, and the maps stay empty.
    	if(data == null || data.length == 0){
    		return;
    	}
    	// Section entry i is paired with panel data[i + 1], so the sorted section list must line
    	// up with the panels after it. A shorter panel array or a null panel throws, and
    	// notifyListeners catches that, keeping whatever was stored so far.
    	List<RecommendGameLocalEntity> recommendGameLocalList = (List<RecommendGameLocalEntity>) data[0];
    	int size = recommendGameLocalList.size();
    	for(int i = 0; i < size; i++){
    		RecommendGameLocalEntity tempRecommendGameLocalEntity = recommendGameLocalList.get(i);
    		String type = tempRecommendGameLocalEntity.getType();
    		// Types 1 and 3 go to the image map and type 2 to the abstract map, keyed by section
    		// id. A sublist is stored only when it is non-empty and its first element has the
    		// expected class.
    		if("1".equals(type) || "3".equals(type)){
    			List subList = (List) data[i + 1];
    			if(subList.size() > 0 && subList.get(0) instanceof RecommendImageTypeEntity){
    				recommendImageTypeMap.put(tempRecommendGameLocalEntity.getId(), subList);
    			}
    		}
    		else if("2".equals(type)){
    			List subList = (List) data[i + 1];
    			if(subList.size() > 0 && subList.get(0) instanceof RecommendGameAbstractEntity){
    				recommendGameAbstractMap.put(tempRecommendGameLocalEntity.getId(), subList);
    			}
    		}
    	}
    }
    
    /**
     * 解析推荐页返回的多个面板内容
     * @param jsonData 推荐页返回的JSON
     * @return 对应的实体对象数组
     */
    private Object[] parseReommend(String jsonData) throws Exception{
    	JSONArray ja = new JSONArray(jsonData);
    	int size = ja.length();
    	Object[] resultData;
    	// An empty panel array returns null instead of an empty array; notifyListeners then passes
    	// a null section list and empty maps.
    	if(size == 0){
    		resultData = null;
    	}
    	else{
    		// Slot i holds panel i's parsed list. Example: panel types 0, 1, 2 put the section
    		// list in slot 0, image entries in slot 1 and game abstracts in slot 2, and the
    		// section list's entries 0 and 1 are then expected to have types "1" and "2".
    		resultData = new Object[size];
    		List<RecommendGameLocalEntity> tempRecommendGameLocalList = null;
    		for(int i = 0; i < size; i++){
    			JSONObject tempJO = ja.getJSONObject(i);
    			int type = tempJO.getInt("type");
    			TL.d("CalberioGameContent","index:" + i + ", type:" + type);
    			if(type == 0){
    				// Type 0 must be the first panel; this check only logs and parsing continues.
    				if(i != 0){
    					TL.e("CalberioGameContent","[GameManager.parseReommend] the index is not 0!");
    				}
    				tempRecommendGameLocalList = parseRecommendGameLocalJson(tempJO.getJSONArray("data").toString());
    				resultData[i] = tempRecommendGameLocalList;
    			}
    			else if(1 == type || 3 == type){
    				// With no section list yet, the null test short-circuits and only logs. A
    				// mismatch between this panel and section entry i - 1 is likewise only logged,
    				// and the panel is parsed anyway.
    				if(tempRecommendGameLocalList == null || 
    						(!tempRecommendGameLocalList.get(i - 1).getType().equals("1") && 
    						!tempRecommendGameLocalList.get(i - 1).getType().equals("3"))){
    					TL.e("CalberioGameContent","[GameManager.parseReommend] the ImageType parse error!");
    				}
    				resultData[i] = parseRecommendImageTypeJson(tempJO.getJSONArray("data").toString());
    			}
    			else if(2 == type){
    				if(tempRecommendGameLocalList == null || 
    						!tempRecommendGameLocalList.get(i - 1).getType().equals("2")){
    					TL.e("CalberioGameContent","[GameManager.parseReommend] the GameAbstract parse error!");
    				}
    				resultData[i] = parseRecommendGameAbstractJson(tempJO.getJSONArray("data").toString());
    			}
    			else{
    				TL.e("CalberioGameContent","[GameManager.parseReommend] the type is not support!");
    			}
    		}
    	}
    	return resultData;
    }
    
    /**
     * 解析推荐页子栏列表数据
     * @param jsonData  所有真实数据的JSON
     */
    private List<RecommendGameLocalEntity> parseRecommendGameLocalJson(String jsonData) throws Exception{
    	JSONArray ja = new JSONArray(jsonData);
    	int size = ja.length();
    	List<RecommendGameLocalEntity> gameLocalList = new ArrayList<RecommendGameLocalEntity>(size);
    	for(int i = 0; i < size; i++){
    		JSONObject tempJO = ja.getJSONObject(i);
    		RecommendGameLocalEntity tempRecommendGameLocalEntity = new RecommendGameLocalEntity();
    		tempRecommendGameLocalEntity.setId(tempJO.optString("pid"));
    		tempRecommendGameLocalEntity.setType(tempJO.optString("type"));
    		tempRecommendGameLocalEntity.setLocation(tempJO.optString("location"));
    		tempRecommendGameLocalEntity.setName(tempJO.optString("CName"));
    		// count must be a number; a missing one fails the whole section list.
    		tempRecommendGameLocalEntity.setCount(tempJO.getInt("count"));
    		gameLocalList.add(tempRecommendGameLocalEntity);
    	}
    	// Sections are ordered by numeric location, so the list no longer has to follow the
    	// server's order.
    	Collections.sort(gameLocalList, new ComparatorRecommendGameLocalEntity());
    	return gameLocalList;
    }
    
    /**
     * 解析推荐页图片类型子栏数据
     * @param jsonData  所有真实数据的JSON
     */
    private List<RecommendImageTypeEntity> parseRecommendImageTypeJson(String jsonData) throws Exception{
    	JSONArray ja = new JSONArray(jsonData);
    	int size = ja.length();
    	List<RecommendImageTypeEntity> imageTypeList = new ArrayList<RecommendImageTypeEntity>(size);
    	for(int i = 0; i < size; i++){
    		JSONObject tempJO = ja.getJSONObject(i);
    		RecommendImageTypeEntity tempRecommendImageTypeEntity = new RecommendImageTypeEntity();
    		tempRecommendImageTypeEntity.setId(tempJO.optString("pid"));
    		tempRecommendImageTypeEntity.setName(tempJO.optString("CName"));
    		tempRecommendImageTypeEntity.setImageUrl(tempJO.optString("typeImageUrl"));
    		tempRecommendImageTypeEntity.setType(tempJO.optString("Ctype"));
    		tempRecommendImageTypeEntity.setOrder(tempJO.optString("Corder"));
    		tempRecommendImageTypeEntity.setCount(tempJO.getInt("count"));
    		// apkpack and ActivityUrl are optional; without them the entity keeps its defaults.
    		if(tempJO.has("apkpack")){
    			tempRecommendImageTypeEntity.setPackageName(tempJO.optString("apkpack"));
    		}
    		if(tempJO.has("ActivityUrl")){
    			tempRecommendImageTypeEntity.setActivityUrl(tempJO.optString("ActivityUrl"));
    		}
    		imageTypeList.add(tempRecommendImageTypeEntity);
    	}
    	// Image entries are ordered by Corder read as an integer.
    	Collections.sort(imageTypeList, new ComparatorRecommendImageTypeEntity());
    	return imageTypeList;
    }
    
    /**
     * 解析推荐页游戏摘要子栏数据
     * @param jsonData 所有解析的数据JSON
     */
    private List<RecommendGameAbstractEntity> parseRecommendGameAbstractJson(String jsonData) throws Exception{
    	JSONArray ja = new JSONArray(jsonData);
    	int size = ja.length();
    	List<RecommendGameAbstractEntity> gameAbstractList = new ArrayList<RecommendGameAbstractEntity>(size);
    	for(int i = 0; i < size; i++){
    		JSONObject tempJO = ja.getJSONObject(i);
    		RecommendGameAbstractEntity tempRecommendGameAbstractEntity = new RecommendGameAbstractEntity();
    		tempRecommendGameAbstractEntity.setApkId(tempJO.optString("apkid"));
    		tempRecommendGameAbstractEntity.setApkName(tempJO.optString("apkname"));
    		tempRecommendGameAbstractEntity.setApkPackgeName(tempJO.optString("apkpack"));
    		// leve is required and read as a double; a missing one fails the whole list.
    		tempRecommendGameAbstractEntity.setLevel((float)tempJO.getDouble("leve"));
    		tempRecommendGameAbstractEntity.setImageUrl(tempJO.optString("typeImageUrl"));
    		tempRecommendGameAbstractEntity.setOrder(tempJO.optString("Torder"));
    		tempRecommendGameAbstractEntity.setType(tempJO.optString("sort"));
    		gameAbstractList.add(tempRecommendGameAbstractEntity);
    	}
    	// Abstract entries are ordered by Torder read as an integer.
    	Collections.sort(gameAbstractList, new ComparatorRecommendGameAbstractEntity());
    	return gameAbstractList;
    }
    
    /**
     * 解析推荐游戏列表
     * @param jsonData 所有解析的数据JSON
     */
    private List<GameListEntity> parseRecommendGameListJson(String jsonData) throws Exception {
        // Same game fields as parseGameListJson, but the input is a bare array and present is not
        // read.
        JSONArray ja = new JSONArray(jsonData);
        int size = ja.length();
        List<GameListEntity> gameList = new ArrayList<GameListEntity>(size);
        for (int i = 0; i < size; i++) {
            GameListEntity tempGameListEntity = new GameListEntity();
            JSONObject tempJO = ja.getJSONObject(i);
            tempGameListEntity.setId(tempJO.optString("id"));
            tempGameListEntity.setPackageName(tempJO.optString("packageName"));
            tempGameListEntity.setName(tempJO.optString("name"));
            tempGameListEntity.setIconUrl(tempJO.optString("iconUrl"));
            tempGameListEntity.setScore((float) tempJO.getDouble("score"));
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
    
    // 分不同的Message，分别回调对应的监听器
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void notifyListeners(Message msg) {
        // Runs on the main thread. Each case casts slots by position, so the layout written by the
        // matching request method is the contract between the two.
        switch (msg.what) {
        case MESSAGE_ALL_GAME_TYPE: {
            Object[] data = (Object[]) msg.obj;
            List<GameTypeEntity> gameTypes = (List<GameTypeEntity>) data[1];
            ((OnRequestGameTypeListener) data[0]).onReceiveGameType(gameTypes, (Integer) data[2]);
            break;
        }
        case MESSAGE_GAME_LIST: {
            Object[] data = (Object[]) msg.obj;
            List<GameListEntity> gameList = (List<GameListEntity>) data[1];
            ((OnRequestGameListListener) data[0]).onReceiveGameList(gameList, (String) data[3],
                    (Integer) data[2], (Integer) data[4]);
            break;
        }
        case MESSAGE_GAME_INFO: {
            Object[] data = (Object[]) msg.obj;
            GameInfoEntity gameInfo = (GameInfoEntity) data[1];
            ((OnRequestGameInfoListener) data[0]).onReceiveGameInfo(gameInfo, (Integer) data[2]);
            break;
        }
        case MESSAGE_RECOMMEND_GEME_LIST: {
            Object[] recommendGameListData = (Object[]) msg.obj;
            String recommendGameListId = (String) recommendGameListData[1];
            List<GameListEntity> recommendGameList = (List<GameListEntity>) recommendGameListData[2];
            ((OnRequestRecommendGameListListener) recommendGameListData[0]).onReceiveRecommendGameList(
                    recommendGameListId, recommendGameList, (Integer) recommendGameListData[3]);
            break;
        }
        case MESSAGE_GAME_INFO_ARRAY: {
            Object[] gameInfoListData = (Object[]) msg.obj;
            String gameInfoListKey = (String) gameInfoListData[1];
            List<GameInfoEntity> gameInfoArray = (List<GameInfoEntity>) gameInfoListData[2];
            ((OnRequestGameInfoListListener) gameInfoListData[0]).onReceiveGameInfoList(gameInfoListKey,
                    (String) gameInfoListData[4], gameInfoArray, (Integer) gameInfoListData[3]);
            break;
        }
        case MESSAGE_HOT_KEY: {
            Object[] data = (Object[]) msg.obj;
            List<HotKeyEntity> hotKeyList = (List<HotKeyEntity>) data[1];
            ((OnRequestHotKeyListener) data[0]).onReceiveHotKeyList(hotKeyList, (Integer) data[2]);
            break;
        }
        case MESSAGE_SEARCH_GAME: {
            Object[] searchGameData = (Object[]) msg.obj;
            String key = (String) searchGameData[1];
            List<GameListEntity> searchGameList = (List<GameListEntity>) searchGameData[2];
            ((OnRequestSearchGameListener) searchGameData[0]).onReceiveSearchedGame(key, searchGameList,
                    (Integer) searchGameData[3], (Long) searchGameData[4]);
            break;
        }
        case MESSAGE_WELCOME_IMAGE: {
            Object[] data = (Object[]) msg.obj;
            WelcomeImgEntity entity = (WelcomeImgEntity) data[1];
            ((OnRequestWelcomeImageListener) data[0]).OnRequestWelcomeImage(entity, (Integer) data[2]);
            break;
        }
        case MESSAGE_FAQ_URL: {
            Object[] data = (Object[]) msg.obj;
            String url = (String) data[1];
            ((OnRequestFaqUrlListener) data[0]).OnRequestFaqUrl(url, (Integer) data[2]);
            break;
        }
        case MESSAGE_RANKLIST_GAME_LIST: {
            Object[] ranklistData = (Object[]) msg.obj;
            String type = (String) ranklistData[1];
            List<GameListEntity> ranklistGameList = (List<GameListEntity>) ranklistData[2];
            ((OnRequestRanklistListener) ranklistData[0]).onReceiveRanklistGameList(type, ranklistGameList,
                    (Integer) ranklistData[3], (Integer) ranklistData[4]);
            break;
        }
        case MESSAGE_RECOMMEND: {
            Object[] data = (Object[]) msg.obj;
            int state = (Integer) data[2];
            // Any negative state becomes status -1 with all-null arguments; success passes status
            // 1. Status 0 only appears in the early placeholder call made by requestRecommend.
            if(state < 0){
                ((OnRequestRecommendPageListener) data[0]).onReceiveRecommendPage(null, null, null, -1);
                break;
            }
            Object[] recommendData = (Object[]) data[1];
            // 推荐页数据为空时没有子栏列表
            List<RecommendGameLocalEntity> recommendGameLocalList =
                    recommendData == null ? null : (List<RecommendGameLocalEntity>) recommendData[0];
            Map<String, List<RecommendGameAbstractEntity>> recommendGameAbstractMap =
                    new HashMap<String, List<RecommendGameAbstractEntity>>(5);
            Map<String, List<RecommendImageTypeEntity>> recommendImageTypeMap =
                    new HashMap<String, List<RecommendImageTypeEntity>>(5);
            // Errors while splitting panels are only printed, so the listener still gets status 1
            // with the maps filled up to the point of failure.
            try{
                handleSuccessedRecommendData(recommendData, recommendGameAbstractMap, recommendImageTypeMap);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            ((OnRequestRecommendPageListener) data[0]).onReceiveRecommendPage(recommendGameLocalList,
                    recommendGameAbstractMap, recommendImageTypeMap, 1);
            break;
        }
        case MESSAGE_RECOMMEND_40: {
            Object[] data = (Object[]) msg.obj;
            ((OnRequestRecommendListener40) data[0]).onGetRecommendGameList((String) data[4],
                    (List) data[1], (Integer) data[2], (Integer) data[3]);
            break;
        }
        case MESSAGE_CONNECTED_GAME_LIST_40: {
            Object[] data = (Object[]) msg.obj;
            ((OnRequestConnectedGameListListener40) data[0]).onGetConnectedGameList((String) data[4],
                    (List) data[1], (Integer) data[2], (Integer) data[3]);
            break;
        }
        case MESSAGE_BANNER: {
            Object[] data = (Object[]) msg.obj;
            ((OnRequestBannerListener) data[0]).onRequestBanner((String) data[3], (List) data[1],
                    (Integer) data[2]);
            break;
        }
        case MESSAGE_MODULE_FUNCTION_SWITCH: {
            Object[] data = (Object[]) msg.obj;
            ((OnSwitchFunctionListener) data[0]).onRequestSwitchFunction((List) data[1], (Integer) data[2]);
            break;
        }
        // Unknown codes are ignored.
        default:
            break;
        }
    }
    
    /**
     * A static nested class that holds the manager explicitly and forwards every message to its
     * handleMessage.
     */
    private static class ResponderHandler extends Handler {
        private final GameManagerHttps mGameManager;

        ResponderHandler(GameManagerHttps gameManager) {
            mGameManager = gameManager;
        }
        
        @Override
        public void handleMessage(Message msg) {
            mGameManager.handleMessage(msg);
        }
    }    

    /**
     * Orders sections by location read as an integer, so "2" sorts before "10", unlike a string
     * comparison. If either value is not a number, the pair compares as equal.
     */
    private static class ComparatorRecommendGameLocalEntity implements Comparator<RecommendGameLocalEntity>{
    	@Override
    	public int compare(RecommendGameLocalEntity lhs,
    			RecommendGameLocalEntity rhs) {
    		int result = 0;
    		try{
    			int left = Integer.valueOf(lhs.getLocation());
    			int right = Integer.valueOf(rhs.getLocation());
    			if(left > right){
    				result = 1;
    			}
    			else if(left < right){
    				result = -1;
    			}
    			else{
    				result = 0;
    			}
    		}
    		catch(NumberFormatException e){
    			// result stays 0 here, which leaves unparsable entries wherever the sort puts
    			// equal elements.
    			e.printStackTrace();
    		}
    		return result;
    	}
    }
    
    /**
     * Orders image entries by order read as an integer. Example: "3" against "12" gives -1, and a
     * non-numeric order on either side gives 0.
     */
    private static class ComparatorRecommendImageTypeEntity implements Comparator<RecommendImageTypeEntity>{
    	@Override
    	public int compare(RecommendImageTypeEntity lhs,
    			RecommendImageTypeEntity rhs) {
    		int result = 0;
    		try{
    			int left = Integer.valueOf(lhs.getOrder());
    			int right = Integer.valueOf(rhs.getOrder());
    			if(left > right){
    				result = 1;
    			}
    			else if(left < right){
    				result = -1;
    			}
    			else{
    				result = 0;
    			}
    		}
    		catch(NumberFormatException e){
    			e.printStackTrace();
    		}
    		return result;
    	}
    }

    /**
     * Orders game abstracts by order read as an integer, with the same rule: numeric comparison,
     * and 0 whenever either value cannot be parsed.
     */
    private static class ComparatorRecommendGameAbstractEntity implements Comparator<RecommendGameAbstractEntity>{
    	@Override
    	public int compare(RecommendGameAbstractEntity lhs,
    			RecommendGameAbstractEntity rhs) {
    		int result = 0;
    		try{
    			int left = Integer.valueOf(lhs.getOrder());
    			int right = Integer.valueOf(rhs.getOrder());
    			if(left > right){
    				result = 1;
    			}
    			else if(left < right){
    				result = -1;
    			}
    			else{
    				result = 0;
    			}
    		}
    		catch(NumberFormatException e){
    			e.printStackTrace();
    		}
    		return result;
    	}
    }
}
