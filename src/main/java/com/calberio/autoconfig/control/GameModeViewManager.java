/*
 * Builds and runs the on-screen control overlay for a selected game mode. It keeps the list of
 * loaded GameModeEntity objects and turns one mode's MapEntity list into scaled Android views on a
 * RelativeLayout root, then routes taps on those views to remote commands or to local actions. The
 * main path is appendViewToRootViewByScenario. It clears the root, derives scale factors from the
 * static screen size against the mode's source size, and tries a soft-referenced view cache keyed
 * by app id, mode id and scenario. On a cache miss it builds one view per entity, applies group
 * visibility and caches the children. Every view it builds carries its MapEntity as its tag, and
 * the shared click listener and the visibility code read that tag back. The widget fields describe
 * only the current root and are reset on each rebuild, and the single ImageLoader needs a context
 * before any view is built.
 */
package com.calberio.autoconfig.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.autoconfig.entity.EreaMapEntity;
import com.calberio.autoconfig.entity.GameModeEntity;
import com.calberio.autoconfig.entity.JoystickEntity;
import com.calberio.autoconfig.entity.KeyMapEntity;
import com.calberio.autoconfig.entity.MapEntity;
import com.calberio.autoconfig.entity.PointMapEntity;
import com.calberio.autoconfig.entity.ScenarioChangeKeyMapEntity;
import com.calberio.autoconfig.entity.SwitchMapEntity;
import com.calberio.autoconfig.imageloader.ButtonAware;
import com.calberio.autoconfig.imageloader.ImageButtonAware;
import com.calberio.autoconfig.imageloader.SensorMousePanelWidgetAware;
import com.calberio.autoconfig.imageloader.TextViewAware;
import com.calberio.autoconfig.imageloader.TouchCorsorPanelWidgetAware;
import com.calberio.autoconfig.imageloader.TouchMousePanelWidgetAware;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.AssetTool;
import com.calberio.autoconfig.utility.AutoconfigSavePreferencesData;
import com.calberio.autoconfig.utility.LayoutFactory;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.autoconfig.utility.TL;
import com.calberio.common.view.FloatView;
import com.calberio.common.view.FocusView;
import com.calberio.common.view.JoystickPanelWidget;
import com.calberio.common.view.SensorMousePanelWidget;
import com.calberio.common.view.SlideView;
import com.calberio.common.view.TouchCorsorPanelWidget;
import com.calberio.common.view.TouchMousePanelWidget;
import com.calberio.sensorgestrue.GameSensorManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton; all state, including the current root, the selected mode and the view
 * cache, is shared by every caller of getInstance.
 */
public class GameModeViewManager {

    /**
     * 定义标签
     *
     */
    private static final String TAG = "autoconfig debug";

    
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object;
	 * clear() sets it back to null so the next getInstance starts with an empty mode list and an
	 * empty view cache.
	 */
	private static volatile GameModeViewManager instance;
	/**
	 * Set by initImageLoader or by the first non-null context given to getImageLoader; used for
	 * BitmapDrawable resources and for the toasts shown by the special sensor toggles.
	 */
	private Context mContext;
	/**
	 * Guarded by the synchronized methods below, but getGameModeList hands out this live list, so
	 * callers that iterate it outside the lock are not protected.
	 */
	private List<GameModeEntity> gameModeList;
	/**
	 * Remembers the last root built into; the local scenario switch (event 111) and the group
	 * switch (command 206) in the click listener act on this root.
	 */
	private ViewGroup rootViewHandle = null;

	private OnLocalEventListener localEventListener;
	private OnVibrationListener mVibrationListener;
	private OnSoundListener mSoundListener;

	private String currentGameAndModeKey = null;
	/**
	 * Target size in pixels for all scaling; static and shared, so it must be set before a mode is
	 * built, and views that already exist keep their old size.
	 */
	private static int screenWidth = 1280;
	private static int screenHeight = 720;
	private GameModeEntity selectedGameMode;
	/**
	 * Recomputed on every build as target size divided by source size; for a 1920-wide screen and
	 * a 1280-wide source, scaleW is 1.5, so a control at source left 100 is placed at 150 px.
	 */
	private float scaleW = 1, scaleH = 1;

	/**
	 * 以下变量在加载新模式视图时需要清空
	 */
	private TouchMousePanelWidget touchPanelWidget, mousePanelWidget;
	private JoystickPanelWidget joystickPanelWidget;
	private FloatView mFloatView;
	/**
	 * Pushed into every TouchMousePanelWidget when it is built, when it is restored from the cache
	 * and whenever setCommomBox is called.
	 */
	private boolean isCommomBox = false;

	/**
	 * Values are SoftReferences, so the garbage collector may drop a cached view list under memory
	 * pressure; the lookup then yields null and the mode is built again from its entities.
	 */
	private Map<String, SoftReference<List<View>>> cacheViewTree;

	/**
	 * Static switch read both when looking up the cache and when storing into it, so turning it
	 * off stops reuse and also stops new entries.
	 */
	private static boolean isOpenCache = true;

	private GameModeViewManager() {
		gameModeList = new ArrayList<GameModeEntity>();
		cacheViewTree = new HashMap<String, SoftReference<List<View>>>();
	}

