/*
 * Keeps one shared cache of game and app data, filled from HTTP requests through GameManagerHttps
 * and from a connected box through RemoteControlManager, and mirrors it to DBUtils tables and JSON
 * files. A box's installed-app report enters at onInstalledApplicationGetSucceed. State 1 goes
 * through handleNewGameList, and state 2 goes through handleOldGameList, which asks the server to
 * identify games. Both paths reach handleReceiveGameInfoList, which rebuilds the prefixed entries
 * in gameInfoMap and tells the AppListChangeListeners. An icon loop then runs through the Handler,
 * asking the box for one default icon at a time until none remain. Methods that touch the database
 * use the context field, which only setContext assigns.
 */
package com.calberio.client.data.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.renmevex.client.device.DeviceConnectListener;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameListEntity;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.OnRequestGameInfoListListener;
import com.renmevex.client.game.OnRequestRanklistListener;
import com.renmevex.client.game.OnRequestRecommendPageListener;
import com.renmevex.client.game.RecommendGameAbstractEntity;
import com.renmevex.client.game.RecommendGameLocalEntity;
import com.renmevex.client.game.RecommendImageTypeEntity;
import com.renmevex.client.remote.GameInfo;
import com.renmevex.client.remote.OnGetAppIconListener;
import com.renmevex.client.remote.OnGetApplicationListListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.DBUtils;
import com.calberio.client.utils.PackageHelper;
import com.calberio.autoconfig.utility.StringUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the box's app list and icon replies and for device connection events,
 * and registers itself with those managers in the private constructor.
 */
public class GameDataManager implements OnGetApplicationListListener, OnGetAppIconListener, DeviceConnectListener {

	/**
	 * Called from requestGameInfo's callback and from handleNewGameList, with a KEY_ constant
	 * naming which list arrived.
	 */
	public interface GameInfoListener {
		/**
		 * 游戏信息响应监听<br>
		 * @param key 加载是本地游戏还是远程游戏{@link GameDataManager#KEY_LOCAL_INSTALLED_APP},
		 *            还有可能是远程已安装游戏{@link GameDataManager#KEY_REMOTE_INSTALLED_APP}<br>
		 * @param gameInfoList
		 * @param state 请求结果状态<br>
		 */
		void receiveGameInfoList(String key, List<GameInfoEntity> gameInfoList, int state);
	}

	/**
	 * Notified from requestRanklistGameList's callback, after handleReceiveRanklistGameList has
	 * already cached a successful list.
	 */
	public interface RanklistResponseListener {
		/**
		 * 榜单游戏响应监听<br>
		 * @param type 榜单类型：跟{@link GameManagerHttps#requestRanklistGameList}的参数type一致<br>
		 * @param gameList 游戏列表数据<br>
		 * @param state 请求结果状态<br>
		 * @param totalCount 总共数目的游戏数量，当前数目可以从gameList.size()拿到<br>
		 */
		void receiveRanklistGameList(String type, List<GameListEntity> gameList, int state, int totalCount);
	}

	/**
	 * handleReceiveRecommend passes 0 and -1 without touching the cache, and passes 1 only after
	 * replacing the cached recommendation data.
	 */
	public interface RecommendGameRequestStateListener{
		/**
		 * 推荐游戏请求结果状态<br>
		 * @param state 请求结果状态: 0, 1 或 -1<br>
		 */
		void onRequestRecommendDataState(int state);
	}

	/**
	 * Always fired with error 0: after a local list refresh, after a remote list refresh, and
	 * after each icon received from the box.
	 */
	public interface AppListChangeListener{
		/**
		 * 应用列表变化回调
		 * @param error
		 * @param appListKey
		 * @param gameList
		 * @param allApplications
		 */
		void onAppListChangeCallback(int error, String appListKey, List<GameInfoEntity> gameList,
									 List<GameInfoEntity> allApplications);
	}

	/**
	 * The space-separated constants name whole lists in gameInfoListMap and in requests, while the
	 * underscore prefixes are joined to a package name to key single entries in gameInfoMap.
	 */
	public final static String KEY_LOCAL_INSTALLED_APP = "local installed app";
	public final static String KEY_REMOTE_INSTALLED_APP = "remote installed app";
	/**
	 * Matching is textual: "remote_installed" is itself the start of
	 * "remote_installed_unverified", so handleReceiveGameInfoList has to exclude the unverified
	 * prefix explicitly when it clears remote entries.
	 */
	public final static String KEY_LOCAL_INSTALLED_PREFIX = "local_installed";
	public final static String KEY_REMOTE_INSTALLED_PREFIX = "remote_installed";
	public final static String KEY_REMOTE_INSTALLED_APP_UNVERIFIED = "remote installed unverified app";
	public final static String KEY_REMOTE_INSTALLED_UNVERIFIED_PREFIX = "remote_installed_unverified";
	public final static String KEY_REMOTE_HISTORY_APP = "remote history app";

	/**
	 * volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance to another thread.
	 */
	private static volatile GameDataManager instance = null;
	/**
	 * Set by onInstalledApplicationGetSucceed from the reply format (state 1 clears it, state 2
	 * sets it), and read by handleReceiveGameInfoList to choose how remote games are classified.
	 */
	public static boolean isOldVersion = false;
	// 记录当前次连接是否允许从盒子端获取应用的icon
	// 初始化、连接成功或断开连接时置为true
	// 所有应用的icon都已获取后置为false
	private boolean isAllowToGetIconFromTvServer = true;

