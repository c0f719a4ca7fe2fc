/*
 * Singleton that turns controller calls into message objects and sends each one to the stored IP
 * address. The port depends on the kind: mouse, sensor, keys and cursor, rocker, touch, and
 * commands. Commands alone go by TCPSend and are skipped while no address is set; everything else
 * goes through SendAndReceiveCenter. Touch points either go to TouchMessageManager at once or,
 * while isTheEndPointerUp is false, are merged by pointer id into pointInfos until
 * pushLastTouchMessageToTVImmediately hands the buffer over. This class is registered as the
 * manager's listener, and onMergeTouchEvent sends the merged TouchMessage on the touch port.
 */
package com.calberio.autoconfig.network;

import android.util.Log;

public final class RemoteCommandManager implements ICommandManager, TouchMessageManager.MergeTouchEventListener {

    /**
     * 多点触摸的端口号
     */
    private static final int TOUCH_OPERATE_PORT = 5053;

    /**
     * 鼠标的端口号
     */
    private static final int MOUSE_OPERATE_PORT = 5052;

    /**
     * 重力感应,与传感器相关，不与鼠标、触屏重用端口
     */
    private static final int SENSOR_OPERATE_PORT = 5051;
    /**
     * 重力感应,创维端口
     */
    public static final int CHUANGWEI_SENSOR_OPERATE_PORT = 5058;

    /**
     * 按键操作的端口
     */
    private static final int BTN_OPERATE_PORT = 5054;

    /**
     * 命令操作的端口
     */
    private static final int CMD_OPERATE_PORT = 5055;
    
    /**
     * 摇杆的端口
     */
    private static final int ROCKER_PORT = 5059;

    /**
     * Created when the class loads, so getInstance never returns null and the constructor runs
     * once.
     */
    private static RemoteCommandManager instance = new RemoteCommandManager();

    private SendAndReceiveCenter sendCenter = null;

    private TouchMessageManager mTouchMessageManager;
    /**
     * Buffered pointers, one row of 5 floats each; column 3 holds the pointer id used for merging.
     * An empty array means nothing is buffered.
     */
    private float[][] pointInfos = new float[0][];
    // No pointer is down before the first touch, so points go out at once until a screen's
    // dispatch says otherwise.
    private boolean isTheEndPointerUp = true;

    private String ipAddress = null;

    private RemoteCommandManager() {
        sendCenter = SendAndReceiveCenter.getInstance();
        mTouchMessageManager = new TouchMessageManager();
        // Registers this instance so that merged touch events come back through onMergeTouchEvent.
        mTouchMessageManager.setMergeTouchEventListener(this);
    }

    public static RemoteCommandManager getInstance() {
        return instance;
    }

    @Override
    public void sendMouseMessage(int eventType, int flag, float clickX,float clickY) {
        sendCenter.sendMessage(new MouseMessage(eventType, flag, clickX, clickY), ipAddress, MOUSE_OPERATE_PORT);
    }

    @Override
    public void sendTMouseMessage(int argOpreateType, int argTouchType,float argTouchState, float argX, float argY) {
        sendCenter.sendMessage(new TMouseMessage(argOpreateType, argTouchType, argTouchState, argX, argY), ipAddress, MOUSE_OPERATE_PORT);
    }

    @Override
    public void sendTouchMessage(float[][] values) {
		// With no pointer held down, the set is forwarded at once and the buffer is left
		// untouched.
		if (isTheEndPointerUp()) {
			sendMergetTouchMessage("normalTouch", values);
		} else {
			// The first set of a gesture is copied row by row, with no id matching.
			if (pointInfos.length == 0) {
				// Only the first 5 values of each row are copied; shorter rows leave the rest 0.
				pointInfos = new float[values.length][5];
				for (int i = 0; i < values.length; i++) {
					for (int j = 0; j < Math.min(5, values[i].length); j++) {
						pointInfos[i][j] = values[i][j];
					}
				}
			} else {
				// 对比新旧序列，如果已有该pointId则替换，反之则添加
				int newPointersInfoLength = values.length;
				int localPointersInfoLength = pointInfos.length;
				// Merges by id. With buffered ids 0 and 1 and new rows for ids 1 and 2, the id-1
				// row is overwritten and id 2 is appended, giving 3 rows. The search covers only
				// rows that existed before this call, so two new rows with the same new id are
				// both appended. Duplicate ids already in the buffer are all overwritten.
				for (int i = 0; i < newPointersInfoLength; i++) {
					boolean found = false;
					for (int j = 0; j < localPointersInfoLength; j++) {
						if (pointInfos[j][3] == values[i][3]) {
							//已存在相同pointerId的点，替换
							Log.d("xgp", "已存在同样pointerId的点，替换");
							for (int k = 0; k < Math.min(5, values[i].length); k++) {
								pointInfos[j][k] = values[i][k];
							}
							found = true;
						}
					}
					if (!found) {
						//没有同样pointerId的点，后面添加
						Log.d("xgp", "没有同样pointerId的点，后面添加");

						float[][] tempInfos = pointInfos;
						// Grows the buffer by exactly one row: old rows are copied into an array
						// one longer, then the last row is filled.
						pointInfos = new float[pointInfos.length + 1][5];
						for (int k = 0; k < tempInfos.length; k++) {
							for (int l = 0; l < 5; l++) {
								pointInfos[k][l] = tempInfos[k][l];
							}
						}
						for (int k = 0; k < Math.min(5, values[i].length); k++) {
							pointInfos[pointInfos.length - 1][k] = values[i][k];
						}
					}
				}
			}
		}
	}

