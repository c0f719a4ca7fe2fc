/*
 * Singleton SensorEventListener over the system SensorManager for the accelerometer and the
 * gyroscope. Callers first run initSensor to fetch the default sensor of a supported type, then
 * startSensorChangedListener to register it. stopSensorChangedListener unregisters every sensor at
 * once. Accelerometer readings go raw to the change listener. Each gyroscope reading goes to the
 * change listener as angular speed, becomes a throttled gesture when the X or Z speed passes a
 * threshold, and is scaled by the time since the previous reading into angles.
 */
package com.calberio.sensorgestrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.calberio.sensorgestrue.listener.OnGyroscopeGestureEventListener;
import com.calberio.sensorgestrue.listener.OnSensorChangedListener;
import com.calberio.sensorgestrue.utils.SensorUtil;

public class LocalSensorManager implements SensorEventListener {

	private static volatile LocalSensorManager m_Instance = null;
	
	private Context m_Context;

	private OnSensorChangedListener m_SensorChangedListener;
	private SensorManager m_SensorManager;
	private OnGyroscopeGestureEventListener m_GyroscopeGestureEventListener;
	private Sensor m_Gyroscope;
	private Sensor m_Accelerometer;

	/**
	 * Nanosecond time of the previous gyroscope event handled past the listener check. A value of
	 * 0 means none yet, so the first such event reports no angle.
	 */
	private long timestamp = 0;
	private long last_gesture_time = 0;

	// 陀螺仪检测位移的阀值
	private int speedInterval = 8;
	// 检测gesture间隔时间
	private long gestureTimeInterval = 300;

	private LocalSensorManager(Context context) {
		m_SensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		m_Context = context;
	}

	/**
	 * Only the first call's context is used. Later calls return the instance built with it.
	 */
	public static LocalSensorManager getInstance(Context context) {
		if (m_Instance == null) {
			synchronized (LocalSensorManager.class) {
				if (m_Instance == null) {
					m_Instance = new LocalSensorManager(context);
				}
			}
		}
		return m_Instance;
	}