	private Context context;
	private List<RecommendGameLocalEntity> gameLocalList;
	private Map<String, List<RecommendGameAbstractEntity>> mRecommendGameAbstractEntityListMap
			= new HashMap<String, List<RecommendGameAbstractEntity>>(5);
	private Map<String, List<RecommendImageTypeEntity>> mRecommendImageTypeEntityListMap
			= new HashMap<String, List<RecommendImageTypeEntity>>(5);
	/**
	 * Lists are held through soft references, so the runtime may reclaim them under memory
	 * pressure, and getGameList then returns null for that key.
	 */
	private Map<String, SoftReference<List<GameListEntity>>>  mGameListEntityListMap
			= new HashMap<String, SoftReference<List<GameListEntity>>>(5);
	/**
	 * Holds two kinds of keys: bare package names, from handleReceiveGameInfo and
	 * handleReceiveRecommendGameInfo, and prefix+package keys for installed apps.
	 */
	private Map<String, GameInfoEntity>  gameInfoMap = new HashMap<String, GameInfoEntity>(20);
	private Map<String, List<GameInfoEntity>>  gameInfoListMap = new HashMap<String, List<GameInfoEntity>>(5);
	/**
	 * The getters return these live lists. handleOldReceiveGameInfoList assigns new list objects
	 * to allAppList and gameRemoteList, so a caller holding an earlier reference stops seeing
	 * refreshes.
	 */
	private List<GameInfoEntity> allAppList = new ArrayList<GameInfoEntity>(20);// 远程全部应用列表
	private List<GameInfoEntity> gameRemoteList = new ArrayList<GameInfoEntity>(20);// 远程的游戏列表
	private List<GameInfoEntity> localAllAppList = new ArrayList<GameInfoEntity>(20);// 本地全部应用列表
	private RecommendGameRequestStateListener mRecommendGameRequestStateListener;
	/**
	 * Each listener here is told about every local refresh, remote refresh and received icon.
	 */
	private List<AppListChangeListener> mRemoteInstalledAppInfoListener = new ArrayList<AppListChangeListener>(5);// 应用列表变化监听


	private List<GameInfoListener> gameInfoListeners = new ArrayList<GameInfoListener>(5);
	private List<RanklistResponseListener> ranklistListeners = new ArrayList<RanklistResponseListener>(5);
	/**
	 * True only after the handler scanned both remote lists and found no entry still using a
	 * default icon.
	 */
	public boolean isAllAppIconUpdated = false;

	/**
	 * Returns false for a listener already present (by equals), so no listener is registered
	 * twice.
	 */
	public boolean addRanklistResponseListener(RanklistResponseListener listener) {
		return !ranklistListeners.contains(listener) && ranklistListeners.add(listener);
	}
	public boolean removeRanklistResponseListener(RanklistResponseListener listener) {
		return ranklistListeners.remove(listener);
	}
	public void setContext(Context context){
		this.context=context;
	}

	public boolean addGameInfoListener(GameInfoListener listener) {
		return !gameInfoListeners.contains(listener) && gameInfoListeners.add(listener);
	}

	public boolean removeGameInfoListener(GameInfoListener listener) {
		return gameInfoListeners.remove(listener);
	}

	/**
	 * Silently ignores a duplicate registration.
	 */
	public void addAppListChangeListener(AppListChangeListener listener){
		if (!mRemoteInstalledAppInfoListener.contains(listener))
			mRemoteInstalledAppInfoListener.add(listener);
	}

	public void removeAppListChangeListner(AppListChangeListener listener){
		if (mRemoteInstalledAppInfoListener != null && mRemoteInstalledAppInfoListener.contains(listener))
			mRemoteInstalledAppInfoListener.remove(listener);
	}

	public void setRecommendGameRequestStateListener(RecommendGameRequestStateListener listener){
		mRecommendGameRequestStateListener = listener;
	}

	/**
	 * Runs inside getInstance before any setContext call can reach this instance, so the context
	 * passed to DeviceManager here is still null.
	 */
	private GameDataManager(){
		RemoteControlManager.getInstance().addGetApplicationListListener(this);
		RemoteControlManager.getInstance().addGetAppIconListListener(this);
		DeviceManager.getInstance(context).addDeviceConnectListener(this);
	};

	/**
	 * Locks only while the instance is still null, and checks again inside the lock so two racing
	 * threads build one instance.
	 */
	public static GameDataManager getInstance() {
		if ( instance == null ) {
			synchronized (GameDataManager.class) {
				if ( instance == null ) {
					instance = new GameDataManager();
				}
			}
		}
		return instance;
	}

	public List<RecommendGameLocalEntity> getRecommendGameLocalEntityList() {
		return gameLocalList;
	}

	public List<RecommendGameAbstractEntity> getRecommendGameAbstractEntityList(String key) {
		return mRecommendGameAbstractEntityListMap.get(key);
	}

	public List<RecommendImageTypeEntity> getRecommendImageTypeEntityList(String key) {
		return mRecommendImageTypeEntityListMap.get(key);
	}

	/**
	 * Returns null both for an unknown key and for a list the soft reference has let go.
	 */
	public List<GameListEntity> getGameList(String key) {
		List<GameListEntity> gameList = null;
		SoftReference<List<GameListEntity>> softRef = mGameListEntityListMap.get(key);
		if ( softRef != null ) {
			gameList = softRef.get();
		}
		return gameList;
	}

	/**
	 * Ignores an empty key or a null list. Otherwise the new list replaces any earlier one under
	 * the same key.
	 */
	public void putGameListToCache(String key, List<GameListEntity> gameList) {
		if ( !StringUtil.isEmpty(key) && gameList != null ) {
			if ( mGameListEntityListMap.containsKey(key) ) {
				mGameListEntityListMap.remove(key);
			}
			mGameListEntityListMap.put(key, new SoftReference<List<GameListEntity>>(gameList));
		}
	}

	public GameInfoEntity getGameInfoFromCache(String packageName) {
		return gameInfoMap.get(packageName);
	}

	/**
	 * Stores under the key exactly as given, with no prefix added. Callers choose a bare package
	 * name or a getGameKey* key.
	 */
	public void putGameInfoToCache(String key, GameInfoEntity goEntity) {
		gameInfoMap.put(key, goEntity);
	}