    @Override
    public boolean isTheEndPointerUp() {
        return isTheEndPointerUp;
    }

    @Override
    public void setTheEndPointerUp(boolean isTheEndPointerUp) {
        this.isTheEndPointerUp = isTheEndPointerUp;
    }

	@Override
	public void pushLastTouchMessageToTVImmediately() {
		// Sends the buffer but does not clear it; resetTouchMessage does that.
		if (pointInfos.length > 0) {
			sendMergetTouchMessage("normalTouch", pointInfos);
		}
		if(pointInfos.length > 1){
			Log.d("xgp","由此发出消息");
		}
	}

    @Override
    public void resetTouchMessage() {
    	if(pointInfos.length != 0){
    		// Replaced with a new empty array, so the next buffered sendTouchMessage takes the
    		// copy branch.
    		pointInfos = new float[][]{};
    	}
    }

    @Override
    public void sendCommand(int operateCode) {
        // Only this method checks the address; the other send methods hand ipAddress to sendCenter
        // as it is.
        if (!isIpAddressLegal()) {
            return;
        }
        SendAndReceiveCenter.TCPSend.sendMessage(String.valueOf(operateCode), ipAddress, CMD_OPERATE_PORT );
    }

    /**
     * x: 	x轴数值
     * y: 	y轴数值
     * z: 	z轴数值
     * type:区分不同端口，0使用普通传感器端口，1使用创维端口
     */
    @Override
    public void sendSensorMessage(float x, float y, float z, int type) {
    	// Any type other than 0 or 1 sends nothing.
    	if(type == 0){
    		sendCenter.sendMessage(new SensorMessage(x, y, z), ipAddress, SENSOR_OPERATE_PORT);
    	}else if(type == 1){
    		sendCenter.sendMessage(new SensorMessage(x, y, z), ipAddress, CHUANGWEI_SENSOR_OPERATE_PORT);
    	}
        
    }
    
    @Override
    public void sendKeyPressed(int keyType, String keyCode) {
        sendCenter.sendMessage(new KeyMessage(keyType, keyCode), ipAddress, BTN_OPERATE_PORT);
    }
    
    @Override
    public void sendKeyPressed(int keyType, String keyCode, int keyAction) {
        sendCenter.sendMessage(new KeyMessage(keyType, keyCode, keyAction), ipAddress, BTN_OPERATE_PORT);
    }

	@Override
	public void sendKeyExt(int type, int value) {
		sendCenter.sendMessage(new KeyMessageExt(type, value), ipAddress, BTN_OPERATE_PORT);
	}

	@Override
	public void sendShotMessage(boolean isShot) {
		// Type 1 with value 0 is the one case in which KeyMessageExt adds the shot flag.
		sendCenter.sendMessage(new KeyMessageExt(1, 0, isShot), ipAddress, BTN_OPERATE_PORT);
	}
	
    @Override
    public void sendCursor(float x, float y) {
        // Cursor points share the button port; PointMessage formats them with two decimals.
        sendCenter.sendMessage(new PointMessage(x, y), ipAddress, BTN_OPERATE_PORT);
    }

    @Override
    public void setIpAddress(String ipAddress) {

        this.ipAddress = ipAddress;

    }

    @Override
    public String getIpAddress() {

        return ipAddress;

    }

    @Override
    public void sendRockerMessage(float[][] values) {
        sendCenter.sendMessage(new RockerMessage(values), ipAddress, ROCKER_PORT);
    }

    private boolean  isIpAddressLegal(){
        return !(ipAddress==null);
    }
    
    @Override
    public void onMergeTouchEvent(float[][] values) {
	    // The only place a TouchMessage is actually sent, on the touch port.
	    sendCenter.sendMessage(new TouchMessage(values), ipAddress, TOUCH_OPERATE_PORT);

    }
    	@Override
	public void sendMergetTouchMessage(String id, float[][] values) {
		if (values.length != 1) {
			Log.d("xgp", "左手发出的值是" + values[1][0]);
		}
		// Both the immediate path and the push use the id "normalTouch", so all their sets reach
		// the manager under one key.
		mTouchMessageManager.addTouchEvent(id, new TouchMessage(values));
	}

}