	/**
	 * Lazily creates the single manager; the lock is taken only while the instance is still null.
	 */
	public static GameModeViewManager getInstance() {
		TL.d(TAG, "[GameModeViewManager] enter getInstance!");
		if (instance == null) {
			synchronized (GameModeViewManager.class) {
				if (instance == null) {
					TL.d(TAG, "[GameModeViewManager] new GameModeViewManager!!");
					instance = new GameModeViewManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Empties the mode list and drops the singleton; anyone still holding the old reference keeps
	 * using the old object, and a later getInstance creates a separate one.
	 */
	public void clear() {
		removeAllGameMode();
		instance = null;
	}
	
	/**
	 * Compared with two fixed game package names by the local event 111 and by closeSpecialTg; the
	 * empty default means neither special sensor path is taken.
	 */
	private String packageName = "";
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Filled by openSpecialTg from the pressed entity's background URL array; it stays null until
	 * then.
	 */
	private String[] tgHelpUrl;
	
	/**
	 * Skips element 0 and prefixes each remaining entry with the selected mode's base URL; for an
	 * array {a, h1, h2} and base B it returns [B+h1, B+h2]. The result is empty when the array is
	 * null or has fewer than two entries.
	 */
	public ArrayList<String> getTgHelpUrl(){
		ArrayList<String> result = new ArrayList<String>();
		GameModeEntity tempGameModeEntity =this.getSelectedGameMode();
		if (this.tgHelpUrl==null||this.tgHelpUrl.length<2) 
			return result;
		
		for (int i=1;i<this.tgHelpUrl.length;i++) {
			result.add(tempGameModeEntity.getBaseUrl()+this.tgHelpUrl[i]);
		}
		
		return result;
	}

	public void setOnLocalEventListener(OnLocalEventListener mListener) {
		localEventListener = mListener;
	}

	public OnLocalEventListener getOnLocalEventListener() {
		return localEventListener;
	}

	public OnVibrationListener getOnVibrationListener() {
		return mVibrationListener;
	}

	public void setOnVibrationListener(OnVibrationListener onVibrationListener) {
		this.mVibrationListener = onVibrationListener;
	}

	public OnSoundListener getOnSoundListener() {
		return mSoundListener;
	}

	public void setOnSoundListener(OnSoundListener onSoundListener) {
		this.mSoundListener = onSoundListener;
	}

	/**
	 * Puts the same bitmap behind both the touch panel and the mouse panel of the current build,
	 * each wrapped in its own BitmapDrawable; mContext must already be set, and a panel that has
	 * not been built is skipped.
	 */
	public void setTouchPanelBackground(Bitmap bitmap) {
		TL.d(TAG, "[setTouchPanelBackground]");
		if (touchPanelWidget != null) {
			TL.d(TAG, "[setTouchPanelBackground] touchMousePanelWidget is not null.");
			touchPanelWidget.setBackgroundDrawable(new BitmapDrawable(mContext
					.getResources(), bitmap));
		}
		if (mousePanelWidget != null) {
			mousePanelWidget.setBackgroundDrawable(new BitmapDrawable(mContext
					.getResources(), bitmap));
		}
	}

	/**
	 * Affects only views built after the call, because the scale factors are computed at build
	 * time.
	 */
	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	public static void setScreenHeight(int height) {
		screenHeight = height;
	}
	
	public TouchMousePanelWidget getTouchMousePanelWidget() {
		return touchPanelWidget;
	}
	
	/**
	 * Static setter on the widget class, so the value applies to every TouchMousePanelWidget and
	 * not just this manager's panels.
	 */
	public void setMouseSensitivity(int value) {
		TouchMousePanelWidget.setMouseSensitivity(value);
	}

	/**
	 * Judged from the selected mode's source dimensions, not from the device; returns false when
	 * no mode is selected or when the source is square.
	 */
	public boolean isScreenOrientationPortrait() {
		boolean flag = false;
		TL.d(TAG, "[isScreenOrientationPortrait] enter");
		if (selectedGameMode != null) {
			if (selectedGameMode.getSourceScreenHeight() > selectedGameMode.getSourceScreenWidth()) {
				flag = true;
			}
		} else {
			TL.d(TAG, "selectedGameMode is null!");
		}
		return flag;
	}
	
	/**
	 * Each isOpen/isJoystick method tests one bit of the selected mode's toggle mask and is false
	 * without a selected mode; a toggle of 0x05 makes isJoystickPanel and isOpenAccelerometer true
	 * and isOpenSoundControl false.
	 */
	public boolean isOpenSoundControl() {
		return (selectedGameMode != null && (selectedGameMode.getToggle() & 0x02) > 0);
	}
	
	public boolean isOpenAccelerometer() {
		return (selectedGameMode != null && (selectedGameMode.getToggle() & 0x04) > 0);
	}
	
	public boolean isOpenTGQuanMinTuJi() {
		return (selectedGameMode != null && (selectedGameMode.getToggle() & 0x08) > 0);
	}
	
	public boolean isOpenTGGaoerFu() {
		return (selectedGameMode != null && (selectedGameMode.getToggle() & 0x10) > 0);
	}
	
	public boolean isOpenScenario() {
		return (selectedGameMode != null && (selectedGameMode.getToggle() & 0x20) > 0);
	}
	
	/**
	 * This bit decides at build time whether the joystick layout path or the plain layout path is
	 * used.
	 */
	public boolean isJoystickPanel() {
		return (selectedGameMode != null && (selectedGameMode.getToggle() & 0x01) > 0);
	}
	
	/**
	 * Handed to the joystick widget as setShouldAdjustJoystichCenter when the joystick path builds
	 * it.
	 */
	public boolean isJoystickCanMove() {
		return (selectedGameMode != null && (selectedGameMode.getToggle() & 0x40) > 0);
	}

	private Drawable defaultColorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Default options for every displayImage call: a transparent drawable while loading, for an
	 * empty URI and on failure, RGB_565 bitmaps, memory and disk caching, and Constants.PROXY_INFO
	 * passed to the downloader as its extra.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
														.showImageOnLoading(defaultColorDrawable)
														.showImageForEmptyUri(defaultColorDrawable)
														.showImageOnFail(defaultColorDrawable)
														.bitmapConfig(Bitmap.Config.RGB_565)
														.cacheInMemory(true)
														.cacheOnDisk(true)
														.considerExifParams(true)
														.extraForDownloader(Constants.PROXY_INFO)
														.build();


	/**
	 * Installs defaultOptions as the loader's global defaults and records the context; it must run
	 * before any view is built, because every create method calls displayImage.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		imageLoader.init(config);
		mContext = context;
	}

	/**
	 * Keeps an existing context and only adopts the argument when none is stored; if the loader is
	 * still not initialised and no context is available at all, it throws instead of returning an
	 * unusable loader.
	 */
	public ImageLoader getImageLoader(Context context) {
		if (mContext == null) {
			mContext = context;
		}
		if (!imageLoader.isInited()) {
			if (mContext == null) {
				throw new RuntimeException("[GameModeViewManager.getImageLoader] null point error!");
			}
			initImageLoader(mContext);
		}
		return imageLoader;
	}

	/**
	 * One instance serves every built control: image buttons and the float view use it as a click
	 * listener, while text buttons and text views call onClick on ACTION_DOWN. It picks an action
	 * from substrings of the tag's type ("remote" or "local") and from the exact category.
	 */
	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// The tag is the MapEntity set by the create methods; a view built elsewhere has none
			// and only gets logged.
			MapEntity mapEntity = (MapEntity) v.getTag();
			if (mapEntity == null) {
				TL.e(TAG, "[ButtonOnClickListener.onClick] MapEntity is null!");
			} else {
				TL.d(TAG, "button cliked " + mapEntity.getCategory() + "#"
						+ mapEntity.getType());

				/**
				 * remote 控制事件类型，向远端的发送键盘、鼠标、命令通信
				 */
				if (mapEntity.getType().contains("remote")) {
					// Simulates one tap at the entity's first target offset: a touch message with
					// value[0][0] = 1 and value[0][4] = 0, then the same array with those two
					// fields flipped to 0 and 1.
					if (mapEntity.getCategory().equals("pointMap")) {
						TL.d(TAG, "[ButtonOnClickListener.onClick] send remote touch point event.");
						
						float[][] value = new float[1][5];
						value[0][0] = 1.f;
						value[0][1] = ((PointMapEntity)mapEntity).getTargetOffsetXArray()[0];
						value[0][2] = ((PointMapEntity)mapEntity).getTargetOffsetYArray()[0];
						value[0][3] = 0.f;
						value[0][4] = 0.f;
						RemoteCommandManager.getInstance().sendTouchMessage(value);
						
						//模拟手指抬起事件
						try {
							// Blocks the thread that delivered the click for 50 ms, so the press
							// and the release leave as two separate messages.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						value[0][0] = 0.f;
						value[0][4] = 1.f;
						RemoteCommandManager.getInstance().sendTouchMessage(value);
						
					} else if (mapEntity.getCategory().equals("keyMap")) {
						// "keyExt" is tested before "key" because any type containing "keyExt"
						// also contains "key" and would otherwise be sent as a plain key.
						if (mapEntity.getType().contains("keyExt")) {
							int key = ((KeyMapEntity) mapEntity).getKeyValue();
							TL.d(TAG, "[ButtonOnClickListener.onClick] send remote keyExt event. keyExt:" + key);
							RemoteCommandManager.getInstance().sendKeyExt(1, key);
						} else if (mapEntity.getType().contains("key")) {
							int key = ((KeyMapEntity) mapEntity).getKeyValue();
							TL.d(TAG, "[ButtonOnClickListener.onClick] send remote key event. key:" + key);
							RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_KEY, "" + key);
						} else if (mapEntity.getType().contains("command")) {
							int event = ((KeyMapEntity) mapEntity).getKeyValue();
							TL.d(TAG, "[ButtonOnClickListener.onClick] send remote command event. event:" + event);
							RemoteCommandManager.getInstance().sendCommand(event);
						} else if (mapEntity.getType().contains("action")) {
							int action = ((KeyMapEntity) mapEntity).getKeyValue();
							TL.d(TAG, "[ButtonOnClickListener.onClick] send remote action event. action:" + action);
							RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "" + action);
						} else if (mapEntity.getType().contains("tmouse")) {
							TL.d(TAG, "[ButtonOnClickListener.onClick] send remote tmouse left clicked!");
							// Sends the fixed values 2, 1, 0, 0, 0; the log line names this a left
							// click.
							RemoteCommandManager.getInstance().sendTMouseMessage(
									2,
									1,
									0f,
									0f,
									0f);
							
						}
					}
					// Vibration and sound callbacks fire with argument 0 for every remote entity,
					// even when no branch above sent anything.
					if (mVibrationListener != null) {
						mVibrationListener.onVibrate(0);
					}
					if (mSoundListener != null) {
						mSoundListener.onPlaySound(0);
					}
				}
				/**
				 * local 控制事件类型，执行本地事件
				 */
				else if (mapEntity.getType().contains("local")) {
					// Only the keyMap category has local handling; other categories with a local
					// type fall through without effect.
					if (mapEntity.getCategory().equals("keyMap")) {
						int event = ((KeyMapEntity) mapEntity).getKeyValue();
						TL.d(TAG, "[ButtonOnClickListener.onClick] send local event. event:" + event);
						
						// After the switch runs, the local event listener always receives the raw
						// event code, including codes the switch does not handle.
						if (mapEntity.getType().contains("key")) {
							switch (event) {
							case 108:
							case 109:
								TgSensorManager.getInstance().initGyroscopeSensorData();
								break;
							case 111:
								// The scenario change happens only for a
								// ScenarioChangeKeyMapEntity while a root is known and the next
								// scenario has an entity list; the whole root is rebuilt in place
								// and is cast to RelativeLayout for that.
								if (rootViewHandle != null && mapEntity instanceof ScenarioChangeKeyMapEntity) {
									String nextScenarioKey = ((ScenarioChangeKeyMapEntity) mapEntity).getNextScenarioKey();
									GameModeEntity tempGameModeEntity = getSelectedGameMode();
									if (tempGameModeEntity != null && nextScenarioKey != null &&
											tempGameModeEntity.getMapEntityListByScenarioKey(nextScenarioKey) != null) {
										appendViewToRootViewByScenario(tempGameModeEntity, v.getContext(), (RelativeLayout)rootViewHandle, nextScenarioKey);
									}
								}
								
								//两款游戏单独处理体感开关
								if (!TextUtils.isEmpty(packageName) && (packageName.equals("com.joym.backkomskiing.dangle") || packageName.equals("com.chillingo.fightback.android.rowplaymod"))) {
									if (!isTgSwitchOpen) {
										openSpecialTg(mapEntity);
									} else {
										closeSpecialTg();
									}
								} else {
									TgSensorManager.getInstance().initGyroscopeSensorData();
								}
								break;
								
							case 150:
								TgSensorManager.getInstance().setSendTMouseEvent(false);
								break;
							case 151:
								TgSensorManager.getInstance().setSendTMouseEvent(true);
								break;
							default:
							}
							if (localEventListener != null) {
								localEventListener.onEvent(event);
							}
						} else if (mapEntity.getType().contains("command")) {
							// 201 and 202 switch the touch panel between touch and mouse mode; 205
							// flips the joystick between VISIBLE and INVISIBLE, so it keeps its
							// layout space while hidden.
							switch (event) {
							case 201:
								if (touchPanelWidget != null) {
									touchPanelWidget.setMode(TouchMousePanelWidget.MODE_TOUCH);
								}
								break;
							case 202:
								if (touchPanelWidget != null) {
									touchPanelWidget.setMode(TouchMousePanelWidget.MODE_MOUSE);
								}
								break;
							case 205:
								if (joystickPanelWidget != null) {
									if (joystickPanelWidget.getVisibility() != View.VISIBLE) {
										joystickPanelWidget.setVisibility(View.VISIBLE);
									} else {
										joystickPanelWidget.setVisibility(View.INVISIBLE);
									}
								}

								break;
							case 206:
								if (rootViewHandle != null && mapEntity instanceof SwitchMapEntity) {
									// A drag of the float view still ends in a click, and isMoved
									// lets that drag pass without switching groups.
									if (v instanceof FloatView && ((FloatView)v).isMoved()) {
										TL.d(TAG, "[ButtonOnClickListener.onClick] FloatView moved return directly!");
										return;
									}
									
									SwitchMapEntity tempSwitchMapEntity = (SwitchMapEntity)mapEntity;
									int nextGroup = tempSwitchMapEntity.getNextGroup();
									MapEntity tempMapEntity = null;
									View tempView = null;
									TL.d(TAG, "[ButtonOnClickListener.onClick] nextGroup:"+ nextGroup);
									// The float view's image follows the group: group 1 uses
									// background URL 0, group 2 uses URL 1 if the array has one,
									// and any other group keeps the current image.
									if (mFloatView != null && selectedGameMode != null && v instanceof FloatView) {
										if (1 == nextGroup) {
											imageLoader.displayImage(
													selectedGameMode.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
													new ImageButtonAware(mFloatView, mapEntity.getEffectType()));
										} else if (2 == nextGroup && mapEntity.getBackgroundUrlArray().length >= 2){
											imageLoader.displayImage(
													selectedGameMode.getBaseUrl() + mapEntity.getBackgroundUrlArray()[1],
													new ImageButtonAware(mFloatView, mapEntity.getEffectType()));
										}
									}
									// Groups work as a radio set: children with a positive group
									// other than nextGroup become GONE and those in nextGroup
									// become VISIBLE, while group 0 and untagged children keep
									// their state; with nextGroup 2, a group-1 view hides and a
									// group-2 view shows.
									if (nextGroup>0) {
										tempSwitchMapEntity.setCurrentDisplayGroup(nextGroup);
										for (int i=0,count=rootViewHandle.getChildCount();i<count;i++) {
											tempView = rootViewHandle.getChildAt(i);
											// Assumes every tagged child on the root carries a
											// MapEntity tag, as the create methods set it.
											tempMapEntity = (MapEntity)tempView.getTag();
											if (tempMapEntity!=null && tempMapEntity.getGroup()>0 && tempMapEntity.getGroup()!=nextGroup) {
												tempView.setVisibility(View.GONE);
											} else if (tempMapEntity != null && tempMapEntity.getGroup() == nextGroup) {
												tempView.setVisibility(View.VISIBLE);
											}
										}
										
										// Saved so that initChildViewVisible restores the same
										// group after the next build or cache restore.
										if (tempSwitchMapEntity.getType().contains("FloatSwitchView")) {
											AutoconfigSavePreferencesData.putIntegerData("FloatView_visible_group", nextGroup);
										}
									}
								}
								break;
							}
						}
					}
				}
				if (mapEntity.getType().contains("FloatSwitchView")) {
					TL.d(TAG, "[ButtonOnClickListener.onClick] FloatSwitchView");
				}
			}
		}
	}

	/**
	 * Set by openSpecialTg and cleared by closeSpecialTg; rebuilding a mode does not reset it.
	 */
	private boolean isTgSwitchOpen = false;
	
	/**
	 * Stores the help URLs, sends local event 160 before the sensor starts, starts the routine
	 * that matches packageName and shows the result as a toast. The flag is set whether or not the
	 * start call succeeded, so the next 111 press goes to closeSpecialTg.
	 */
	private void openSpecialTg(MapEntity mapEntity) {
		tgHelpUrl = mapEntity.getBackgroundUrlArray();
		if (localEventListener != null) {
			localEventListener.onEvent(160);
		}
		// These fixed coordinate pairs go to the start call as they are and are not scaled by
		// scaleW or scaleH.
		float[] leftCoordinate_native = {193, 870};
		float[] rightCoordinate_native = {1673, 870};
		Log.i("daomeixiong", "packagename:"+packageName);
		if (packageName.equals("com.joym.backkomskiing.dangle")) {
			if (!GameSensorManager.getInstance().startUnluckyBear(mContext,leftCoordinate_native,rightCoordinate_native)) {
				Toast.makeText(mContext, "\u60a8\u7684\u624b\u673a\u578b\u53f7\u6682\u4e0d\u652f\u6301\u4f53\u611f\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "\u4f53\u611f\u6253\u5f00\u6210\u529f", Toast.LENGTH_SHORT).show();
			}
		} else if (packageName.equals("com.chillingo.fightback.android.rowplaymod")) {
			if (!GameSensorManager.getInstance().startFightBack(mContext)) {
				Toast.makeText(mContext, "\u60a8\u7684\u624b\u673a\u578b\u53f7\u6682\u4e0d\u652f\u6301\u4f53\u611f\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "\u4f53\u611f\u6253\u5f00\u6210\u529f", Toast.LENGTH_SHORT).show();
			}
		}
		
		isTgSwitchOpen = true;
	}
	
	/**
	 * Public, so it can also be called from outside the click path; it stops only the routine that
	 * matches packageName but clears the flag in every case.
	 */
	public void closeSpecialTg() {
		if (!TextUtils.isEmpty(packageName)) {
			if (packageName.equals("com.joym.backkomskiing.dangle")) {
				GameSensorManager.getInstance().stopUnluckyBear();//TG特殊处理
				Toast.makeText(mContext, "\u4f53\u611f\u5df2\u5173\u95ed", Toast.LENGTH_SHORT).show();
			} else if (packageName.equals("com.chillingo.fightback.android.rowplaymod")) {
				GameSensorManager.getInstance().stopFightBack();//TG特殊处理
				Toast.makeText(mContext, "\u4f53\u611f\u5df2\u5173\u95ed", Toast.LENGTH_SHORT).show();
			}
		}
		isTgSwitchOpen = false;
	}

	/**
	 * A single shared instance; the listener keeps no fields of its own, so it holds no per-view
	 * state.
	 */
	private ButtonOnClickListener mButtonOnClickListener = new ButtonOnClickListener();

	/**
	 * Stores only when the key is absent, so the first view list cached for a key is the one that
	 * stays.
	 */
	private void addGameModeLayoutChildrenToCache(String currentGameAndModeKey, List<View> viewTree) {
		if (!cacheViewTree.containsKey(currentGameAndModeKey)) {
			cacheViewTree.put(currentGameAndModeKey, new SoftReference<List<View>>(viewTree));
		}
	}

	/**
	 * Returns null when the key is missing or when its soft reference has already been cleared.
	 */
	private List<View> getGameModeLayoutChildrenFromCache(String currentGameAndModeKey) {
		return (cacheViewTree.get(currentGameAndModeKey) != null) ? cacheViewTree.get(currentGameAndModeKey).get() : null;
	}
	
	/**
	 * Drops every cached view list, so the next build of any mode creates fresh views.
	 */
	public void clearCache() {
		cacheViewTree.clear();
	}

	public static boolean isOpenCache() {
		return isOpenCache;
	}

	public static void setOpenCache(boolean isOpenCache) {
		GameModeViewManager.isOpenCache = isOpenCache;
	}

	public GameModeEntity getSelectedGameMode() {
		return selectedGameMode;
	}

	/**
	 * Asks the selected mode for the scenario that follows the current one; returns null when
	 * there is no mode or no current scenario key.
	 */
	public String getNextScenarioKey() {
		return (selectedGameMode != null && selectedGameMode.getCurrentScenarioKey() != null) ? selectedGameMode.getNextScenarioKey(selectedGameMode.getCurrentScenarioKey()) : null;
	}
	
	public void setSelectedGameMode(GameModeEntity selectedGamemode) {
		this.selectedGameMode = selectedGamemode;
	}

	public void setRootView(ViewGroup rootView) {
		rootViewHandle = rootView;
	}

	public ViewGroup getRootView() {
		return rootViewHandle;
	}

	/**
	 * Despite its name, this searches gameModeList and not the view cache: a linear scan with a
	 * case-insensitive id match that returns the first hit, or null.
	 */
	public synchronized GameModeEntity getGameModeFromCache(String id) {
		GameModeEntity gameModeEntity = null;

		int size = gameModeList.size();
		for (int i = 0; i < size; i++) {
			gameModeEntity = gameModeList.get(i);
			if (gameModeEntity.getModeId().equalsIgnoreCase(id)) {
				return gameModeEntity;
			}
		}

		return null;
	}

	public synchronized List<GameModeEntity> getGameModeList() {
		return gameModeList;
	}
	
	public synchronized void removeAllGameMode() {
		gameModeList.clear();
	}
	
	/**
	 * Ids are deduplicated with a case-sensitive match through isGameModeLoaded, while
	 * getGameModeFromCache ignores case.
	 */
	synchronized void addToGameModeList(GameModeEntity gameMode) {
		if (!isGameModeLoaded(gameMode.getModeId())) {
			gameModeList.add(gameMode);
		} else {
			TL.d(TAG, "warring: [addToGameModeList] GameMode had stored in gameModeList! id:" + gameMode.getModeId());
		}
	}
	
	/**
	 * Removes only the first entry with an exactly equal id and reports whether one was found; a
	 * null id throws NullPointerException at modelId.equals.
	 */
	public synchronized boolean removeGameMode(String modelId) {
		GameModeEntity gameModeEntity = null;
		int count = gameModeList.size();
		boolean result = false;

		for (int i = 0; i < count; i++) {
			gameModeEntity = gameModeList.get(i);
			if (modelId.equals(gameModeEntity.getModeId())) {
				gameModeList.remove(i);
				result = true;
				break;
			}
		}

		return result;
	}

	synchronized boolean isGameModeLoaded(String modelId) {
		boolean result = false;
		GameModeEntity gameModeEntity = null;
		int count = gameModeList.size();

		for (int i = 0; i < count; i++) {
			gameModeEntity = gameModeList.get(i);
			if (modelId.equals(gameModeEntity.getModeId())) {
				result = true;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Counts entries whose app id equals "general", ignoring case.
	 */
	public synchronized int getLoadedGeneralGameModelCount() {
		GameModeEntity gameModeEntity = null;
		int count = gameModeList.size();
		int generalModeCount = 0;

		for (int i = 0; i < count; i++) {
			gameModeEntity = gameModeList.get(i);
			if (gameModeEntity.getAppId().equalsIgnoreCase("general")) {
				generalModeCount++;
			}
		}

		return generalModeCount;
	}
	
	/**
	 * 得到【通用】模式的跟当前游戏AppId关联的模式列表
	 */
	public synchronized List<GameModeEntity> getGameModeListByAppId(String appId) {
		// Returns a new list holding the "general" modes and the modes of the given app id in
		// their stored order; the loops below only log the full list and the result.
		GameModeEntity gameModeEntity = null;
		List<GameModeEntity> appGameModeList = new ArrayList<GameModeEntity>(8);
		int gameModeCount = gameModeList.size();

		for (int i = 0; i < gameModeCount; i++) {
			gameModeEntity = gameModeList.get(i);
			if (gameModeEntity.getAppId().equalsIgnoreCase("general") || gameModeEntity.getAppId().equalsIgnoreCase(appId)) {
				appGameModeList.add(gameModeEntity);
			}
		}
		TL.d(TAG, "appGameModeList size:" + appGameModeList.size());
		TL.i("test", "-----打印全部-----");
		for (int i = 0; i < gameModeList.size(); i++) {
			TL.i("test", gameModeList.get(i).getAppId());
		}
		TL.i("test", "---打印手模列表---");
		for (int i = 0; i < appGameModeList.size(); i++) {
			TL.i("test", "appId: " + appGameModeList.get(i).getAppId());
		}

		return appGameModeList;
	}

	/**
	 * Looks up the default mode id for the app in ConfigFileManager and matches it against the
	 * loaded list ignoring case. When there is no app id, no default id or no match, it falls back
	 * to the first loaded mode, and it returns null only when the list is empty.
	 */
	public synchronized GameModeEntity getDefaultGameMode(String appId) {
		GameModeEntity gameModeEntity = null;
		String defaultModeId = null;
		
		if (appId != null) {
			defaultModeId = ConfigFileManager.getInstance().getDefaultModelId(appId);
		}
		if (defaultModeId != null) {
			int count = gameModeList.size();
			for (int i = 0; i < count; i++) {
				if (gameModeList.get(i).getModeId().equalsIgnoreCase(defaultModeId)) {
					gameModeEntity = gameModeList.get(i);
					break;
				}
			}
		}
		
		if (gameModeEntity == null) {
			if (gameModeList.size() > 0) {
				gameModeEntity = gameModeList.get(0);
			}
			TL.d(TAG, "[getDefaultGameMode] gameModeEntity:" + gameModeEntity);
		}
		return gameModeEntity;
	}

	/**
	 * Snapshots the root's current children in order; an empty root is not cached, so a failed
	 * build does not get stored as an empty layout.
	 */
	private void addSubviewsToCache(String currentGameAndModeKey, RelativeLayout rootView) {
		int childCount = rootView.getChildCount();
		if (childCount == 0) {
			TL.d(TAG, "[addSubviewsToCache] childCount is 0.");
			return;
		}
		TL.d(TAG, "[addSubviewsToCache] childCount:" + childCount);
		final List<View> subViews = new ArrayList<View>(childCount);
		for (int i = 0; i < childCount; i++) {
			subViews.add(rootView.getChildAt(i));
		}
		addGameModeLayoutChildrenToCache(currentGameAndModeKey, subViews);
	}
	
	/**
	 * Rebuilds the root for one mode and optional scenario: from the cache when it can, otherwise
	 * from the entity list through either the joystick path or the plain path. The sensor check at
	 * the end runs after every completed build.
	 */
	public void appendViewToRootViewByScenario(GameModeEntity gameModeEntity, Context context, RelativeLayout rootView, String scenarioKey) {
		
		List<MapEntity> mapEntityList = null;
		TouchMousePanelWidget touchMousePanelWidgetTemp = null;

		// Returns before touching the root, so the previous layout stays on screen.
		if (rootView == null || gameModeEntity == null || context == null) {
			TL.d(TAG, "[appendViewToRootView] param is null!test!");
			return;
		}

		TL.d(TAG, "modelId = " + gameModeEntity.getModeId());

		// The root is emptied before anything else, so a cache restore also starts from an empty
		// root.
		rootView.removeAllViews();
		setSelectedGameMode(gameModeEntity);
		setRootView(rootView);
		scaleW = (float) screenWidth / gameModeEntity.getSourceScreenWidth();
		scaleH = (float) screenHeight / gameModeEntity.getSourceScreenHeight();

		TL.d(TAG, "screenWidth:" + screenWidth + " screenHeight:"
				+ screenHeight);
		TL.d(TAG, "scaleW:" + scaleW + " scaleH:" + scaleH);

		// Cache key example: app "a", mode "m", scenario "s" gives "a&m&s", and with no scenario
		// it is "a&m"; a scenario key is also stored on the entity as its current scenario.
		String currentGameAndModeKey = gameModeEntity.getAppId() + "&" + gameModeEntity.getModeId();
		if (StringUtil.isNotEmpty(scenarioKey)) {
			currentGameAndModeKey += ("&" + scenarioKey);
			gameModeEntity.setCurrentScenarioKey(scenarioKey);
		}

		TL.d(TAG, "[appendViewToRootView] cacheKey:" + currentGameAndModeKey);

		// Drops the widget references into the previous tree; the cache restore or the build below
		// sets them again from the new views.
		clearParamWhenSwitchModel();
		// On a cache hit the restored views already carry their listeners and the float view, so
		// the method only starts the sensor check and returns.
		if (isOpenCache() && getModeFromCache(currentGameAndModeKey, rootView)) {
			TgSensorManager.getInstance().checkThenStartTG(context);
			return;
		}

		/**
		 * 区分摇杆和非摇杆处理
		 */
		if (isJoystickPanel()) {
			TL.d(TAG, "[appendViewToRootRelativeView] joystickPanel handle.");
			appendJoystickViewToRootView(gameModeEntity, context, rootView, scenarioKey);
			initChildViewVisible(rootView);
			if (isOpenCache()) {
				TL.d(TAG, "[appendViewToRootView] add children to cache.");
				addSubviewsToCache(currentGameAndModeKey, rootView);
			}
			TgSensorManager.getInstance().checkThenStartTG(context);
			return;
		} else {

			// A non-empty scenario key selects that scenario's entities; otherwise the mode's
			// default list is used.
			if (StringUtil.isNotEmpty(scenarioKey)) {
				mapEntityList = gameModeEntity.getMapEntityListByScenarioKey(scenarioKey);
			} else {
				mapEntityList = gameModeEntity.getMapEntityList();
			}
			if (mapEntityList != null) {
				int count = mapEntityList.size();
				for (int i = 0; i < count; i++) {
					MapEntity mapEntity = mapEntityList.get(i);
					TL.d(TAG, "[appendViewToRootView] " + mapEntity);
					// Area entities are matched by exact type first; "joystickWidget" types are
					// skipped on this path, and any remaining area type becomes a generic touch
					// panel. Other entities are matched by a substring of their type in the order
					// below, and the first match wins.
					if (mapEntity.getCategory().equals("ereaMap") && mapEntity.getType().equals("corsorPanel")) {
						createTouchCorsorPanelWidgetAppendToRootView(mapEntity,
								gameModeEntity, context, rootView, false);
					} else if (mapEntity.getCategory().equals("ereaMap")
							&& mapEntity.getType().equals("touchPanel")) {
						touchPanelWidget = createTouchMousePanelWidgetAppendToRootView(mapEntity,
								gameModeEntity, context, rootView, false).setMode(TouchMousePanelWidget.MODE_TOUCH)
								.setPanelType(TouchMousePanelWidget.PANEL_TYPE_TOUCH)
								.setCommomBox(isCommomBox());
					} else if (mapEntity.getCategory().equals("ereaMap")
							&& mapEntity.getType().equals("mousePanel")) {
						mousePanelWidget = createTouchMousePanelWidgetAppendToRootView(mapEntity,
								gameModeEntity, context, rootView, false).setMode(TouchMousePanelWidget.MODE_MOUSE)
								.setPanelType(TouchMousePanelWidget.PANEL_TYPE_MOUSE)
								.setCommomBox(isCommomBox());
					} else if (mapEntity.getCategory().equals("ereaMap")
							&& mapEntity.getType().contains("joystickWidget")) {
						// 非摇杆模式下不加载摇杆控件
					} else if (mapEntity.getCategory().equals("ereaMap")
							&& mapEntity.getType().contains("SensorMousePanel")) {
						createSensorMousePanelWidgetAppendToRootView(mapEntity,
								gameModeEntity, context, rootView);
	
					} else if (mapEntity.getCategory().equals("ereaMap")) {
						// Generic area panels receive their EreaMapEntity, start in touch mode,
						// and switch to one-point mode when the type is exactly "oneTouchPanel".
						touchMousePanelWidgetTemp = createTouchMousePanelWidgetAppendToRootView(
								mapEntity, gameModeEntity, context, rootView, false);
						touchMousePanelWidgetTemp
								.setEreaMapEntity((EreaMapEntity) mapEntity);
						touchMousePanelWidgetTemp.setMode(TouchMousePanelWidget.MODE_TOUCH).setCommomBox(isCommomBox());

						if (mapEntity.getType().equals("oneTouchPanel")) {
							touchMousePanelWidgetTemp.setMode(TouchMousePanelWidget.MODE_ONE_POINT_TOUCH).setCommomBox(isCommomBox());
						}
					} else if (mapEntity.getType().contains("imageButton")) {
						createImageButtonAppendToRootView(mapEntity,
								gameModeEntity, context, rootView);
	
					} else if (mapEntity.getType().contains("textButton")) {
						createButtonAppendToRootView(mapEntity, gameModeEntity,
								context, rootView);
	
					} else if (mapEntity.getType().contains("textView")) {
						createTextViewAppendToRootView(mapEntity, gameModeEntity,
								context, rootView);
	
					} else if (mapEntity.getType().contains("imageView")) {
						createImageViewAppendToRootView(mapEntity, gameModeEntity,
								context, rootView);
	
					} else if (mapEntity.getType().contains("FloatSwitchView")) {
						// The float view is only created here; it is added after the loop, so it
						// is the last child and is drawn above the other controls.
						mFloatView = createFloatView(mapEntity, gameModeEntity, context);
	
					} else if (mapEntity.getType().contains("slideView")) {
						createSlideView(mapEntity, gameModeEntity, context, rootView);
	
					} else if (mapEntity.getType().contains("focusView")) {
						createFocusView(mapEntity, gameModeEntity, context, rootView);
	
					} else if (mapEntity.getType().contains("shotButton")) {
						createShotButtonAppendToRootView(mapEntity, gameModeEntity, context, rootView);
	
					}else {
						TL.d(TAG, "[appendViewToRootView]  The element can not find a matching type:" + mapEntity.getType());
					}
				}
				if (mFloatView != null) {
					rootView.addView(mFloatView);
	
					/**
					 * 如果需要处理语音命令
					 */
					if (GameModeManager.OPEN_MSC) {
						// Speech handling is set up only when GameModeManager.OPEN_MSC is on: a
						// long press on the float view starts recognition with the mode's speech
						// commands, and exceptions from the start call are printed, not rethrown.
						final SpeechManager mSpeechManager = SpeechManager.attach(context);
						mSpeechManager.setParam();
						if (gameModeEntity.getSpeechCmd() != null) {
							TL.d(TAG, "setSpeechCmd");
							mSpeechManager.setSpeechCmd(gameModeEntity.getSpeechCmd());
						}
						mFloatView.setLongPressedListener(new FloatView.LongPressedListener() {
							@Override
							public void onLongPressed() {
								try {
									mSpeechManager.startSpeech();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				// Visibility is applied before caching, so the cached views carry their group
				// state with them.
				initChildViewVisible(rootView);
				if (isOpenCache()) {
					TL.d(TAG, "[appendViewToRootView] add children to cache.");
					addSubviewsToCache(currentGameAndModeKey, rootView);
				}
			} else {
				// With no entity list the root stays empty, and no visibility, caching or sensor
				// check takes place.
				TL.d(TAG, "mapEntityList is null");
				return;
			}
		}
		TgSensorManager.getInstance().checkThenStartTG(context);
	}

	/**
	 * Builds the mode without a scenario; unlike the scenario method it calls toString on the
	 * entity first, so a null entity throws here instead of being ignored.
	 */
	public void appendViewToRootView(GameModeEntity gameModeEntity, Context context, RelativeLayout rootView) {

		TL.d(TAG, "[appendViewToRootView] gameModeEntity ----- " + gameModeEntity.toString());
		appendViewToRootViewByScenario(gameModeEntity, context, rootView, null/* scenarioKey */);
	}

	/**
	 * Adds a button centred at the bottom of the root that starts speech recognition when clicked.
	 */
	public void testSpeech(Context context, RelativeLayout rootView) {
		final SpeechManager mSpeechManager = SpeechManager.attach(context);
		mSpeechManager.setParam();
		Button btn = new Button(context);
		btn.setText("启动");
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btn.setLayoutParams(btnParams);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpeechManager.startSpeech();
			}
		});
		rootView.addView(btn);
	}
	
	/**
	 * Returns true after moving every cached view onto the root and rebinding the widget fields;
	 * returns false when nothing is cached for the key.
	 */
	private boolean getModeFromCache(String cacheKey, RelativeLayout rootView) {
		List<View> subViews = getGameModeLayoutChildrenFromCache(cacheKey);
		if (subViews != null) {
			TL.d(TAG, "[appendViewToRootRelativeView] get children from cache.");
			int count = subViews.size();
			View tempView = null;
			TouchMousePanelWidget tempTouchMousePanelWidget = null;
			for (int i = 0; i < count; i++) {
				tempView = subViews.get(i);
				// A view may have only one parent, and Android throws on addView otherwise;
				// removeAllViews detaches every child of the old parent at once, not just this
				// view.
				if (tempView.getParent()!=null && tempView.getParent() instanceof ViewGroup) {
					((ViewGroup)(tempView.getParent())).removeAllViews();
				}
				rootView.addView(tempView);
				// The cache stores only views, so the manager's field references are rebuilt from
				// them by the panel type set when they were built.
				if (tempView instanceof TouchMousePanelWidget) {
					tempTouchMousePanelWidget = (TouchMousePanelWidget) tempView;
					if (tempTouchMousePanelWidget.getPanelType() == TouchMousePanelWidget.PANEL_TYPE_TOUCH) {
						touchPanelWidget = tempTouchMousePanelWidget ;
					} else if (tempTouchMousePanelWidget.getPanelType() == TouchMousePanelWidget.PANEL_TYPE_MOUSE) {
						mousePanelWidget = tempTouchMousePanelWidget;
					} 
					tempTouchMousePanelWidget.setCommomBox(isCommomBox());
				} else if (tempView instanceof JoystickPanelWidget)
				{
					joystickPanelWidget = (JoystickPanelWidget) tempView;
				} else if (tempView instanceof FloatView) {
					mFloatView = (FloatView)tempView;
					// Puts the float view back at its saved position when both saved values are
					// positive; otherwise it keeps the layout position it was cached with.
					if (tempView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
						int tempLeft = AutoconfigSavePreferencesData.getIntegerData("FloatView_Left", -1);
						int tempTop = AutoconfigSavePreferencesData.getIntegerData("FloatView_Top", -1);
						if (tempLeft > 0 && tempTop > 0) {
							ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (tempView.getLayoutParams());
							lp.leftMargin = tempLeft;
							lp.topMargin = tempTop;
						}
					}
				}
			}
			initChildViewVisible(rootView);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the first child tagged with a SwitchMapEntity to decide the starting group. For a
	 * FloatSwitchView a saved group wins when the entity contains it, otherwise the entity's
	 * default is used. With a group above 0, it shows or hides children the way command 206 does.
	 */
	private void initChildViewVisible(ViewGroup rootView) {
		SwitchMapEntity tempSwitchMapEntity = null;
		View tempView = null;
		MapEntity tempMapEntity = null;
		int defaultDisplayGroup = 0, tempGroup = 0;
		
		for (int i = 0, childCount = rootView.getChildCount(); i < childCount; i++) {
			if (rootView.getChildAt(i).getTag() instanceof SwitchMapEntity) {
				tempSwitchMapEntity = (SwitchMapEntity)rootView.getChildAt(i).getTag();
				break;
			}
		}
		
		if (tempSwitchMapEntity != null) {
			defaultDisplayGroup = tempSwitchMapEntity.getDefaultDisplayGroup();
			if (tempSwitchMapEntity.getType().contains("FloatSwitchView")) {
				tempGroup = AutoconfigSavePreferencesData.getIntegerData("FloatView_visible_group", -1);
				if (tempSwitchMapEntity.isContainGroups(tempGroup)) {
					defaultDisplayGroup = tempGroup;
				} else {
					defaultDisplayGroup = tempSwitchMapEntity.getDefaultDisplayGroup();
				}
			}
			TL.d(TAG, "[initChildViewVisible] defaultDisplayGroup:" + defaultDisplayGroup);
			if (defaultDisplayGroup > 0) {
				tempSwitchMapEntity.setCurrentDisplayGroup(defaultDisplayGroup);
				for (int i = 0; i < rootView.getChildCount(); i++) {
					tempView = rootView.getChildAt(i);
					tempMapEntity = (MapEntity)tempView.getTag();
					if (tempMapEntity == null) {
						// Stops at the first child without a tag, so children after it keep their
						// current visibility and the float image below is not updated.
						return;
					}
					TL.d(TAG, "[initChildViewVisible] currentGroup:" + tempMapEntity.getGroup());
					if (tempMapEntity != null && tempMapEntity.getGroup()>0 && tempMapEntity.getGroup() != defaultDisplayGroup) {
						tempView.setVisibility(View.GONE);
					} else if (tempMapEntity.getGroup() == defaultDisplayGroup) {
						tempView.setVisibility(View.VISIBLE);
					}
				}
				// Reads the last child seen by the loop; the float view is added last, so this is
				// normally the float view, and its image follows the group 1 or group 2 rule used
				// by command 206.
				if (mFloatView != null && selectedGameMode != null && tempView instanceof FloatView) {
					if (1 == defaultDisplayGroup) {
						imageLoader.displayImage(
								selectedGameMode.getBaseUrl() + tempMapEntity.getBackgroundUrlArray()[0],
								new ImageButtonAware(mFloatView, tempMapEntity.getEffectType()));
					} else if (2 == defaultDisplayGroup && tempMapEntity.getBackgroundUrlArray().length >= 2){
						imageLoader.displayImage(
								selectedGameMode.getBaseUrl() + tempMapEntity.getBackgroundUrlArray()[1],
								new ImageButtonAware(mFloatView, tempMapEntity.getEffectType()));
					}
				}
			}
		}
	}
	
	/**
	 * Joystick-mode build. The joystick widget fills the whole root, and point entities marked as
	 * belonging to the joystick become sticks on it, but only if the joystick entity appears
	 * earlier in the list. The joystick itself is added after the loop from the last joystick
	 * entity seen.
	 */
	private void appendJoystickViewToRootView(GameModeEntity gameModeEntity, Context context, RelativeLayout rootView, String scenarioKey) {
		List<MapEntity> mapEntityList = null;
		if (StringUtil.isNotEmpty(scenarioKey)) {
			mapEntityList = gameModeEntity.getMapEntityListByScenarioKey(scenarioKey);
		} else {
			mapEntityList = gameModeEntity.getMapEntityList();
		}
		if (mapEntityList != null) {
			joystickPanelWidget = null;
			JoystickEntity tempJoystickEntity = null;
			for (int i = 0, count = mapEntityList.size(); i < count; i++) {
				MapEntity mapEntity = mapEntityList.get(i);
				TL.d(TAG, "[handleJoystickViewToRootView] " + mapEntity);
				// Types without a branch on this path, such as "corsorPanel", "SensorMousePanel"
				// and "shotButton" areas, end up as generic touch panels when they are area
				// entities, or are only logged.
				if (mapEntity.getCategory().equals("ereaMap") && mapEntity.getType().equals("touchPanel")) {	//触摸板区域
					touchPanelWidget = createTouchMousePanelWidgetAppendToRootView(
							mapEntity, gameModeEntity, context, rootView, false)
							.setMode(TouchMousePanelWidget.MODE_TOUCH)
							.setPanelType(TouchMousePanelWidget.PANEL_TYPE_TOUCH)
							.setCommomBox(isCommomBox());
				} else if (mapEntity.getCategory().equals("ereaMap") && mapEntity.getType().equals("mousePanel")) {	//鼠标区域
					mousePanelWidget = createTouchMousePanelWidgetAppendToRootView(
							mapEntity, gameModeEntity, context, rootView, false)
							.setMode(TouchMousePanelWidget.MODE_MOUSE)
							.setPanelType(TouchMousePanelWidget.PANEL_TYPE_MOUSE)
							.setCommomBox(isCommomBox());
				} else if (mapEntity.getCategory().equals("ereaMap")
						&& mapEntity.getType().equalsIgnoreCase("joystickWidget")) {
					// Given the full target screen size, because this widget covers the root
					// instead of taking scaled source bounds.
					joystickPanelWidget = new JoystickPanelWidget(context);
					joystickPanelWidget.setTopViewWidth(screenWidth);
					joystickPanelWidget.setTopViewHeight(screenHeight);
					tempJoystickEntity = (JoystickEntity)mapEntity;
					joystickPanelWidget.setTag(mapEntity);
					joystickPanelWidget.setShouldAdjustJoystichCenter(isJoystickCanMove());
					rootView.addView(joystickPanelWidget, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				} else if (mapEntity.getCategory().equals("ereaMap")){	//触摸板区域
					TouchMousePanelWidget touchPanel = createTouchMousePanelWidgetAppendToRootView(
							mapEntity, gameModeEntity, context, rootView, false)
							.setEreaMapEntity((EreaMapEntity) mapEntity)
							.setMode(TouchMousePanelWidget.MODE_TOUCH)
							.setCommomBox(isCommomBox());
					if (mapEntity.getType().equals("oneTouchPanel")) {
						touchPanel.setMode(TouchMousePanelWidget.MODE_ONE_POINT_TOUCH).setCommomBox(isCommomBox());
					}
				} else if (mapEntity.getCategory().equals("pointMap") && ((PointMapEntity)mapEntity).isBelongJoystick()) {
					//只加载joystick类别下的point控件
					if (joystickPanelWidget != null) {
						joystickPanelWidget.addNormalStick((PointMapEntity)mapEntity, gameModeEntity.getBaseUrl(), scaleW, scaleH);
					}
				} else if (mapEntity.getType().contains("imageButton")) {
					createImageButtonAppendToRootView(mapEntity,
							gameModeEntity, context, rootView);

				} else if (mapEntity.getType().contains("textButton")) {
					createButtonAppendToRootView(mapEntity, gameModeEntity,
							context, rootView);

				} else if (mapEntity.getType().contains("textView")) {
					createTextViewAppendToRootView(mapEntity, gameModeEntity,
							context, rootView);

				} else if (mapEntity.getType().contains("imageView")) {
					createImageViewAppendToRootView(mapEntity, gameModeEntity,
							context, rootView);

				} else if (mapEntity.getType().contains("FloatSwitchView")) {
					mFloatView = createFloatView(mapEntity, gameModeEntity, context);

				} else if (mapEntity.getType().contains("slideView")) {
					createSlideView(mapEntity, gameModeEntity, context, rootView);

				} else if (mapEntity.getType().contains("focusView")) {
					createFocusView(mapEntity, gameModeEntity, context, rootView);

				} else {
					TL.d(TAG, "[appendJoystickViewToRootView]  The element can not find a matching type:" + mapEntity.getType());
				}
			}
			if (tempJoystickEntity != null) {
				joystickPanelWidget.addJoystick(tempJoystickEntity, gameModeEntity.getBaseUrl(), scaleW, scaleH);
			}
			if (mFloatView != null) {
				rootView.addView(mFloatView);
			}
		}
	}

	/**
	 * Only references are cleared; the views themselves stay in the cache or in their old parent.
	 */
	private void clearParamWhenSwitchModel() {
		touchPanelWidget = null;
		joystickPanelWidget = null;
		mousePanelWidget = null;
		mFloatView = null;
	}
	
	/**
	 * Places the panel at source bounds times the scale factors, truncated to int; a 200×100
	 * source at scale 1.5 becomes 300×150. Background URL index 0 must exist, and every caller
	 * passes false for isDisplay.
	 */
	private TouchMousePanelWidget createTouchMousePanelWidgetAppendToRootView(
			MapEntity mapEntity, GameModeEntity gameMode, Context context,
			RelativeLayout rootView, boolean isDisplay) {
		TouchMousePanelWidget touchMousePanelWidget = new TouchMousePanelWidget(
				context);
		touchMousePanelWidget.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		//isDisplay标明是否显示回中点
		touchMousePanelWidget.setBollViewVisibility(isDisplay);
		imageLoader.displayImage(
				gameMode.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new TouchMousePanelWidgetAware(touchMousePanelWidget, mapEntity
						.getEffectType()));
		touchMousePanelWidget.setTag(mapEntity);

		rootView.addView(touchMousePanelWidget);
		return touchMousePanelWidget;
	}
	
	/**
	 * Builds a cursor panel the same way as a touch panel; no field keeps a reference to it, so a
	 * cache restore does not rebind it.
	 */
	private TouchCorsorPanelWidget createTouchCorsorPanelWidgetAppendToRootView(
			MapEntity mapEntity, GameModeEntity gameMode, Context context,
			RelativeLayout rootView, boolean isDisplay) {
		TouchCorsorPanelWidget mTouchCorsorPanelWidget = new TouchCorsorPanelWidget(
				context);
		mTouchCorsorPanelWidget.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageLoader.displayImage(
				gameMode.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new TouchCorsorPanelWidgetAware(mTouchCorsorPanelWidget, mapEntity
						.getEffectType()));
		mTouchCorsorPanelWidget.setTag(mapEntity);

		rootView.addView(mTouchCorsorPanelWidget);
		return mTouchCorsorPanelWidget;
	}

	/**
	 * Builds a sensor-driven mouse panel with the same scaled bounds and background loading as the
	 * touch panel.
	 */
	private SensorMousePanelWidget createSensorMousePanelWidgetAppendToRootView(
			MapEntity mapEntity, GameModeEntity gameMode, Context context,
			RelativeLayout rootView) {
		SensorMousePanelWidget sensorMousePanelWidget = new SensorMousePanelWidget(
				context);
		sensorMousePanelWidget.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageLoader
				.displayImage(
						gameMode.getBaseUrl()
								+ mapEntity.getBackgroundUrlArray()[0],
						new SensorMousePanelWidgetAware(sensorMousePanelWidget,
								mapEntity.getEffectType()));
		sensorMousePanelWidget.setTag(mapEntity);
		rootView.addView(sensorMousePanelWidget);
		return sensorMousePanelWidget;
	}

	/**
	 * Image buttons use the shared listener as a true click listener, so they fire on release,
	 * unlike text buttons, which fire on press.
	 */
	private ImageButton createImageButtonAppendToRootView(MapEntity mapEntity,
			GameModeEntity gameModeEntity, Context context,
			RelativeLayout rootView) {
		TL.d(TAG, "[appendViewToRootView] test imageButtonAware"
				+ mapEntity.getName() + " " + mapEntity.getCategory()
				+ mapEntity.getType());

		ImageButton imageBtn = new ImageButton(context);
		imageBtn.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new ImageButtonAware(imageBtn, mapEntity.getEffectType()));
		imageBtn.setTag(mapEntity);

		rootView.addView(imageBtn);
		imageBtn.setOnClickListener(mButtonOnClickListener);
		return imageBtn;
	}

	/**
	 * The text, size and colour are applied through ButtonAware together with the background
	 * image.
	 */
	private Button createButtonAppendToRootView(MapEntity mapEntity,
			GameModeEntity gameModeEntity, Context context,
			RelativeLayout rootView) {
		Button btn = new Button(context);
		btn.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new ButtonAware(context, btn, mapEntity.getText(),
						mapEntity.getTextSize(), mapEntity.getTextColor(),
						mapEntity.getEffectType()));
		btn.setTag(mapEntity);

		rootView.addView(btn);
		// Fires the shared handler on ACTION_DOWN for an immediate response; returning false
		// leaves the rest of the touch to the button's own handling.
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mButtonOnClickListener.onClick(v);
				}
				return false;
			}
		});
		return btn;
	}

	/**
	 * Built like a text button, including the ACTION_DOWN dispatch to the shared handler.
	 */
	private TextView createTextViewAppendToRootView(MapEntity mapEntity,
			GameModeEntity gameModeEntity, Context context,
			RelativeLayout rootView) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new TextViewAware(context, textView, mapEntity.getText(),
						mapEntity.getTextSize(), mapEntity.getTextColor(),
						mapEntity.getEffectType()));
		textView.setTag(mapEntity);

		rootView.addView(textView);
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mButtonOnClickListener.onClick(v);
				}
				return false;
			}
		});
		return textView;
	}

