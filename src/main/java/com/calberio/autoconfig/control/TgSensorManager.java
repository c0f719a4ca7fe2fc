/*
 * Singleton that turns phone motion sensors into remote input commands for a connected device. It
 * picks a sensor mode from GameModeViewManager flags and the current package name.
 * checkThenStartTG builds the matching gyroscope callback or accelerometer callback, and for the
 * gyroscope branch registers the listener through startTGQuanMingTuji; closeTGQuanMingTuji and
 * destroySensor unregister it and send a release touch. The callbacks turn tilt readings into
 * touch, merged touch, mouse, cursor, key or game-control JSON messages. Shared mutable state
 * (isAngleMode, isSendDownValue and the reused float[1][5] touch rows) links the start, move and
 * close calls, so a close must follow a start to release a pressed touch.
 */
package com.calberio.autoconfig.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.RemoteControlManager;
import com.calberio.autoconfig.entity.SensorConfigEntity;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.tg.GolfSecondManager;
import com.calberio.autoconfig.tg.GolfSomatosensory;
import com.calberio.autoconfig.tg.GyroscopeSensorManager;
import com.calberio.autoconfig.tg.IGravitySensorCallBack;
import com.calberio.autoconfig.tg.LocalSensorManager;
import com.calberio.client.utils.SensorUtil;
import com.calberio.autoconfig.utility.TL;

import org.json.JSONArray;
import org.json.JSONObject;

public class TgSensorManager {
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile TgSensorManager instance;
	
	//当前连接的设备ID
	private String currentConnectedDeviceKey;
	
	//命令管理
	private ICommandManager commandManager = RemoteCommandManager.getInstance();
	
	//拖杆模式
	private GyroscopeSensorManager mGravitySensorListener;
	private GolfSecondManager mGolfSecondManager;
	/**
	 * True while the gyroscope listener is registered: set by the start methods, cleared by the
	 * close methods and destroySensor; while true, mTGListener stops feeding accelerometer events
	 * to the golf second manager.
	 */
	private boolean isAngleMode = false;

	/**
	 * One callback reused across sessions; checkThenStartTG replaces its config entity on every
	 * call.
	 */
	private GravitySensorCallBack mGravitySensorCallBack = new GravitySensorCallBack();
	/**
	 * Each touch row holds five floats; element 0 is 1 in the down rows, 2 in the move row and 0
	 * in the up rows. These two final rows keep fixed coordinates and are used only by the golf
	 * event listener.
	 */
	private final float[][] tg_downValue = new float[][]{{1,1312.5079f, 922.8169f,0,0}};
	private final float[][] tg_upValue = new float[][]{{0,1312.5079f, 924.1711f,0,0}};
	private GolfSomatosensory mGolfSomatosensory;
	
	private LocalSensorManager localSensorManager;

	/**
	 * The first moveType 1 reading sends the down row and sets this flag, and later readings send
	 * move rows; a close on the sensor channel clears it so the next session starts with a down
	 * again.
	 */
	private boolean isSendDownValue = false;
	/**
	 * These rows are changed in place by getXY; the close methods copy the move row's x and y into
	 * the up row, so the release lands where the last move was.
	 */
	private float[][] tg_a_downValue = new float[][]{{1,1312.5079f, 922.8169f,0,0}};
	private float[][] tg_a_moveValue = new float[][]{{2,1312.5079f, 924.1711f,0,0}};
	private float[][] tg_a_upValue = new float[][]{{0,1312.5079f, 924.1711f,0,0}};
	/**
	 * Volatile because it is toggled through its setter while sensor callbacks read it; it gates
	 * moveType 2 mouse messages in GravitySensorCallBack.
	 */
	private volatile boolean isSendTMouseEvent = true;

	/**
	 * Bound to the looper of the thread that first builds the singleton; the delayed golf key
	 * presses run on that thread.
	 */
	private Handler handler = new Handler();

	private boolean isAccelerometerOpen = true;// 是否开启加速度感应模式
	