	/**
	 * Looks up the prefixed key: for package "com.a.b" it reads "local_installedcom.a.b". There is
	 * no separator, and a bare-package entry does not count.
	 */
	public boolean isGameInstalledLocal(String packageName) {
		return gameInfoMap.get(getGameKeyLocalInstalled(packageName)) != null;
	}

	public boolean isGameInstalledRemote(String packageName) {
		return gameInfoMap.get(getGameKeyRemoteInstalled(packageName)) != null;
	}

	public GameInfoEntity getGameInfoInstalledLocal(String packageName) {
		return gameInfoMap.get(getGameKeyLocalInstalled(packageName));
	}

	public List<GameInfoEntity> getAllAppList(){
		return allAppList;
	}

	public List<GameInfoEntity> getRemoteGameList(){
		return gameRemoteList;
	}
    public List<GameInfoEntity> getLocalAllAppList(){
        return localAllAppList;
    }

	/**
	 * For the two remote keys, also drops the package from gameRemoteList and allAppList. Each
	 * scan keeps the last matching index, so at most one entry is removed per list, the last
	 * duplicate. A list must already be cached under key.
	 */
	public void removeGameFromGameList(String key, String packageName){
		int position = -1;
		if (key.equals(KEY_REMOTE_INSTALLED_APP) || key.equals(KEY_REMOTE_INSTALLED_APP_UNVERIFIED)){
			for (int i = 0; i < gameRemoteList.size(); i++){
				if (gameRemoteList.get(i).getPackageName().equals(packageName))
				{
					position = i;
				}
			}

			if (position >= 0) gameRemoteList.remove(position);
			position = -1;
			for (int i = 0; i < allAppList.size(); i++){
				if (allAppList.get(i).getPackageName().equals(packageName))
				{
					position = i;
				}
			}
			if (position >= 0) allAppList.remove(position);
		}
		// The list is changed in place. Putting it back under the same key only keeps the map
		// entry pointing at it.
		List<GameInfoEntity> temGame = GameDataManager.getInstance().getGamesInstaledList(key);
		position = -1;
		for (int i = 0; i < temGame.size(); i++){
			if (temGame.get(i).getPackageName().equals(packageName))
			{
				position = i;
			}
		}
		if (position >= 0) temGame.remove(position);
		gameInfoListMap.put(key, temGame);
	}

	/**
	 * Sets the state on every entry with that package name, not just the first. It needs a list
	 * already cached under key.
	 */
	public void updateGameInfo(String key, String packageName, int state){
		List<GameInfoEntity> temGame = GameDataManager.getInstance().getGamesInstaledList(key);
		for (GameInfoEntity temEntity:temGame)
		{
			if (temEntity.getPackageName().equals(packageName))
			{
				temEntity.setState(state);
			}
		}
		gameInfoListMap.put(key, temGame);
	}
	/**
	 * A list must already be cached under key, because nothing creates one here.
	 */
	public void addGameInfoToCache(String key, GameInfoEntity goEntity) {
		List<GameInfoEntity> tem = gameInfoListMap.get(key);
		tem.add(goEntity);
		gameInfoListMap.put(key, tem);
	}
	public List<GameInfoEntity> getGamesInstaledList(String key) {
		return gameInfoListMap.get(key);
	}

	public void putGamesToCache(String key, List<GameInfoEntity> goEntity) {
		gameInfoListMap.put(key, goEntity);
	}
	public static String getGameKeyLocalInstalled(String packageName) {
		return KEY_LOCAL_INSTALLED_PREFIX + packageName;
	}

	public static String getGameKeyRemoteInstalled(String packageName) {
		return KEY_REMOTE_INSTALLED_PREFIX + packageName;
	}

	/**
	 * Logs on every call, so frequent lookups fill the log.
	 */
	public static String getGameKeyRemoteInstalledUnverified(String packageName) {
		Log.d("xgp", "根据包名获取验证索引");
		return KEY_REMOTE_INSTALLED_UNVERIFIED_PREFIX + packageName;
	}

	/**
	 * Drops every key that contains the prefix anywhere, not only at its start. It builds a new
	 * map and swaps it in rather than editing the old one, so a reference to the old map keeps the
	 * removed entries.
	 */
	private void removeGameInfo(String prefix) {
		Map<String, GameInfoEntity> temp = gameInfoMap;
		gameInfoMap = new HashMap<String, GameInfoEntity>(temp.size());
		Iterator<String> iterator = temp.keySet().iterator();
		while ( iterator.hasNext() ) {
			String key = iterator.next();
			if ( !key.contains(prefix) ) {
				gameInfoMap.put(key, temp.get(key));
			}
		}
	}

	/**
	 * Only state 0 is cached. Failed responses leave any earlier list in place.
	 */
	public void handleReceiveGameList(String key, List<GameListEntity> data, int state) {
		if ( state == 0 ) {
			putGameListToCache(key, data);
		}
	}

	public void handleReceiveRecommendGameInfo(String packageName, GameInfoEntity goEntity) {
		TL.d(CalberioApplication.TAG2, "[GameDataManager.receiveRecommendGameInfo] pid:" + packageName + " gameInfo:"
				+ goEntity);
		gameInfoMap.put(packageName, goEntity);
	}

