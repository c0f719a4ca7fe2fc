/*
 * Process-wide singleton that starts and stops sensor-driven game controls through two listener
 * fields: one for fighting games and one drive listener shared by two driving-game modes. Each
 * start method creates and starts its listener only when the field is null, and clears the field
 * again if starting fails, so a later call can retry. startUnluckyBear turns the drive listener's
 * turn callbacks into touch messages, and startAsphalt turns them into rocker messages, both sent
 * through RemoteCommandManager. Because both drive modes share one field, whichever starts first
 * keeps its mapping until stopUnluckyBear or stopAsphalt clears the field.
 */
package com.calberio.sensorgestrue;

import android.content.Context;
import android.util.Log;

import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.sensorgestrue.impl.DriveSensorListenerImpl;
import com.calberio.sensorgestrue.impl.FightBackSensorListenerImpl;
import com.calberio.sensorgestrue.listener.DriveActionListener;

public class GameSensorManager {

	/**
	 * Volatile so that a thread passing the unlocked check in getInstance sees a fully built
	 * instance.
	 */
	private static volatile GameSensorManager m_Instance = null;

	// 打斗类游戏传感器类
	private FightBackSensorListenerImpl m_FightBackSensorListenerImpl;

	// 驾驶类游戏传感器类
	private DriveSensorListenerImpl m_DriveSensorListenerImpl;

	private GameSensorManager() {
		m_FightBackSensorListenerImpl = null;
		m_DriveSensorListenerImpl = null;
	}