	/**
	 * 获取传感器
	 * 
	 * @param sensorType
	 *            传感器类型
	 * @return 是否支持该传感器
	 */
	public boolean initSensor(int sensorType) {
		// Supported types other than accelerometer and gyroscope still return true but store no
		// sensor, so starting them registers nothing.
		int iRet = checkSensor(sensorType);
		if (iRet != -1) {
			switch (iRet) {
			// 加速度
			case Sensor.TYPE_ACCELEROMETER:
				m_Accelerometer = m_SensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				break;
			// 陀螺仪
			case Sensor.TYPE_GYROSCOPE:
				m_Gyroscope = m_SensorManager
						.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * 检测是否支持传感器
	 * 
	 * @param sensorType
	 *            传感器类型
	 * @return 如果不支持就返回 -1 不然就返回 参数sensorType
	 */
	public int checkSensor(int sensorType) {
		boolean blret = SensorUtil.isSupportSensor(m_Context, sensorType);
		// 如果不支持就返回 -1
		if (!blret) {
			return -1;
		}
		return sensorType;
	}

	/**
	 * 注册 传感器
	 * 
	 * @param sensorType
	 *            传感器类型
	 * @param samplingPeriodUs
	 *            采样频率
	 */
	public void startSensorChangedListener(int sensorType, int samplingPeriodUs) {
		switch (sensorType) {
		// 加速度
		case Sensor.TYPE_ACCELEROMETER:
			// If initSensor was not called or failed for this type, the field is null and
			// registration is skipped silently.
			if (m_Accelerometer != null) {
				m_SensorManager.registerListener(this, m_Accelerometer,
						samplingPeriodUs);
			}
			break;
		// 陀螺仪
		case Sensor.TYPE_GYROSCOPE:
			if (m_Gyroscope != null) {
				m_SensorManager.registerListener(this, m_Gyroscope,
						samplingPeriodUs);
			}
			break;
		}
	}

	/**
	 * 停止注册 传感器
	 */
	public void stopSensorChangedListener() {
		m_SensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {

		// 加速度器
		case Sensor.TYPE_ACCELEROMETER:
			float[] acc_values = event.values;
			if (m_SensorChangedListener != null) {
				m_SensorChangedListener.onAccelerationChanged(acc_values[0],
						acc_values[1], acc_values[2]);
			}
			break;
		// 陀螺仪
		case Sensor.TYPE_GYROSCOPE:
			// Returning early here also leaves timestamp unchanged, so the next dT spans the whole
			// gap since the last handled event.
			if (m_SensorChangedListener == null
					&& m_GyroscopeGestureEventListener == null) {
				break;
			}

			float[] angularSpeed = event.values;
			// 陀螺仪速度
			if (m_SensorChangedListener != null) {
				m_SensorChangedListener.onAngularSpeedChanged(angularSpeed[0],
						angularSpeed[1], angularSpeed[2]);
			}
			// The int cast truncates toward zero, so a raw 8.9 becomes 8 and does not pass the
			// threshold of 8. Only a magnitude of at least 9.0 triggers a gesture.
			int[] angularSpeednew = { (int) angularSpeed[0],
					(int) angularSpeed[1], (int) angularSpeed[2] };
			int curTime = (int) SystemClock.uptimeMillis();
			if ((Math.abs(angularSpeednew[0])) > speedInterval
					|| (Math.abs(angularSpeednew[2])) > speedInterval) {
				// This allows at most one gesture per 300 ms. With gestures at 1000 and 1200 ms,
				// only the first fires, and the next can fire after 1300.
				if (curTime - last_gesture_time > gestureTimeInterval) {
					// 获得手势事件
					int gestureEvent = getGestureByGyroscope(angularSpeednew[0],
							angularSpeednew[2]);
					// 返回手势事件
					if (m_GyroscopeGestureEventListener != null) {
						m_GyroscopeGestureEventListener
								.GestrueEvent(gestureEvent);
					}
					// The time is recorded even when no gesture listener is set, so the throttle
					// still applies.
					last_gesture_time = curTime;
				}
			}

			// 按两次采样的时间差累加角速度，换算成角度
			if (timestamp != 0) {
				int[] angle = new int[3];
				// Converts the nanosecond gap to seconds: 20,000,000 ns gives 0.02 s.
				final float dT = (event.timestamp - timestamp) * NS2S;
				// angularSpeed is the same array as event.values, and the left operand is read
				// before the product, so each angle is the reading times (1 + dT) converted to
				// degrees. For example, 1.0 rad/s with dT 0.02 gives 1.02 rad, which truncates to
				// 58 degrees. The sum also writes back into the event's values.
				angle[0] = (int) Math.toDegrees(angularSpeed[0] += event.values[0] * dT);
				angle[1] = (int) Math.toDegrees(angularSpeed[1] += event.values[1] * dT);
				angle[2] = (int) Math.toDegrees(angularSpeed[2] += event.values[2] * dT);
				if (m_SensorChangedListener != null) {
					m_SensorChangedListener.onAngleChanged(angle[0], angle[1],
							angle[2]);
				}
			}
			timestamp = event.timestamp;

			break;
		}
	}

	/**
	 * Only the X and Z speeds decide the gesture. Y is not passed.
	 */
	private int getGestureByGyroscope(int angularSpeed_X, int angularSpeed_Z) {

		return SensorUtil
				.getGestureByGyroscopeTranslation(angularSpeed_X, angularSpeed_Z);
	}

	/**
	 * Nanoseconds-to-seconds factor.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Holds one listener. Setting another replaces it, and null turns off those callbacks.
	 */
	public void setOnSensorChangedListener(
			OnSensorChangedListener m_SensorChangedListener) {
		this.m_SensorChangedListener = m_SensorChangedListener;
	}

	public void setOnGyroscopeGestureEventListener(
			OnGyroscopeGestureEventListener m_GyroscopeGestureEventListener) {
		this.m_GyroscopeGestureEventListener = m_GyroscopeGestureEventListener;
	}
}