	/**
	 * Decoration only: no listener is attached, and FIT_XY stretches the image to the scaled
	 * bounds.
	 */
	private ImageView createImageViewAppendToRootView(MapEntity mapEntity,
			GameModeEntity gameModeEntity, Context context,
			RelativeLayout rootView) {
		ImageView imageV = new ImageView(context);
		imageV.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageV.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				imageV);
		imageV.setTag(mapEntity);

		rootView.addView(imageV);
		return imageV;
	}
	
	/**
	 * A saved position wins when positive; otherwise the scaled source position is used. For
	 * example, a saved left of -1 with source left 100 at scale 1.5 gives 150. The caller adds the
	 * view to the root.
	 */
	private FloatView createFloatView(MapEntity mapEntity, GameModeEntity gameModeEntity, Context context) {
		FloatView floatView = new FloatView(context);
		int tempFloatViewX = AutoconfigSavePreferencesData.getIntegerData("FloatView_Left", -1);
		int tempFloatViewY = AutoconfigSavePreferencesData.getIntegerData("FloatView_Top", -1);
		if (tempFloatViewX <= 0) {
			tempFloatViewX = (int) (mapEntity.getSourceLeft() * scaleW);
		}
		if (tempFloatViewY <= 0) {
			tempFloatViewY = (int) (mapEntity.getSourceTop() * scaleH);
		}
		floatView.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						tempFloatViewX,
						tempFloatViewY));		
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new ImageButtonAware(floatView, mapEntity.getEffectType()));
		
		floatView.setTag(mapEntity);
		floatView.setOnClickListener(mButtonOnClickListener);
		
		return floatView;
	}

	/**
	 * Loads the background straight into the view without an Aware wrapper and attaches no
	 * listener.
	 */
	private SlideView createSlideView(MapEntity mapEntity, GameModeEntity gameModeEntity, Context context,
			RelativeLayout rootView) {
		SlideView slideView = new SlideView(context);
		slideView.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				slideView);
		slideView.setTag(mapEntity);

		rootView.addView(slideView);
		return slideView;
	}

	/**
	 * Loads its background through ImageButtonAware and attaches no listener.
	 */
	private FocusView createFocusView(MapEntity mapEntity, GameModeEntity gameModeEntity, Context context,
			RelativeLayout rootView) {
		FocusView focusView = new FocusView(context);
		focusView.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));		
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new ImageButtonAware(focusView, mapEntity.getEffectType()));
		focusView.setTag(mapEntity);
		rootView.addView(focusView);

		return focusView;
	}
	
	/**
	 * Sends shot messages directly instead of going through the shared listener: false on
	 * ACTION_DOWN and true on ACTION_UP. Returning true consumes every event, so no click fires,
	 * and ACTION_CANCEL sends nothing.
	 */
	private ImageButton createShotButtonAppendToRootView(MapEntity mapEntity,
			GameModeEntity gameModeEntity, Context context,
			RelativeLayout rootView) {
		TL.d(TAG, "[appendViewToRootView] test imageButtonAware"
				+ mapEntity.getName() + " " + mapEntity.getCategory()
				+ mapEntity.getType());

		ImageButton imageBtn = new ImageButton(context);
		imageBtn.setLayoutParams(LayoutFactory
				.getRelativeLayoutParams((int) (mapEntity.getSourceWidth() * scaleW),
						(int) (mapEntity.getSourceHeight() * scaleH),
						(int) (mapEntity.getSourceLeft() * scaleW),
						(int) (mapEntity.getSourceTop() * scaleH)));
		imageLoader.displayImage(
				gameModeEntity.getBaseUrl() + mapEntity.getBackgroundUrlArray()[0],
				new ImageButtonAware(imageBtn, mapEntity.getEffectType()));
		imageBtn.setTag(mapEntity);

		rootView.addView(imageBtn);
		imageBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					RemoteCommandManager.getInstance().sendShotMessage(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					RemoteCommandManager.getInstance().sendShotMessage(true);
				}
				return true;
			}
		});
		return imageBtn;
	}
	
	/**
	 * Reads the named asset as a string and parses it with GameModeDataManager using the fixed
	 * second argument 1; the parsed entity is logged through toString, so a null result throws
	 * here.
	 */
	GameModeEntity getGameModeEntity(Context context, String fileName) {
		String autoConfigJson = AssetTool.getStringFromAssers(context,
				fileName);
		TL.d(TAG, autoConfigJson);
		GameModeEntity gameModeEntity = GameModeDataManager
				.getGameModeEntityFromJson(autoConfigJson,
						1);
		TL.d(TAG, gameModeEntity.toString());
		return gameModeEntity;

	}

	/**
	 * Same parse as the asset variant, for JSON that the caller already holds.
	 */
	GameModeEntity getGameModeEntity(String autoConfigJson) {
		TL.d(TAG, autoConfigJson);
		GameModeEntity gameModeEntity = GameModeDataManager
				.getGameModeEntityFromJson(autoConfigJson,
						1);
		TL.d(TAG, gameModeEntity.toString());
		return gameModeEntity;

	}

	public boolean isCommomBox() {
		return isCommomBox;
	}

	/**
	 * Stores the flag for future builds and pushes it right away to every TouchMousePanelWidget on
	 * the current root.
	 */
	public void setCommomBox(boolean isCommomBox) {
		this.isCommomBox = isCommomBox;
		setChildTouchMousePanelWidgetParam(this.isCommomBox);
	}
	
	/**
	 * Walks only the direct children of the current root and does nothing when no root has been
	 * set.
	 */
	private void setChildTouchMousePanelWidgetParam(boolean commomBox) {
		ViewGroup rootView = this.getRootView();
		View tempView = null;
		if (rootView != null) {
			for (int i = 0, count = rootView.getChildCount(); i < count; i++) {
				tempView = rootView.getChildAt(i);
				if (tempView instanceof TouchMousePanelWidget) {
					((TouchMousePanelWidget) tempView)
							.setCommomBox(commomBox);
				}
			}
		}
	}
}