	/**
	 * Returns false for a null or empty name or when no history list is cached, otherwise does a
	 * linear scan of the list cached by onRemoteHistoryGameList.
	 */
	public boolean isRemoteHistoryGame(String packageName) {
		boolean flag = false;
		List<GameInfoEntity> listGameInfo = GameDataManager.getInstance().getGamesInstaledList(KEY_REMOTE_HISTORY_APP);
		if ( packageName == null || "".equals(packageName) || listGameInfo == null )
			return flag;

		for (GameInfoEntity gif : listGameInfo) {
			if ( packageName.equals(gif.getPackageName()) ) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Tries gameInfoMap by bare package name first, so prefixed installed entries are never found
	 * here. If that fails, it scans every cached game list. The break leaves only the inner loop,
	 * so a match in a list visited later, in HashMap order, overwrites an earlier one. Returns ""
	 * when nothing matches.
	 */
	public String getGameIconUrlByPackageName(String packageName) {
		String url = "";
		GameInfoEntity entity = gameInfoMap.get(packageName);
		if ( entity != null ) {
			url = entity.getIconUrl();
		} else {
			Iterator<String> iter = mGameListEntityListMap.keySet().iterator();
			while ( iter.hasNext() ) {
				String key = iter.next();
				List<GameListEntity> listGameListEntity = getGameList(key);
				if ( listGameListEntity != null ) {
					int size = listGameListEntity.size();
					for ( int i = 0; i < size; ++i ) {
						GameListEntity gameListEntity = listGameListEntity.get(i);
						if ( packageName.equals(gameListEntity.getPackageName()) ) {
							url = gameListEntity.getIconUrl();
							break;
						}
					}
				}
			}
		}

		return url;
	}
	/**
	 * Only a successful response is cached, keyed by its bare package name.
	 */
	public void handleReceiveGameInfo(GameInfoEntity gameInfo, int state) {
		TL.d(CalberioApplication.TAG2, "state:" + state + ", [GameDataManager.receiveGameInfo]: " + gameInfo);
		if ( state == 0 ) {
			gameInfoMap.put(gameInfo.getPackageName(), gameInfo);
		}
	}

	public void handleReceiveRanklistGameList(String type, List<GameListEntity> data, int state, int total) {
		if ( state == 0 ) {
			// The rank type is joined to "ranklist" with no separator, so type "hot" is cached
			// under "ranklisthot", the key getGameList needs.
			putGameListToCache("ranklist" + type, data);
			TL.d(CalberioApplication.TAG2, "[GameDataManager.receiveGameInfo] type:" + type);
			for (GameListEntity g: data) {
              TL.d(CalberioApplication.TAG2, g.toString());
			}
		}
	}
	/**
	 * Used when the box sent an unverified full app list (state 2). Each unverified app that the
	 * server returned is treated as a game and cached under its remote-installed key. Apps the
	 * server did not return go to tempList as non-game apps. Both sets are written to the
	 * database, and the two remote lists are then rebuilt from it.
	 */
	private void handleOldReceiveGameInfoList(List<GameInfoEntity> game,  int state){
		// app未验证列表
		List<GameInfoEntity> unverified = getInstance().getGamesInstaledList(
				KEY_REMOTE_INSTALLED_APP_UNVERIFIED);
		List<GameInfoEntity> tempList =new ArrayList<GameInfoEntity>(30);
		// Nested scan: cost grows with unverified count times response count.
		for(GameInfoEntity localInfo : unverified){
			// 是否存在于返回的数据
			boolean isExist = false;
			for(GameInfoEntity remoteInfo : game){
				if(remoteInfo.getPackageName().equals(localInfo.getPackageName())){
					isExist = true;
					TL.d("allApp","name:"+localInfo.getGameName()+", old version:"+
							//未验证列表中记录的旧版本号
							localInfo.getVersionName()+", " +
							"new verdion:"+ remoteInfo.getVersionCode()+
							", state:"+localInfo.getState());
					// 和新数据的版本号比较，确定状态
					if(shouldUpdate(localInfo.getVersionName(), remoteInfo.getVersionCode())){
						//如果应用需要更新，则将该应用状态置为更新状态
						remoteInfo.setState(5);
					}else{
						remoteInfo.setState(1);
					}
					putGameInfoToCache(getGameKeyRemoteInstalled(remoteInfo.getPackageName()),remoteInfo);
					break;
				}
			}
			if(!isExist){
				tempList.add(localInfo);
			}
		}
		// The database writes come before the reads on the next lines, so the rebuilt lists
		// include this response.
		GameDataManager.getInstance().putGamesToCache(KEY_REMOTE_INSTALLED_APP, game);
		DBUtils.getInstance(context).addGameList(game);
		DBUtils.getInstance(context).addAppList(tempList);
		gameRemoteList =DBUtils.getInstance(context).getGameList(game);
		allAppList = DBUtils.getInstance(context).getAllAppList(game, tempList);
	}
	/**
	 * Negative states are ignored, and keys are compared without case.
	 */
	public void handleReceiveGameInfoList(String key, List<GameInfoEntity> data, int state) {
		TL.d(CalberioApplication.TAG3, "[GameDataManager.receiveGameInfoList] key:" + key + ", state:" + state);
		if ( state >= 0 ) {
			if ( key.equalsIgnoreCase(KEY_LOCAL_INSTALLED_APP) ) {
				// The local branch clears every local-prefixed entry first, so uninstalled apps
				// disappear, then re-adds the packages in data after PackageHelper refreshes their
				// state.
				removeGameInfo(KEY_LOCAL_INSTALLED_PREFIX);
                PackageHelper.updateLocalApplicationState(data);
                Set<String> packageNameSet = new HashSet<String>();
				for (GameInfoEntity goEntity : data) {
					putGameInfoToCache(getGameKeyLocalInstalled(goEntity.getPackageName()), goEntity);
                    packageNameSet.add(goEntity.getPackageName());
				}
                // Without a context the local database, the non-game app list and the listeners
                // are all skipped, and only the map entries above are updated.
                if(null!=context){
					DBUtils.getInstance(context).addLocalGameList(data);
					List<GameInfoEntity> temp = DBUtils.getInstance(context).getLocalGameList(data);
					gameInfoListMap.put(key, temp);
                    List<String> localPackageNameList = PackageHelper.getApplicationsName(context);
                    // packageNameSet passes the game packages, so the app list built here holds
                    // the other local apps.
                    List<GameInfoEntity> localAllApp = PackageHelper.getApplicationsInfo(context, localPackageNameList, packageNameSet);
                    // The stored local app table is replaced only when a list was built. A null
                    // result keeps the previous rows.
                    if(localAllApp != null) {
						DBUtils.getInstance(context).deleteLocalAllAppList();
						DBUtils.getInstance(context).addLocalAllApp(localAllApp);
					}
					localAllAppList = DBUtils.getInstance(context).getLocalAllAppList(data);
					if (mRemoteInstalledAppInfoListener != null){
						for (AppListChangeListener listener: mRemoteInstalledAppInfoListener){
							listener.onAppListChangeCallback(0, key, temp, localAllAppList);
						}
					}
				}
			}
			if ( key.equalsIgnoreCase(KEY_REMOTE_INSTALLED_APP) ) {
				gameInfoListMap.put(key, data);
				// Removes through the iterator, because calling gameInfoMap.remove while looping
				// over keySet would throw ConcurrentModificationException.
				Iterator<String> keyIterator = gameInfoMap.keySet().iterator();
				while ( keyIterator.hasNext() ) {
					String infoKey = keyIterator.next();
					if ( infoKey.startsWith(KEY_REMOTE_INSTALLED_PREFIX)
							&& !infoKey.startsWith(KEY_REMOTE_INSTALLED_UNVERIFIED_PREFIX) ) {
						keyIterator.remove();
					}
				}
				// The old path decides which apps are games by comparing with the unverified list.
				// The new path caches every entry with a non-empty game name.
				if(isOldVersion){
					handleOldReceiveGameInfoList(data,state);
				}else{
					for (GameInfoEntity goEntity : data) {
						TL.d(CalberioApplication.TAG2, "[GameDataManager.receiveGameInfoList] " + goEntity.getGameName()
								+ ", " + goEntity.getClassName());
						if ( !StringUtils.isEmpty(goEntity.getGameName()) ) {
							putGameInfoToCache(getGameKeyRemoteInstalled(goEntity.getPackageName()), goEntity);
						}
					}
				}

				// Reports gameRemoteList and allAppList, not data. Both are already rebuilt at
				// this point, by handleNewGameList or by handleOldReceiveGameInfoList.
				if (mRemoteInstalledAppInfoListener != null){
					for (AppListChangeListener listener: mRemoteInstalledAppInfoListener){
						listener.onAppListChangeCallback(0, key, gameRemoteList, allAppList);
					}
				}
			}
		}
	}

	/**
	 *
	 * @param oldVersion 本地记录的远程已安装应用信息列表中的版本号，实质上就是即将被替换掉的就版本。
	 * @param newVersion 该列表中的新版本
	 * @return
	 */
	private boolean shouldUpdate(String oldVersion, String newVersion){
		// Versions are split on dots and compared segment by segment as longs, a missing segment
		// counting as 0. For example, old "1.2.3" and new "1.3" returns true. Empty input, or a
		// non-numeric or too-large segment reached before a difference, gives false.
		boolean result = false;
		if(StringUtil.isNotEmpty(oldVersion)&&StringUtil.isNotEmpty(newVersion)){
			String[] oldVersionParts = oldVersion.split("\\.");
			String[] newVersionParts = newVersion.split("\\.");
			try{
				for (int i = 0; i < Math.max(oldVersionParts.length, newVersionParts.length); i++) {
					long oldPart = i < oldVersionParts.length ? Long.valueOf(oldVersionParts[i]) : 0;
					long newPart = i < newVersionParts.length ? Long.valueOf(newVersionParts[i]) : 0;
					if (newPart != oldPart) {
						result = newPart > oldPart;
						break;
					}
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Copies package name, game name, version code and state into GameInfoEntity objects for
	 * isRemoteHistoryGame. Null data or a non-zero state leaves the previous history in place.
	 */
	@Override
	public void onRemoteHistoryGameList(List<GameInfo> data, int state) {
		if ( data == null || state != 0 )
			return;
		List<GameInfoEntity> games = new ArrayList<GameInfoEntity>(data.size());
		for ( GameInfo g : data ) {
			GameInfoEntity temp = new GameInfoEntity();
			temp.setPackageName(g.getPackageName());
			temp.setGameName(g.getGameName());
			temp.setVersionCode(g.getVersionCode());
			temp.setState(g.getState());
			games.add(temp);
		}
		getInstance().putGamesToCache(KEY_REMOTE_HISTORY_APP, games);
	}

	/**
	 * Negative states are dropped. Any other state first empties both remote lists. States other
	 * than 1 and 2 leave them empty but can still start the icon loop.
	 */
	@Override
	public void onInstalledApplicationGetSucceed(String data, List<GameInfoEntity> game, List<GameInfoEntity> all, int state) {
		if(state < 0){
			return;
		}else{
			gameRemoteList.clear();
			allAppList.clear();
			if(state == 1) {
				// isOldVersion is set before the handler runs, so handleReceiveGameInfoList,
				// which runs inside the handler, reads the value for this response.
				isOldVersion = false;
				handleNewGameList(data,game,all,state);
			}else if (state == 2){
				handleOldGameList(all,state);
				// Set only after handleOldGameList has sent its server request.
				isOldVersion = true;
			}
			// Starts the icon loop. Each message asks for one icon, and onIconRecCallback posts
			// the next one.
			if (isAllowToGetIconFromTvServer){
				handler.sendEmptyMessage(MSG_GET_APP_ICON);
			}else{
				Log.i("bt", "当前次连接已经获取过icon，不允许再获取");
			}
		}
	}

	/**
	 * A timeout changes nothing, and the previous lists stay cached.
	 */
	@Override
	public void onApplicationListGetTimeout() {
	}

	/**
	 * Receives the full app list. It caches that list as unverified, then asks the server about
	 * those package names. Null or empty input sends no request.
	 */
	private void handleOldGameList(List<GameInfoEntity> game, int state){
		if(game == null || game.size() == 0){ return;}
		List<String> packageNames =new ArrayList<String>(30);
		for(GameInfoEntity entity:game){
			packageNames.add(entity.getPackageName());
		}
		getInstance().putGamesToCache(KEY_REMOTE_INSTALLED_APP_UNVERIFIED, game);
		// Passes KEY_REMOTE_INSTALLED_APP as the request key, so a successful reply is also saved
		// through FileHelper.saveRemoteGamesJsonToFile.
		requestGameInfo(CalberioApplication.RECOMMEND_URL, GameDataManager.KEY_REMOTE_INSTALLED_APP,
				packageNames, DeviceManager.getManufacturerKey(context), DeviceManager.isConnected(),
				GameChannelManager.getChannelId(context));
	}
	/**
	 * Handles the new reply format, in which the box already marks games by state. It saves the
	 * raw JSON, carries known icons over from the database, keeps entries in state 1 or 5 as
	 * games, saves and reloads both lists, notifies listeners, and hands off to
	 * handleReceiveGameInfoList.
	 */
	private void handleNewGameList(String originData, List<GameInfoEntity> game,
								   List<GameInfoEntity> all, int state){

        try {
            // A JSON parse failure only skips saving the files. The lists are still processed.
            JSONObject jo = new JSONObject(originData);
            String tempGames = jo.optString("applications_game");
            String tempAllApp = jo.optString("applications");
            FileHelper.saveRemoteGamesJsonToFile(tempGames);
            FileHelper.saveRemoteAllAppsJsonToFile(tempAllApp);
        }catch (JSONException e) {
            e.printStackTrace();
        }
		// 通过包名查询数据库，将查询到的图标数据赋给远程游戏列表，确保
		// 拿到的新列表不会失去已获取的应用图标

		List<GameInfoEntity> localList = DBUtils.getInstance(context).getGameList(game);
		for (int i = 0; i < game.size(); i++){
			GameInfoEntity remoteEntity = game.get(i);
			for (int j = 0; j < localList.size(); j++){
				GameInfoEntity localEntity = localList.get(j);
				//如果包名相同并且本地游戏列表中的对象不是“默认图标”对象
				if (remoteEntity.getPackageName().equals(localEntity.getPackageName()) && !localEntity.isDefaultIcon())
				{
					//则将远程游戏赋予从数据库中查询到的图标数据
					remoteEntity.setAppIcon(localEntity.getAppIcon());
					//同时将远程游戏对象的默认图标属性置为false
					remoteEntity.setDefaultIcon(false);
					break;
				}
			}
		}

		//只有状态为1 和5的才是游戏
		List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();
		if (null != game && game.size() != 0){
			for (GameInfoEntity entity:game){
				// For example, states [1, 2, 5] keep the first and third entries as games.
				if (entity.getState() == 1 || entity.getState() == 5){
					gameList.add(entity);
				}
			}
		}
		// Written before being read back, so the reloaded rows include this response together with
		// any stored icons.
		DBUtils.getInstance(context).addGameList(gameList);
		List<GameInfoEntity> temp = DBUtils.getInstance(context).getGameList(gameList);
		if(temp != null){
			gameRemoteList.addAll(temp);
		}
		List<GameInfoEntity> appTemList = DBUtils.getInstance(context).getAllAppList(gameList,
				all);
		for (int i = 0; i < all.size(); i++){
			GameInfoEntity remoteEntity = all.get(i);
			for (int j = 0; j < appTemList.size(); j++){
				GameInfoEntity localEntity = appTemList.get(j);
				if (remoteEntity.getPackageName().equals(localEntity.getPackageName()) && !localEntity.isDefaultIcon())
				{
					//则将远程应用赋予从数据库中查询到的图标数据
					remoteEntity.setAppIcon(localEntity.getAppIcon());
					//同时将远程应用对象的默认图标属性置为false
					remoteEntity.setDefaultIcon(false);
					break;
				}
			}
		}
		DBUtils.getInstance(context).addAppList(all);
		temp = DBUtils.getInstance(context).getAllAppList(gameList,
				all);
		if(temp != null){
			allAppList.addAll(temp);
		}
		// Listeners see the full app list under the unverified key first, then the game list under
		// KEY_REMOTE_INSTALLED_APP at the end.
		for (GameInfoListener listener : gameInfoListeners) {
			listener.receiveGameInfoList(KEY_REMOTE_INSTALLED_APP_UNVERIFIED, all, state);
		}

		getInstance().putGamesToCache(KEY_REMOTE_INSTALLED_APP, game);
		getInstance().putGamesToCache(KEY_REMOTE_INSTALLED_APP_UNVERIFIED, all);
		// isOldVersion was already set to false by the caller, so this takes the non-legacy
		// branch.
		handleReceiveGameInfoList(KEY_REMOTE_INSTALLED_APP, game, state);

		for (GameInfoListener listener : gameInfoListeners) {
			listener.receiveGameInfoList(KEY_REMOTE_INSTALLED_APP, game, state);
		}
	}
	/**
	 * Android ignores the quality argument for PNG because PNG is lossless, so the 80 has no
	 * effect. The bytes are then Base64 encoded with line breaks (DEFAULT flag).
	 */
	private static String bitmaptoString(Bitmap bitmap){
		//第一步通过Bitmap压缩的方法把Bitmap压缩成二进制数组
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, bStream);
		//然后二进制再转换成string
		String string = Base64.encodeToString(bStream.toByteArray(),Base64.DEFAULT);
		return string;
	}
	/**
	 * States 0 and negative only notify the listener. State 1 replaces all three recommendation
	 * caches before notifying. Other positive states do nothing.
	 */
	public void handleReceiveRecommend(List<RecommendGameLocalEntity> gameLocalEntity,
			Map<String, List<RecommendGameAbstractEntity>> gameAbstractMap,
			Map<String, List<RecommendImageTypeEntity>> gameImageTypeMap, int state) {

    	if(state == 0){
		    if(null != mRecommendGameRequestStateListener){
			    mRecommendGameRequestStateListener.onRequestRecommendDataState(0);
		    }
    	}else if(state < 0){
		    if(null != mRecommendGameRequestStateListener){
			    mRecommendGameRequestStateListener.onRequestRecommendDataState(-1);
		    }
    	}else if(1 == state){
    		gameLocalList = gameLocalEntity;
    		mRecommendGameAbstractEntityListMap = gameAbstractMap;
    		mRecommendImageTypeEntityListMap = gameImageTypeMap;
    		if(null != mRecommendGameRequestStateListener){
			    mRecommendGameRequestStateListener.onRequestRecommendDataState(1);
		    }
        }

    }

	/**
	 * Forwards the request with the certificate path from CalberioApplication, and sends every
	 * result through handleReceiveRecommend.
	 */
	public void requestRecommend(String url, String channelId,
			String manufactureKey, Boolean hasDevice) {
		GameManagerHttps.getInstance(context).requestRecommend(url, channelId, manufactureKey, hasDevice,
				CalberioApplication.RECOMMEND_CER_PATH, new OnRequestRecommendPageListener() {

					@Override
					public void onReceiveRecommendPage(List<RecommendGameLocalEntity> gameLocalEntity,
							Map<String, List<RecommendGameAbstractEntity>> gameAbstractMap,
							Map<String, List<RecommendImageTypeEntity>> gameImageTypeMap, int state) {
						handleReceiveRecommend(gameLocalEntity, gameAbstractMap, gameImageTypeMap, state);
					}

				});
	}

	/**
	 * In the callback the list is cached before listeners run, so a listener calling
	 * getGameList("ranklist" + type) already sees the new list.
	 */
	public void requestRanklistGameList(String url, String channelId, String type, int size, int count,
			String manufactureKey, Boolean hasDevice) {
		GameManagerHttps.getInstance(context).requestRanklistGameList(url, channelId, type, size, count,
				manufactureKey, hasDevice, CalberioApplication.RECOMMEND_CER_PATH, new OnRequestRanklistListener() {

					@Override
					public void onReceiveRanklistGameList(String type, List<GameListEntity> gameList, int state, int count) {
						handleReceiveRanklistGameList(type, gameList, state, count);
						for (RanklistResponseListener listener : ranklistListeners) {
							listener.receiveRanklistGameList(type, gameList, state, count);
						}
					}

				});
	}

	/**
	 * The anonymous callback reads key, so it must stay effectively final. It is used only to
	 * decide which JSON file to save.
	 */
	public void requestGameInfo(String url, String key, List<String> packageNames, String manufactureKey,
			Boolean hasDevice, String channelId) {
		GameManagerHttps.getInstance(context).requestGameInfo(url, key, packageNames, manufactureKey, hasDevice,
				channelId, CalberioApplication.RECOMMEND_CER_PATH, new OnRequestGameInfoListListener() {

					@Override
					public void onReceiveGameInfoList(String gameInfoListKey, String dataStr, List<GameInfoEntity> gameInfoList,
							int state) {
						Log.i(CalberioApplication.TAG2, "request gameInfo from server:" + state + "," + "-------"
								+ dataStr);
						// Raw JSON is saved only for success with a body, and only for the local
						// and remote installed keys.
						if ( state == 0 && dataStr != null ) {
							if ( key.equalsIgnoreCase(KEY_LOCAL_INSTALLED_APP) ) {
								FileHelper.saveLocalMyAppJsonToFile(dataStr);
							} else if ( key.equalsIgnoreCase(KEY_REMOTE_INSTALLED_APP) ) {
								FileHelper.saveRemoteGamesJsonToFile(dataStr);
							}
						}
						// A null list skips the cache update, but listeners are still called with
						// the null list and the state.
						if ( gameInfoList != null ) {
							handleReceiveGameInfoList(gameInfoListKey, gameInfoList, state);
						}
						for (GameInfoListener listener : gameInfoListeners) {
							listener.receiveGameInfoList(gameInfoListKey, gameInfoList, state);
						}

					}
				});
	}
	/**
	 * Rebuilds each cached installed list in group order: state 4, then 3, then 5, then all
	 * others, keeping the original order inside each group. For example, states [1, 5, 4, 3]
	 * become [4, 3, 5, 1]. An absent or empty list is left untouched.
	 */
	public void updateGameListSort() {
		List<GameInfoEntity> localGame = getGamesInstaledList(GameDataManager.KEY_LOCAL_INSTALLED_APP);
		List<GameInfoEntity> remoteGame = getGamesInstaledList(GameDataManager.KEY_REMOTE_INSTALLED_APP);
		List<GameInfoEntity> tem = new ArrayList<GameInfoEntity>();
		if (localGame != null && localGame.size() > 0) {
			for (GameInfoEntity temEntity:localGame)
			{
				if (temEntity.getState() == 4)
				{
					tem.add(temEntity);
				}
			}
			for (GameInfoEntity temEntity:localGame)
			{
				if (temEntity.getState() == 3)
				{
					tem.add(temEntity);
				}
			}
			for (GameInfoEntity temEntity:localGame)
			{
				if (temEntity.getState() == 5)
				{
					tem.add(temEntity);
				}
			}
			for (GameInfoEntity temEntity:localGame)
			{
				if (!(temEntity.getState() == 4 || temEntity.getState()== 3 || temEntity.getState() == 5))
				{
					tem.add(temEntity);
				}
			}
			gameInfoListMap.put(KEY_LOCAL_INSTALLED_APP, tem);
		}
		tem = new ArrayList<GameInfoEntity>();
		if (remoteGame != null && remoteGame.size() > 0) {
			for (GameInfoEntity temEntity:remoteGame)
			{
				if (temEntity.getState() == 4)
				{
					tem.add(temEntity);
				}
			}
			for (GameInfoEntity temEntity:remoteGame)
			{
				if (temEntity.getState() == 3)
				{
					tem.add(temEntity);
				}
			}
			for (GameInfoEntity temEntity:remoteGame)
			{
				if (temEntity.getState()== 5)
				{
					tem.add(temEntity);
				}
			}
			for (GameInfoEntity temEntity:remoteGame)
			{
				if (!(temEntity.getState() == 4 || temEntity.getState() == 3 || temEntity.getState() == 5))
				{
					tem.add(temEntity);
				}
			}
			gameInfoListMap.put(KEY_REMOTE_INSTALLED_APP, tem);
		}
	}

	private static final int MSG_GET_APP_ICON = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG_GET_APP_ICON:
					//首先从游戏列表中查询一下是否有需要更新icon的应用
					GameInfoEntity temp = checkIfAllIconUpdated
							(gameRemoteList);
					if (temp != null){
						isAllAppIconUpdated = false;
						// If requestAppIcon cannot send because no device is connected, no reply
						// arrives and the loop stops until the next installed-app report.
						requestAppIcon(temp.getPackageName());
						break;
					}
					//然后再从全部应用列表中查询一下是否有需要更新icon的应用
					temp = checkIfAllIconUpdated(allAppList);
					if (temp != null){
						isAllAppIconUpdated = false;
						requestAppIcon(temp.getPackageName());
						break;
					}
					isAllAppIconUpdated = true;
					isAllowToGetIconFromTvServer= false;
					break;
			}
		}
	};

	/**
	 * Stores the received Base64 icon on the first matching game that still has a default icon,
	 * saves it, and notifies listeners. It does the same in the full app list. For a game it saves
	 * the game entity again, and for a non-game it saves the app row. Entries that already have an
	 * icon are left alone.
	 */
	@Override
	public void onIconRecCallback(String packageName, String base64Icon) {
		GameInfoEntity temp = null;
		boolean isGame = false;
		if (gameRemoteList!=null){
			for (GameInfoEntity gameRemoteEntity:gameRemoteList){
				if (gameRemoteEntity.getPackageName().equals(packageName)){
					if (gameRemoteEntity.isDefaultIcon()){
						isGame = true;
						gameRemoteEntity.setAppIcon(base64Icon);
						gameRemoteEntity.setDefaultIcon(false);
						temp = gameRemoteEntity;
						DBUtils.getInstance(context).addGame(temp);
						if (mRemoteInstalledAppInfoListener != null){
							for (AppListChangeListener listener: mRemoteInstalledAppInfoListener){
								listener.onAppListChangeCallback(0, GameDataManager
												.KEY_REMOTE_INSTALLED_APP_UNVERIFIED,
										gameRemoteList, allAppList);
							}
						}
						break;
					}
				}
			}
		}
		if (allAppList!=null){
			for (GameInfoEntity remoteAppEntity:allAppList){
				if (remoteAppEntity.getPackageName().equals(packageName)){
					if (remoteAppEntity.isDefaultIcon()){
						remoteAppEntity.setAppIcon(base64Icon);
						remoteAppEntity.setDefaultIcon(false);
						if (isGame){
							// 游戏则保存游戏列表中的对象
							DBUtils.getInstance(context).addGame(temp);
						}else{
							temp = remoteAppEntity;
							DBUtils.getInstance(context).addApp(temp);
						}
						if (mRemoteInstalledAppInfoListener != null){
							for (AppListChangeListener listener: mRemoteInstalledAppInfoListener){
								listener.onAppListChangeCallback(0, GameDataManager
												.KEY_REMOTE_INSTALLED_APP_UNVERIFIED,
										gameRemoteList, allAppList);
							}
						}
						break;
					}
				}
			}
		}

        // 如果当前次连接还没有获取过icon并且没有全部获取过icon，则可以继续获取下一个需要更新的图标
        if (isAllowToGetIconFromTvServer && !isAllAppIconUpdated){
            handler.sendEmptyMessage(MSG_GET_APP_ICON);
        }else{
            Log.e("bt", "当前次连接已经获取过icon，不允许再获取");
        }
	}

	/**
	 * request data of app icon by package name
	 * @param packageName
	 */
	private void requestAppIcon(String packageName){
		// 如果已经连接上了盒子端（连接的是服务端），则请求获取icon的消息到服务端去
		if (DeviceManager.isConnected()){
			RemoteControlManager.getInstance().requestAppIcon(
					DeviceManager.getConnectedDevice().getIpAddress(), packageName);
		}else{
			Log.e("bt", "没有连接上服务端，向盒子端发送icon请求失败");
		}
	}

	/**
	 * 检查列表中是否还有使用默认图标的应用，返回第一个使用默认图标的应用，没有则返回null
	 * @param list 检查的范围是应用列表
	 */
	private GameInfoEntity checkIfAllIconUpdated(List<GameInfoEntity> list){
		if (list!=null){
			for (GameInfoEntity entity:list){
				if(entity.isDefaultIcon()){
					return entity;
				}
			}
		}else{
			Log.e("bt", "传入的应用列表为空");
		}
		return null;
	}

    @Override
    public void startConnection(DeviceEntity device) {

    }

    /**
     * A new connection deletes the stored remote app data of the previous box and allows icons to
     * be fetched again.
     */
    @Override
    public void connectionsucceed(DeviceEntity device) {
        // 连接成功时将之前连接获取过的远程应用数据删除
        DBUtils.getInstance(context).deleteRemoteAllAppList();
		// 新的连接允许重新获取icon
		if (!isAllowToGetIconFromTvServer)
		{
			isAllowToGetIconFromTvServer = true;
		}
    }

	/**
	 * Nothing is reset when a connection is lost. Only connectionsucceed and disconnectSucceed
	 * re-enable icon fetching.
	 */
	@Override
	public void lossConnection(DeviceEntity device, int error) {

	}

	@Override
	public void checkDeviceStateResult(DeviceEntity device) {

	}

	@Override
	public void connectingTimeout(DeviceEntity device, Object obj) {

	}

	@Override
	public void disconnectSucceed(DeviceEntity device) {
		// 已经和盒子断开连接，将是否允许获取icon的变量置为true
        isAllowToGetIconFromTvServer = true;
		// 当前次连接断开后，将当前数据库中的数据删除
		DBUtils.getInstance(context).deleteRemoteAllAppList();
	}
}