	public static GameSensorManager getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two racing threads from each creating one.
		if (m_Instance == null) {
			synchronized (GameSensorManager.class) {
				if (m_Instance == null) {
					m_Instance = new GameSensorManager();
				}
			}
		}
		return m_Instance;
	}

	/**
	 * 开启 打斗类游戏 重力感应转换成陀螺仪控制
	 *
	 * @param context
	 *            上下文对象
	 * @return 是否成功
	 */
	public boolean startFightBack(Context context) {
		// When a fight listener already runs, this returns true and ignores the new context.
		if (m_FightBackSensorListenerImpl == null) {
			m_FightBackSensorListenerImpl = new FightBackSensorListenerImpl(context);
			boolean blstart = m_FightBackSensorListenerImpl.start();
			if (!blstart) {
				// Dropping the failed listener lets the next call try again from scratch.
				m_FightBackSensorListenerImpl = null;
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * 停止 打斗类游戏 重力感应转换成陀螺仪控制
	 */
	public void stopFightBack() {
		if (m_FightBackSensorListenerImpl != null) {
			m_FightBackSensorListenerImpl.stopTgFightBack();
			// Clearing the field lets the next start build a fresh listener.
			m_FightBackSensorListenerImpl = null;
		}
	}

	/**
	 * 开启 《大笨熊快跑》 体感或重力感应转换 重力感应转换成触屏事件
	 * 
	 * @param context
	 *            上下文对象
	 *@param leftCoordinate
	 *            动作触发区域
	 *@param rightCoordinate
	 *            动作触发区域
	 * @return 是否成功
	 */
	public boolean startUnluckyBear(Context context, float[] leftCoordinate,
			float[] rightCoordinate) {
		// If a drive listener already exists, including one started by startAsphalt, this returns
		// true at once and keeps that listener's existing action mapping.
		if (m_DriveSensorListenerImpl == null) {
			m_DriveSensorListenerImpl = new DriveSensorListenerImpl(context);
			boolean blstart = m_DriveSensorListenerImpl.start();
			if (!blstart) {
				m_DriveSensorListenerImpl = null;
				return false;
			}
		} else {
			return true;
		}

		final float[] leftCoord;
		final float[] rightCoord;
		// If either array is null, both default points are used, so a single supplied side is
		// ignored.
		if (leftCoordinate == null || rightCoordinate == null) {
			Log.e("renmevex", "使用默认坐标值");
			// 默认坐标值
			leftCoord = new float[] { 193.0f, 816.0f };
			rightCoord = new float[] { 1673.0f, 823.0f };
		} else {
			leftCoord = leftCoordinate;
			rightCoord = rightCoordinate;
		}

		m_DriveSensorListenerImpl
				.setDriveActionListener(new DriveActionListener() {
					private static final int UP = 0;
					private static final int DOWN = 1;
					// A single row is reused and overwritten by every callback before sending.
					// Slot 0 holds the UP or DOWN code, slots 1 and 2 hold the point, slot 4 is 1
					// for the Up callbacks and 0 for the Down callbacks, and slot 3 stays 0.
					float[][] values = new float[1][5];

					@Override
					public void onTurnRightUp() {
						values[0][0] = UP;
						values[0][1] = rightCoord[0];
						values[0][2] = rightCoord[1];
						values[0][4] = 1;
						RemoteCommandManager.getInstance().sendTouchMessage(values);
					}

					@Override
					public void onTurnRightDown() {
						values[0][0] = DOWN;
						values[0][1] = rightCoord[0];
						values[0][2] = rightCoord[1];
						values[0][4] = 0;
						RemoteCommandManager.getInstance().sendTouchMessage(values);
					}

					@Override
					public void onTurnLeftUp() {
						values[0][0] = UP;
						values[0][1] = leftCoord[0];
						values[0][2] = leftCoord[1];
						values[0][4] = 1;
						RemoteCommandManager.getInstance().sendTouchMessage(values);
					}

					@Override
					public void onTurnLeftDown() {
						values[0][0] = DOWN;
						values[0][1] = leftCoord[0];
						values[0][2] = leftCoord[1];
						values[0][4] = 0;
						RemoteCommandManager.getInstance().sendTouchMessage(values);
					}
				});

		return true;
	}

	/**
	 * 停止 《大笨熊快跑》 体感或重力感应转换
	 */
	public void stopUnluckyBear() {
		if (m_DriveSensorListenerImpl != null) {
			m_DriveSensorListenerImpl.stopTgDrive();
			m_DriveSensorListenerImpl = null;
		}
	}

	/**
	 * 开启 《狂野极速赛车2》 重力感应转换成 游戏手柄事件
	 * 
	 * @param context
	 *            上下文对象
	 * @return 是否成功
	 */
	public boolean startAsphalt(Context context) {
		// Shares the drive listener field with startUnluckyBear, so an already running mode makes
		// this return true without installing the rocker mapping.
		if (m_DriveSensorListenerImpl == null) {
			m_DriveSensorListenerImpl = new DriveSensorListenerImpl(context);
			boolean blstart = m_DriveSensorListenerImpl.start();
			if (!blstart) {
				m_DriveSensorListenerImpl = null;
				return false;
			}
		} else {
			return true;
		}

		m_DriveSensorListenerImpl
				.setDriveActionListener(new DriveActionListener() {
					// The rows differ only in their third value: -1 for left down, 1 for right
					// down, and 0 for both up cases.
					final float[][] dataHATX_LEFT_down = new float[][] {
							{ 1, 16, -1 } };
					final float[][] dataHATX_LEFT_up = new float[][] { { 1, 16,
							0 } };
					final float[][] dataHATX_RIGHT_down = new float[][] {
							{ 1, 16, 1 } };
					final float[][] dataHATX_RIGHT_up = new float[][] { { 1, 16,
							0 } };

					@Override
					public void onTurnRightUp() {
						RemoteCommandManager.getInstance().sendRockerMessage(
								dataHATX_RIGHT_up);
					}

					@Override
					public void onTurnRightDown() {
						RemoteCommandManager.getInstance().sendRockerMessage(
								dataHATX_RIGHT_down);
					}

					@Override
					public void onTurnLeftUp() {
						RemoteCommandManager.getInstance().sendRockerMessage(
								dataHATX_LEFT_up);
					}

					@Override
					public void onTurnLeftDown() {
						RemoteCommandManager.getInstance().sendRockerMessage(
								dataHATX_LEFT_down);
					}
				});

		return true;
	}

	/**
	 * 停止 《狂野极速赛车2》 重力感应转换成 游戏手柄事件
	 */
	public void stopAsphalt() {
		// This clears the same field as stopUnluckyBear, so it stops whichever drive mode is
		// running.
		if (m_DriveSensorListenerImpl != null) {
			m_DriveSensorListenerImpl.stopTgDrive();
			m_DriveSensorListenerImpl = null;
		}
	}
}