	/**
	 * Accelerometer callback installed by initTGGaoerFu; only onSensorChanged does anything,
	 * forwarding raw events to the golf second manager while not in angle mode.
	 */
	private OnSendAccelerometerMessageCallback mTGListener = new OnSendAccelerometerMessageCallback() {
		
		@Override
		public void sendAccelerometerMessage(float x, float y, float z) {
		}
		
		@Override
		public void sendOrginData(float x, float y, float z) {
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			if(!isAngleMode){
				mGolfSecondManager.handleSensorEventSecond(event);
	        }
			
		}
	};
	
	// 发送量子加速度命令
	private OnSendAccelerometerMessageCallback mSendAccelerometerMessageCallbackListener = new OnSendAccelerometerMessageCallback() {
		
		@Override
		public void sendAccelerometerMessage(float x, float y, float z) {
			if(commandManager != null){
				// Sends the last argument as 1 when the connected device key equals either of two
				// fixed keys, and as 0 otherwise, including when the key is null.
				if(currentConnectedDeviceKey != null && (currentConnectedDeviceKey.equals("b0ac1b46-e1d0-42d9-9ff1-d126d6f5509f") || currentConnectedDeviceKey.equals("71e226f3-8c3a-40a9-8eaa-681786e7a34e"))){
					commandManager.sendSensorMessage(x, y, z, 1);
				}else{
					commandManager.sendSensorMessage(x, y, z, 0);
				}
			}
		}

		@Override
		public void sendOrginData(float x, float y, float z) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
		}
	};
	
	private TgSensorManager() {
	}
	
	 private void initTGGaoerFu(Context context){
		 
		 // Starts accelerometer sending with mTGListener only when every condition in
		 // switchAccelerometer holds; otherwise the local sensor manager is stopped.
		 switchAccelerometer(true, mTGListener);
		 
		 if( mGolfSomatosensory == null){
			 mGolfSomatosensory = new GolfSomatosensory();
		 }
		 
		 if(mGolfSecondManager == null){
			 mGolfSecondManager = new GolfSecondManager();
		 }
		 
		 mGolfSomatosensory.setAcceleration(15, 60);
		 
		 // Both golf managers report through the same mLocalSensorEventListener, so their events
		 // share one dispatch.
		 mGolfSomatosensory.setLocalSensorEventListener(mLocalSensorEventListener);
		 
		 mGolfSecondManager.setLocalSensorEventListener(mLocalSensorEventListener);
		 
		 // Only getXY acts here: x goes into the shared move row, y is replaced by a fixed 300,
		 // and the row is sent as a plain touch rather than on the sensor channel.
		 mGravitySensorListener =  GyroscopeSensorManager.getInstance(context, new IGravitySensorCallBack() {
			
			@Override
			public void onXY(float dx, float dy) {
			}
			
			@Override
			public void onSendEvent(int event) {

			}
			
			@Override
			public void getXY(float x, float y) {
				TL.d("autoconfig debug", "[GravitySensorListener] [getXY] x:" + x + ", y:" + y);
				tg_a_moveValue[0][1] = x;
				tg_a_moveValue[0][2] = 300;//300控制节点位置
				
				commandManager.sendTouchMessage(tg_a_moveValue);
				
				
			}
		});
	 }
	 
	 
	 
	 /**
      * 旺球
      */
     private void initWangqiu(Context context){
    	 switchAccelerometer(false, null);
    	 // Maps gyroscope gesture events 1, 2, 3 and 4 to key actions "3", "4", "5" and "2"; any
    	 // other event value sends nothing.
    	 mGravitySensorListener = GyroscopeSensorManager.getInstance(context, new IGravitySensorCallBack() {

             @Override
             public void onXY(float dx, float dy) {
            	 
             }

             @Override
             public void onSendEvent(int event) {
                 if(event == 1){
                	 RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "3");
                 }else if(event == 2){
                	 RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "4");
                 }else if(event == 3){
                	 RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "5");
                 }else if(event == 4){
                	 RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "2");
                 }
             }

			@Override
			public void getXY(float x, float y) {
				
			}
         });
     }
	
     /**
      * 全民钓鱼
      */
     public GravitySensorCallBackQuanMinDiaoYu mGravitySensorCallBackQuanMinDiaoYu;
     /**
      * Requires a selected game mode, because the calls here dereference getSelectedGameMode();
      * the callback's config is the entity for that mode's current scenario.
      */
     private void initTGQuanMinDiaoYu(Context context) {
    	 switchAccelerometer(false, null);
    	 Log.e("bt", "GameModeViewManager.getInstance().getSelectedGameMode().getCurrentScenarioKey() = " + GameModeViewManager.getInstance().getSelectedGameMode().getCurrentScenarioKey());
			mGravitySensorCallBackQuanMinDiaoYu = new GravitySensorCallBackQuanMinDiaoYu();
			mGravitySensorCallBackQuanMinDiaoYu.setSensorConfigEntity(GameModeViewManager.getInstance().getSelectedGameMode().getSensorConfigEntity(GameModeViewManager.getInstance().getSelectedGameMode().getCurrentScenarioKey()));
			mGravitySensorListener = GyroscopeSensorManager.getInstance(context, mGravitySensorCallBackQuanMinDiaoYu);
			// When reached from checkThenStartTG the QuanMinTuJi flag is set, so initData runs.
			initGyroscopeSensorData();
	}
     
     private void initTGQuanMinTuji(Context context){
    	 switchAccelerometer(false, null);
    	 // Uses the shared mGravitySensorCallBack, whose config checkThenStartTG set just before
    	 // this call.
    	 mGravitySensorListener = GyroscopeSensorManager.getInstance(context, mGravitySensorCallBack);
    	 
    	 initGyroscopeSensorData();
     }
     

	
	/**
	 * The behaviour depends on the config's moveType: 1 drags a touch on the "sensor" channel, 2
	 * sends mouse messages, 3 sends relative cursor moves. A null config or a negative moveType
	 * sends nothing, and gesture events map through the config's per-event entries.
	 */
	private class GravitySensorCallBack implements IGravitySensorCallBack {
		
		private SensorConfigEntity mSensorConfigEntity;
		
		public void setSensorConfigEntity(SensorConfigEntity entity){
			mSensorConfigEntity = entity;
		}

		@Override
		public void getXY(float x, float y) {
			
			TL.d("autoconfig debug", "[GravitySensorListener] [getXY] x:" + x + ", y:" + y);
			if(mSensorConfigEntity != null){
				TL.d("autoconfig debug", "[GravitySensorListener] [getXY] moveType:" + mSensorConfigEntity.getMoveType());
			}
			
			// Example with moveType 1: the first reading x=500, y=400 sends {1,500,400,0,0}; the
			// next reading x=510, y=405 sends {2,510,405,0,0} from the move row.
			if(mSensorConfigEntity == null || mSensorConfigEntity.getMoveType() < 0) {
				// 无配置或无移动方式时不发送
			} else if(mSensorConfigEntity != null && mSensorConfigEntity.getMoveType() == 1){
				if(!isSendDownValue){
					isSendDownValue = true;
					tg_a_downValue[0][1] = x;
					tg_a_downValue[0][2] = y;
					commandManager.sendMergetTouchMessage("sensor", tg_a_downValue);
				}else{
					tg_a_moveValue[0][1] = x;
					tg_a_moveValue[0][2] = y;
					
					commandManager.sendMergetTouchMessage("sensor", tg_a_moveValue);
					
				}
			}else if(mSensorConfigEntity != null && mSensorConfigEntity.getMoveType() == 2){
				// With moveType 2, readings go out as sendTMouseMessage(3, 0, 0.0f, x, y), but
				// only while isSendTMouseEvent is true.
				if(isSendTMouseEvent){
					commandManager.sendTMouseMessage(3, 0, 0.0f, x, y);
					
				}
			}
			
			
		}

		@Override
		public void onXY(float dx, float dy) {
			// Relative deltas are forwarded only for moveType 3; other move types ignore this
			// callback.
			if(mSensorConfigEntity != null && mSensorConfigEntity.getMoveType() == 3){
	            commandManager.sendCursor(dx, dy);
			}
		}
		
		
		
		@Override
		public void onSendEvent(int event) {
			TL.d("autoconfig debug", "[onSendEvent] event:" + event);
			if(mSensorConfigEntity != null){
				// A null mapping or an event type outside 1 to 4 sends nothing.
				SensorConfigEntity.SensorEvent sensorEvent = mSensorConfigEntity.getSensorEvent(event);
				if(sensorEvent != null && sensorEvent.getEventType() == 1){//touch
					// A tap uses a fresh row, so the shared drag rows are left untouched: down
					// {1,x,y,0,0}, a 50 ms pause, then up {0,x,y,0,1}.
					float [][]value = new float[1][5];
                    value[0][0] = 1;
                    value[0][1] = sensorEvent.getX();
                    value[0][2] = sensorEvent.getY();
                    value[0][3] = 0;
                    value[0][4] = 0;

                    RemoteCommandManager.getInstance().sendTouchMessage(value);


                    // Blocks the calling thread for 50 ms between press and release; if
                    // interrupted, the stack trace is printed and the release is still sent.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    // The same row is reused for the release by setting element 0 to 0 and element
                    // 4 to 1.
                    value[0][0] = 0;
                    value[0][4] = 1;
                    RemoteCommandManager.getInstance().sendTouchMessage(value);
				}else if(sensorEvent != null && sensorEvent.getEventType() == 2){//key
					RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, sensorEvent.getEventAction()+"");
				}else if(sensorEvent != null && sensorEvent.getEventType() == 3){//click
					TL.d("autoconfig debug", "[onSendEvent] event type 3, send 1, 1");
					RemoteCommandManager.getInstance().sendKeyExt(1, 1);
				}else if(sensorEvent != null && sensorEvent.getEventType() == 4){//click
					TL.d("autoconfig debug", "[onSendEvent] event type 3, send 1, 2");
					RemoteCommandManager.getInstance().sendKeyExt(1, 2);
				}
			}
		}

		
	}
	
	/**
	 * Public, and its instance is kept in a public field, so other code can reset or send the
	 * strength. Swipes become game-control JSON orders under a fixed package name instead of
	 * touches.
	 */
	public class GravitySensorCallBackQuanMinDiaoYu implements IGravitySensorCallBack {
		
		private SensorConfigEntity mSensorConfigEntity;
		//摇杆当前强度
		private int qmdySwingFishingRodStrength = 1;
		//当前游戏包名
		private String qmdyPackageName = "com.renmevex.ty.fishing";
		
		public void setSensorConfigEntity(SensorConfigEntity entity){
			mSensorConfigEntity = entity;
		}
		
		//依据下滑距离计算摇杆力度
		private int calculateSwingFishingRodStrength(int value){
			// Gives a strength from 1 to 10. Examples: 320 gives 1 (20 ≤ 50); 360 gives 60/50 = 1;
			// 450 gives 150/50 = 3; 900 gives 12, which is capped to 10.
			if(value - 300 <= 50){
				return 1;
			}
			return (value - 300) / 50 <= 10 ? (value - 300) / 50 : 10;
		}
		
		/**
		 * Restores the minimum strength, so the next session's swipes must raise it again.
		 */
		public void resetSwingFishingRodStrength(){
			qmdySwingFishingRodStrength = 1;
		}
		
		/**
		 * Sends the stored strength with control type "100".
		 */
		public void sendSwingFishingRodStrengthToGame(){
			sendOrderToGame(qmdyPackageName, "100", qmdySwingFishingRodStrength + "");
		}

		@Override
		public void getXY(float x, float y) {
			if(mSensorConfigEntity != null && mSensorConfigEntity.getMoveType() == 2){
				commandManager.sendTMouseMessage(3, 0, 0.0f, x, y);
			}
		}

		@Override
		public void onXY(float dx, float dy) {
			// Under moveType 2 swipes are ignored, because getXY drives the mouse instead.
			if(mSensorConfigEntity != null && mSensorConfigEntity.getMoveType() == 2) {
				return;
			}
			
			// Checked in priority order: dx above 60 sends "3" and below -60 sends "2", then dy
			// below -250 sends "1". dy above 250 sends nothing and only raises the stored strength
			// when scenarioEvent is 10001, keeping the maximum (dy=600 gives 6).
			if(dx > 60) {
                Log.e("bt", "向右滑动...");
                sendOrderToGame(qmdyPackageName, "101", "3");
            } else if(dx < -60) {
                Log.e("bt", "向左滑动...");
                sendOrderToGame(qmdyPackageName, "101", "2");
            } else if(dy < -250) {
                Log.e("bt", "向上滑动...");
                sendOrderToGame(qmdyPackageName, "101", "1");
            } else if(dy > 250) {
            	if(scenarioEvent == 10001){
            		Log.e("bt", "向下滑动...");
                    int temp = calculateSwingFishingRodStrength((int)dy);
                    if(temp > qmdySwingFishingRodStrength){
                    	qmdySwingFishingRodStrength = temp;
                    }
            	}
            }
		}
		
		@Override
		public void onSendEvent(int event) {

		}
	}
	
	/**
	 * Set through setScenarioEvent; read only by the fishing callback's swipe handling.
	 */
	private int scenarioEvent;
	
	/**
	 * Selects the gyroscope variant in checkThenStartTG; null falls through to the default
	 * initTGQuanMinTuji.
	 */
	private String currentPackageName;

	protected void initGyroscopeSensorData() {
		if (mGravitySensorListener != null) {// 陀螺仪模式
			if(GameModeViewManager.getInstance().isOpenTGQuanMinTuJi()){
				mGravitySensorListener.initData();
			}
		}
	}
	
	/**
	 * Refreshes the shared callback's config, makes sure a LocalSensorManager exists, then picks
	 * one mode with QuanMinTuJi first, GaoerFu next and Accelerometer last. A missing sensor only
	 * shows a long toast; setup still continues.
	 */
	protected void checkThenStartTG(Context context){
		if(GameModeViewManager.getInstance().getSelectedGameMode() != null){
			mGravitySensorCallBack.setSensorConfigEntity(GameModeViewManager.getInstance().getSelectedGameMode().getSensorConfigEntity(GameModeViewManager.getInstance().getSelectedGameMode().getCurrentScenarioKey()));
		}
		
		if(localSensorManager == null){
			localSensorManager = new LocalSensorManager(context);
		}

		if(GameModeViewManager.getInstance().isOpenTGQuanMinTuJi()){
			if(!SensorUtil.isSupportSensor(context, Sensor.TYPE_GYROSCOPE)){
				// No warning is shown when the package name is null or equals the one excluded
				// package.
				if(currentPackageName != null){
					if(!currentPackageName.equals("com.mzcqsheji.tv")){
						Toast.makeText(context, "手机不支持陀螺仪感应器，为获得更好体验，请切换到通用手模！", Toast.LENGTH_LONG).show();
					}
				}
			}
			
			if(currentPackageName != null){
				Log.i("currentPackageName", currentPackageName);
			}
			// Two packages get initWangqiu; two get no new callback, so mGravitySensorListener
			// keeps whatever it held before; two fishing packages get initTGQuanMinDiaoYu; all
			// others get the default.
			if (currentPackageName != null&&currentPackageName.equals("air.com.sticksports.sticktennis")){
				initWangqiu(context);
			}else if(currentPackageName != null&&currentPackageName.equals("jp.co.sega.vtc")){
				initWangqiu(context);
			}else if (currentPackageName != null&&(currentPackageName.equals("com.joym.backkomskiing.dangle") || currentPackageName.equals("com.chillingo.fightback.android.rowplaymod"))){
				// 这些游戏不初始化陀螺仪回调
			}else if(currentPackageName != null&&(currentPackageName.equals("com.renmevex.ty.fishing.tv") || currentPackageName.equals("com.renmevex.ty.fishing.paprika"))){
				initTGQuanMinDiaoYu(context);
			}else{
				initTGQuanMinTuji(context);	
			}
				
				// Runs for every package in this branch, including the skipped ones, registering
				// whatever listener is currently held, if any.
				startTGQuanMingTuji();
			
		}else if(GameModeViewManager.getInstance().isOpenTGGaoerFu()){
			if(!SensorUtil.isSupportSensor(context, Sensor.TYPE_GYROSCOPE)){
				Toast.makeText(context, "手机不支持陀螺仪感应器，为获得更好体验，请切换到通用手模！", Toast.LENGTH_LONG).show();
			}
			initTGGaoerFu(context);
		}else if(GameModeViewManager.getInstance().isOpenAccelerometer()){
			if(!SensorUtil.isSupportSensor(context, Sensor.TYPE_ACCELEROMETER)){
				Toast.makeText(context, "手机不支持线性加速度感应器，为获得更好体验，请切换到通用手模！", Toast.LENGTH_LONG).show();
			}
			// Plain accelerometer mode forwards readings to the remote side through
			// mSendAccelerometerMessageCallbackListener.
			switchAccelerometer(true, mSendAccelerometerMessageCallbackListener);
		}
		
	}
	
    /**
     * 重力感应
     */
	public void startTGQuanMingTuji() {
		// The first call registers the listener and enters angle mode; a repeat call while active
		// only reinitializes the data when the QuanMinTuJi flag is set, so the listener is never
		// registered twice.
		if (!isAngleMode) {
			isAngleMode = true;
			if (mGravitySensorListener != null) {// 陀螺仪模式
				mGravitySensorListener.registerListener();
			}
		} else {
			if (mGravitySensorListener != null) {// 陀螺仪模式
				if(GameModeViewManager.getInstance().isOpenTGQuanMinTuJi()){
					mGravitySensorListener.initData();
				}
			}
		}
	}
	/**
	 * Same steps as startTGQuanMingTuji.
	 */
	public void startTGQuanMinDiaoYu(Context context){
		 if (!isAngleMode) {
			isAngleMode = true;
			if (mGravitySensorListener != null) {// 陀螺仪模式
				mGravitySensorListener.registerListener();
			}
		} else {
			if (mGravitySensorListener != null) {// 陀螺仪模式
				if(GameModeViewManager.getInstance().isOpenTGQuanMinTuJi()){
					mGravitySensorListener.initData();
				}
			}
		}
	}
	

	/**
	 * Unregisters, then releases at the last move position: on the sensor channel (also clearing
	 * isSendDownValue) or as a plain touch. The release is sent even if no drag was started.
	 */
	public void closeTGQuanMingTuji(boolean isSensorChannel){
		if (mGravitySensorListener != null) {
			mGravitySensorListener.unregisterListener();
		}
		tg_a_upValue[0][1] = tg_a_moveValue[0][1];
		tg_a_upValue[0][2] = tg_a_moveValue[0][2];
		
		if(isSensorChannel){
			isSendDownValue = false;
			
			commandManager.sendMergetTouchMessage("sensor", tg_a_upValue);
		}else{
			commandManager.sendTouchMessage(tg_a_upValue);
		}
		isAngleMode = false;
	}
	
	/**
	 * Same sequence as closeTGQuanMingTuji.
	 */
	public void closeTGQuanMinDiaoYu(boolean isSensorChannel){
		if (mGravitySensorListener != null) {
			mGravitySensorListener.unregisterListener();
		}
		tg_a_upValue[0][1] = tg_a_moveValue[0][1];
		tg_a_upValue[0][2] = tg_a_moveValue[0][2];
		
		if(isSensorChannel){
			isSendDownValue = false;
			
			commandManager.sendMergetTouchMessage("sensor", tg_a_upValue);
		}else{
			commandManager.sendTouchMessage(tg_a_upValue);
		}
		isAngleMode = false;
	}
	
	
	/**
	 * Golf events: prepare vibrates; start presses tg_downValue and vibrates; send presses key
	 * "6"; cancel releases with tg_upValue. Levels 1 to 4 press, vibrate and then send key "6"
	 * after 500, 700, 900 or 1200 ms.
	 */
	private GolfSomatosensory.LocalSensorEventListener mLocalSensorEventListener = new GolfSomatosensory.LocalSensorEventListener() {
		
		@Override
		public void onLocalSensorEvent(int event) {
			TL.d("autoconfig debug", "[GravitySensorListener] event:" + event);
			
			if( event == EVENT_PREPARE){
				callVibrationListener();
			} else if(event == EVENT_START) {
				commandManager.sendTouchMessage(tg_downValue);
				
				callVibrationListener();
				
			} else if( event == EVENT_SEND){
				
				RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "6");
				
			} else if(event == EVENT_CANCEL) {
				
				commandManager.sendTouchMessage(tg_upValue);
			
			} else if(event == EVENT_SEND_LEVEL_1) {
				commandManager.sendTouchMessage(tg_downValue);
				
				callVibrationListener();
				// The delay grows with the level; the touch pressed here is released only by a
				// later cancel event.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "6");
					}
				}, 500);
				
			} else if(event == EVENT_SEND_LEVEL_2) {
				commandManager.sendTouchMessage(tg_downValue);
				
				
				callVibrationListener();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "6");
					}
				}, 700);
				
				

			} else if(event == EVENT_SEND_LEVEL_3) {
				commandManager.sendTouchMessage(tg_downValue);
				
				
				callVibrationListener();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "6");
					}
				}, 900);

			} else if(event == EVENT_SEND_LEVEL_4) {
				commandManager.sendTouchMessage(tg_downValue);
				
				
				callVibrationListener();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "6");
					}
				}, 1200);
				
			}
			
			
			
		}
	};

	private void callVibrationListener(){
		// Vibrates only when a listener is registered with GameModeViewManager, always passing 0.
		OnVibrationListener l = GameModeViewManager.getInstance().getOnVibrationListener();
		if(l != null){
			l.onVibrate(0);
		}
	}
	
	private void switchAccelerometer(boolean openAccelerometer, OnSendAccelerometerMessageCallback sendAccelerometerMessageCallback){
		// Sending starts only when the global switch is on, a manager exists, the game mode's
		// accelerometer flag is set and openAccelerometer is true; any other combination destroys
		// the manager's sending. With no manager, nothing happens.
		if (isAccelerometerOpen() && localSensorManager != null) {
			if(GameModeViewManager.getInstance().isOpenAccelerometer() && openAccelerometer){
				TL.d("autoconfig debug", "[initView] open accelerometer");
				localSensorManager.setSendAccelerometerMessageCallback(sendAccelerometerMessageCallback);
				localSensorManager.startSend();
			}else{
				if(localSensorManager != null){
					TL.d("autoconfig debug", "[initView] close accelerometer");
					localSensorManager.destroy();
				}
			}
		}else{
			if (localSensorManager != null) {
				TL.d("autoconfig debug", "[initView] close accelerometer");
				localSensorManager.destroy();
			}
		}
	}
	

	/**
	 * Creates the LocalSensorManager once; until it exists, switchAccelerometer and
	 * setAccelerometerSensorSensitivity do nothing.
	 */
	public void init(Context context){
		if(localSensorManager == null){
			localSensorManager = new LocalSensorManager(context);
		}
	}
	
	/**
	 * QuanMinTuJi closes with a sensor-channel release and GaoerFu with a plain touch release; in
	 * any other mode the listener is only unregistered and no release is sent.
	 */
	public void destroySensor(){
		TL.d("autoconfig debug", "[destroySensor] ...");
		if(GameModeViewManager.getInstance() != null) {
			if(GameModeViewManager.getInstance().isOpenTGQuanMinTuJi()){
				TL.d("autoconfig debug", "[destroySensor] close TGQuanMinTuJi");
				closeTGQuanMingTuji(true);
			}else if(GameModeViewManager.getInstance().isOpenTGGaoerFu()){
				TL.d("autoconfig debug", "[destroySensor] close TGGaoerFu");
				closeTGQuanMingTuji(false);
			}else{
				if (mGravitySensorListener != null) {
					mGravitySensorListener.unregisterListener();
				}
				isAngleMode = false;
			}
		}
	}
	
	/**
	 * Clearing the reference lets the next init or checkThenStartTG create a fresh manager.
	 */
	public void destroyAccelerometerSensor(){
		if (localSensorManager != null) {
			TL.d("autoconfig debug", "[destroySensor] close accelerometer");
			localSensorManager.destroy();
			localSensorManager = null;
		}
	}
	
	/**
	 * Double-checked locking: the synchronized block runs only while no instance exists yet.
	 */
	public static TgSensorManager getInstance(){
		if(instance == null){
			synchronized (TgSensorManager.class) {
				if(instance == null){
					instance = new TgSensorManager();
				}
			}
		}
			
		return instance;
	}
	
	//发送指令
	private void sendOrderToGame(String packageName, String control_type, String order_value){
		// Builds {"gameControl":true,"controlContent":"[pkg,type,value]"}, where controlContent is
		// the array's string form, and sends it to the connected device's IP address. Any
		// exception, including one raised while getting the device, is caught and logged.
		try {
			JSONObject gameControlJsonObject = new JSONObject();
			JSONArray controlContentjsonArray = new JSONArray();
			controlContentjsonArray.put(0, packageName);//包名
			controlContentjsonArray.put(1, control_type);//控制类型
			controlContentjsonArray.put(2, order_value);//控制内容
			
			gameControlJsonObject.put("gameControl", true);
			
			gameControlJsonObject.put("controlContent", controlContentjsonArray.toString());
			
			RemoteControlManager.getInstance().sendGameControlMessageToTV(DeviceManager.getConnectedDevice().getIpAddress(), gameControlJsonObject.toString());
			Log.e("bt", "sendOrderToGame = " + gameControlJsonObject.toString());
		} catch (Exception e) {
			Log.e("bt", "操控指令JSON格式出错...");
			e.printStackTrace();
		}
	}
	
	public String getCurrentConnectedDeviceKey() {
		return currentConnectedDeviceKey;
	}

	public void setCurrentConnectedDeviceKey(String currentConnectedDeviceKey) {
		this.currentConnectedDeviceKey = currentConnectedDeviceKey;
	}

	public boolean isAccelerometerOpen() {
		return isAccelerometerOpen;
	}

	public void setAccelerometerOpen(boolean isAccelerometerOpen) {
		this.isAccelerometerOpen = isAccelerometerOpen;
	}
	
	/**
	 * Applies only while a local manager exists, though the sensitivity is set through a static
	 * method on LocalSensorManager.
	 */
	public void setAccelerometerSensorSensitivity(int sensitivity){
		if(localSensorManager != null){
			LocalSensorManager.setgSensorSensitivity(sensitivity);
		}
	}

	public String getCurrentPackageName() {
		return currentPackageName;
	}

	public void setCurrentPackageName(String currentPackageName) {
		this.currentPackageName = currentPackageName;
	}

	public boolean isSendTMouseEvent() {
		return isSendTMouseEvent;
	}

	public void setSendTMouseEvent(boolean isSendTMouseEvent) {
		this.isSendTMouseEvent = isSendTMouseEvent;
	}

	/**
	 * Read by the fishing callback, which updates the stored strength only for scenario value
	 * 10001.
	 */
	public void setScenarioEvent(int scenarioEvent) {
		this.scenarioEvent = scenarioEvent;
	}
}
