/*
 * Turns Android touch events from a control view into remote mouse and touch commands sent through
 * the shared RemoteCommandManager instance. While one finger is down the helper acts as a relative
 * mouse: each event sends the scaled movement since the previous event, a quick tap becomes a
 * click message, and a long press switches the reported mode to MOVE. Once a second finger lands
 * it enters a touch state until every finger lifts, forwarding absolute positions scaled to
 * 1920x1080, either directly or through handleCommomTouchEvent, which maps up to two pointers into
 * an area and renumbers them so the remote keeps id 0 on one finger. The sensor variant enters
 * MOVE mode on late movement instead of a timer and reports local events 150 and 151. Gesture
 * state lives in instance fields shared by all handler methods, while the sensitivity and command
 * manager are static and shared by every instance.
 */
package com.calberio.autoconfig.utility;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calberio.autoconfig.control.GameModeViewManager;
import com.calberio.autoconfig.control.OnLocalEventListener;
import com.calberio.autoconfig.control.OnSoundListener;
import com.calberio.autoconfig.control.OnVibrationListener;
import com.calberio.autoconfig.entity.EreaMapEntity;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.common.view.TouchMousePanelWidget;

import java.util.ArrayList;

public class TouchEventHelper {

	public static final int MOUSE = 0;

	public static final int TOUCH = 1;

	/**
	 * Values for state and for the per-pointer code in slot 0 of each sent row; UP doubles as the
	 * mouse state and DOWN as the touch state, and MOVE is also the modeType of long-press mode.
	 */
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int MOVE = 2;
	private static final int MOUSELEFT = 2;
	/**
	 * Tap limit and long-press delay are in milliseconds; MOVEVALUE is the drift, in the
	 * coordinates read, that still counts as staying on the press point.
	 */
	private static final int CLICKTIME = 200;
	private static final int LONGCLICKTIME = 400;
	private static final int MOVEVALUE = 10;

	private static int MOUSE_SENSITIVITY_DEFAULT_VALUE = 4;

	/**
	 * Index into mouseSensitivitys, shared by all instances; the default 4 selects 1.75.
	 */
	private static int mouseSensitivity = MOUSE_SENSITIVITY_DEFAULT_VALUE;

	/**
	 * The setter maps a setting n in 0..9 to index n+1, giving 0.5 up to 3.25.
	 */
	private static float[] mouseSensitivitys = { 1.75f, 0.5f, 1.0f, 1.5f, 1.75f, 2.0f,
			2.25f, 2.5f, 2.75f, 3.0f, 3.25f };

	private static ICommandManager commandManager = RemoteCommandManager.getInstance();
	private long downTime;

	/**
	 * True when no gesture is open; set by ACTION_UP and ACTION_CANCEL and cleared on entering the
	 * touch state, so the touch state lasts until the final finger lifts even after the second
	 * finger has gone.
	 */
	private boolean isFinished = true;
	/**
	 * ox/oy are the previous mouse-state position, the base of the next delta; x/y keep where the
	 * current press landed for the click and drift tests.
	 */
	private float ox = 0;
	private float oy = 0;
	private float x = 0;
	private float y = 0;

	/**
	 * Rows for the remote: [0] UP/DOWN/MOVE code, [1] x, [2] y, [3] pointer id, [4] action.
	 * Rebuilt on every event and also reassigned by handleCommomTouchEvent.
	 */
	private float[][] value;
	/**
	 * Latest mouse-state position of the first finger scaled to 1920x1080, replayed as a down for
	 * id 0 with action 0 (ACTION_DOWN) when the touch state begins, so the remote first sees the
	 * finger that was already down.
	 */
	private float[][] firstPointDownValue = new float[1][5];
	private int state = 0;
	/**
	 * TOUCH or MOVE; reset to TOUCH on each new press and sent with every mouse message. MOVE
	 * suppresses the tap click.
	 */
	private int modeType = TOUCH;

	/**
	 * Keeps the firstPointDownValue replay to once per gesture; reset on ACTION_DOWN.
	 */
	private boolean isFirstPointDownSended = false;

	/**
	 * Pending long press; replaced on each press and removed when the press drifts, lifts, is
	 * cancelled or a second finger lands.
	 */
	private LongPressedThread mLongPressedThread;
	private Handler mBaseHandler = new Handler();

	private int pointerCount;

	// 屏蔽多点触点
	private boolean disableMultiPointer = false;

	/**
	 * Toggled on each ACTION_MOVE in handleCommomTouchEvent so only every other move is sent; any
	 * other action resets it so the next move goes out.
	 */
	boolean lastIsMove = false;
	/**
	 * Set when the finger at index 0 lifts while another stays; while set, the remaining finger is
	 * reported as id 0 and a new finger as id 1.
	 */
	boolean isChange = false;
	
	public void setDisableMultiPointer(boolean disable){
		this.disableMultiPointer = disable;
	}
	
	/**
	 * Example: 2 stores index 3 (1.5); 10 and above or any negative value fall back to index 4
	 * (1.75).
	 */
	public static void setMouseSensitivity(int mouseSensitivity) {
		if (mouseSensitivity < mouseSensitivitys.length - 1 && mouseSensitivity >= 0) {
			TouchEventHelper.mouseSensitivity = mouseSensitivity + 1;
		} else {
			TouchEventHelper.mouseSensitivity = MOUSE_SENSITIVITY_DEFAULT_VALUE;
		}
	}

	/**
	 * Plain mouse panel: in the touch state rows go straight to sendTouchMessage.
	 */
	public boolean handleTMouseModeTouchEvent(View v, MotionEvent event,
			boolean isRaw) {
		return handleTMouseModeTouchEvent(v, event, isRaw,false);
	}
	
	/**
	 * Common-box panel: in the touch state the event goes to handleCommomTouchEvent when v is a
	 * TouchMousePanelWidget, using its area mapping.
	 */
	public boolean handleCommomTMouseModeTouchEvent(View v, MotionEvent event,
			boolean isRaw) {
		return handleTMouseModeTouchEvent(v, event, isRaw,true);
	}
	
	/**
	 * Same steps as the four-argument handleTMouseModeTouchEvent; returns true on every path,
	 * including when extra pointers are dropped.
	 */
	public boolean handleTShotModeTouchEvent(View v, MotionEvent event,
			boolean isRaw,boolean isCommomBox) {

		pointerCount = event.getPointerCount();
		
		// 屏蔽多点触点
		if(disableMultiPointer && pointerCount > 1){
			return true;
		}
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);

		value = new float[pointerCount][5];

		// One finger with no open gesture means mouse state. Otherwise the first multi-finger
		// event cancels the long press, opens the gesture and sends mouse message type 0 once
		// before any touch rows.
		if (pointerCount == 1 && isFinished) {
			state = UP;
		} else {
			if (state != DOWN) {
				mBaseHandler.removeCallbacks(mLongPressedThread);
				state = DOWN;
				isFinished = false;
				commandManager.sendTMouseMessage((byte) 0, (byte) 1, (float) 0, (float) 0,
						(float) 0);
			}
		}

		float ex = 0;
		float ey = 0;

		// isRaw picks screen over view coordinates, but only for ex/ey; touch rows always use
		// view-relative getX(i)/getY(i).
		if (isRaw) {
			ex = event.getRawX();
			ey = event.getRawY();
		} else {
			ex = event.getX();
			ey = event.getY();
		}

		for (int i = 0; i < pointerCount; i++) {
			int id = event.getPointerId(i);

			// Only the pointer that caused this action gets its own code; every other pointer is
			// reported as MOVE.
			if (id == pointerId) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					isFirstPointDownSended = false;
					// falls through to the pointer-down handling
				case MotionEvent.ACTION_POINTER_DOWN: {
					value[i][0] = DOWN;

					// Only a press that starts in mouse state records the press point and time and
					// arms the long press; a finger joining a touch gesture just gets code DOWN.
					if (state == UP) {
						modeType = TOUCH;
						x = ex;
						y = ey;
						// A new press starts its deltas where it lands, not where the last one
						// ended.
						ox = ex;
						oy = ey;
						downTime = event.getDownTime();
						mLongPressedThread = new LongPressedThread();
						mBaseHandler.postDelayed(mLongPressedThread, LONGCLICKTIME);
					}

					break;
				}
				case MotionEvent.ACTION_UP: {
					value[i][0] = UP;
					isFinished = true;

					if (state == UP) {
						mBaseHandler.removeCallbacks(mLongPressedThread);

						// 当移动模式,不用判断点击
						if (modeType != MOVE) {
							// A tap must end under 200 ms after the press and within 10 of the
							// press point on each axis. Example: down at (100,100), up 150 ms
							// later at (106,95) sends click message type 2 and plays the hint.
							if (event.getEventTime() - downTime < CLICKTIME
									&& Math.abs(x - ex) <= MOVEVALUE
									&& Math.abs(y - ey) <= MOVEVALUE) {
								commandManager.sendTMouseMessage((byte) 2, (byte) 1, (float) 0,
										(float) 0, (float) 0);

								callHintCallback();
							}
						}
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					value[i][0] = UP;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					value[i][0] = MOVE;

					if (state == UP && Math.abs(x - ex) > MOVEVALUE
							|| Math.abs(y - ey) > MOVEVALUE) {
						mBaseHandler.removeCallbacks(mLongPressedThread);
					}

					break;
				}
				// Cancel closes the gesture like an up but never sends a click.
				case MotionEvent.ACTION_CANCEL: {
					value[i][0] = UP;
					isFinished = true;
					mBaseHandler.removeCallbacks(mLongPressedThread);
					break;
				}
				default:
					value[i][0] = MOVE;
				}
			} else {
				value[i][0] = MOVE;
			}

			// Mouse state: delta from the previous event times the sensitivity, e.g. ox=100,
			// ex=110 at index 4 gives 10*1.75=17.5. Touch state: view size scaled to 1920x1080,
			// e.g. x=480 in a 960-wide view becomes 960.
			if (state != DOWN) {
				value[0][1] = -((ox - ex) * mouseSensitivitys[mouseSensitivity]);
				value[0][2] = -((oy - ey) * mouseSensitivitys[mouseSensitivity]);
			} else {
				value[i][1] = 1920.0f * (event.getX(i) / v.getWidth());
				value[i][2] = 1080.0f * (event.getY(i) / v.getHeight());
				value[i][3] = id;
				value[i][4] = event.getAction();
			}
		}

		if (state == DOWN) { // 触点

			if (isCommomBox) { // 通用带触点的鼠标
				 if (v instanceof TouchMousePanelWidget) {
					 handleCommomTouchEvent(v, ((TouchMousePanelWidget) v).getEreaMapEntity(),
								event);
				 }
			}else{ // 原始鼠标

				// 非通用控制框下的普通鼠标触点
				if (!isFirstPointDownSended) {
					isFirstPointDownSended = true;

					firstPointDownValue[0][0] = DOWN;
					firstPointDownValue[0][3] = 0;
					firstPointDownValue[0][4] = 0;
					
					commandManager.sendTouchMessage(firstPointDownValue);
				}
	
				commandManager.sendTouchMessage(value);
			}

		} else { // 鼠标
			// Keeps the first finger's latest scaled position for the replay described at
			// firstPointDownValue.
			firstPointDownValue[0][1] = 1920.0f * (event.getX() / v.getWidth());
			firstPointDownValue[0][2] = 1080.0f * (event.getY() / v
					.getHeight());

			// Mouse message type 1 carries the mode, this pointer's code and the delta.
			commandManager.sendTMouseMessage((byte) 1, modeType, value[0][0],
					value[0][1], value[0][2]);
		}

		// The base moves only in mouse state, so each mouse message holds the movement since the
		// previous event.
		if (state == UP) {
			ox = ex;
			oy = ey;
		}

		return true;
	}

	/**
	 * Body shared by both mouse-panel entry points; its steps match handleTShotModeTouchEvent.
	 */
	public boolean handleTMouseModeTouchEvent(View v, MotionEvent event,
			boolean isRaw, boolean isCommomBox) {

		pointerCount = event.getPointerCount();
		
		// 屏蔽多点触点
		if(disableMultiPointer && pointerCount > 1){
			return true;
		}
		
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);

		value = new float[pointerCount][5];

		if (pointerCount == 1 && isFinished) {
			state = UP;
		} else {
			if (state != DOWN) {
				mBaseHandler.removeCallbacks(mLongPressedThread);
				state = DOWN;
				isFinished = false;
				commandManager.sendTMouseMessage((byte) 0, (byte) 1, (float) 0, (float) 0,
						(float) 0);
			}
		}

		float ex = 0;
		float ey = 0;

		if (isRaw) {
			ex = event.getRawX();
			ey = event.getRawY();
		} else {
			ex = event.getX();
			ey = event.getY();
		}

		for (int i = 0; i < pointerCount; i++) {
			int id = event.getPointerId(i);

			if (id == pointerId) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					isFirstPointDownSended = false;
					// falls through to the pointer-down handling
				case MotionEvent.ACTION_POINTER_DOWN: {
					value[i][0] = DOWN;

					if (state == UP) {
						modeType = TOUCH;
						x = ex;
						y = ey;
						// A new press starts its deltas where it lands, not where the last one
						// ended.
						ox = ex;
						oy = ey;
						downTime = event.getDownTime();
						mLongPressedThread = new LongPressedThread();
						mBaseHandler.postDelayed(mLongPressedThread, LONGCLICKTIME);
					}

					break;
				}
				case MotionEvent.ACTION_UP: {
					value[i][0] = UP;
					isFinished = true;

					if (state == UP) {
						mBaseHandler.removeCallbacks(mLongPressedThread);

						// 当移动模式,不用判断点击
						if (modeType != MOVE) {
							if (event.getEventTime() - downTime < CLICKTIME
									&& Math.abs(x - ex) <= MOVEVALUE
									&& Math.abs(y - ey) <= MOVEVALUE) {
								commandManager.sendTMouseMessage((byte) 2, (byte) 1, (float) 0,
										(float) 0, (float) 0);

								callHintCallback();
							}
						}
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					value[i][0] = UP;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					value[i][0] = MOVE;

					if (state == UP && Math.abs(x - ex) > MOVEVALUE
							|| Math.abs(y - ey) > MOVEVALUE) {
						mBaseHandler.removeCallbacks(mLongPressedThread);
					}

					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					value[i][0] = UP;
					isFinished = true;
					mBaseHandler.removeCallbacks(mLongPressedThread);
					break;
				}
				default:
					value[i][0] = MOVE;
				}
			} else {
				value[i][0] = MOVE;
			}

			if (state != DOWN) {
				value[0][1] = -((ox - ex) * mouseSensitivitys[mouseSensitivity]);
				value[0][2] = -((oy - ey) * mouseSensitivitys[mouseSensitivity]);

			} else {
				value[i][1] = 1920.0f * (event.getX(i) / v.getWidth());
				value[i][2] = 1080.0f * (event.getY(i) / v.getHeight());
				value[i][3] = id;
				value[i][4] = event.getAction();
			}
		}

		if (state == DOWN) { // 触点

			if (isCommomBox) { // 通用带触点的鼠标
				 if (v instanceof TouchMousePanelWidget) {
					 handleCommomTouchEvent(v, ((TouchMousePanelWidget) v).getEreaMapEntity(),
								event);
				 }
			}else{ // 原始鼠标

				// 非通用控制框下的普通鼠标触点
				if (!isFirstPointDownSended) {
					isFirstPointDownSended = true;

					firstPointDownValue[0][0] = DOWN;
					firstPointDownValue[0][3] = 0;
					firstPointDownValue[0][4] = 0;
					
					commandManager.sendTouchMessage(firstPointDownValue);
				}
	
				commandManager.sendTouchMessage(value);
			}

		} else { // 鼠标
			firstPointDownValue[0][1] = 1920.0f * (event.getX() / v.getWidth());
			firstPointDownValue[0][2] = 1080.0f * (event.getY() / v
					.getHeight());

			commandManager.sendTMouseMessage((byte) 1, modeType, value[0][0],
					value[0][1], value[0][2]);
		}

		if (state == UP) {
			ox = ex;
			oy = ey;
		}

		return true;
	}

	/**
	 * No timer here: MOVE mode begins on the first move more than 400 ms after the press, or on
	 * entering the touch state, and each entry passes 150 to the local event listener.
	 */
	public boolean handleSensorTMouseModeTouchEvent(View v, MotionEvent event, boolean isRaw) {

		TL.d("autoconfig debug", "[TGSensor] handleSensorTMouseModeTouchEvent action."+event.getActionMasked());
		
		pointerCount = event.getPointerCount();
		
		// 屏蔽多点触点
		if(disableMultiPointer && pointerCount > 1){
			return true;
		}
		

		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);

		value = new float[pointerCount][5];

		if (pointerCount == 1 && isFinished) {
			state = UP;
		} else {
			if (state != DOWN) {
				state = DOWN;
				isFinished = false;

				commandManager.sendTMouseMessage((byte) 0, (byte) 1, (float) 0, (float) 0,
						(float) 0);
			}
		}

		float ex = 0;
		float ey = 0;

		if (isRaw) {
			ex = event.getRawX();
			ey = event.getRawY();
		} else {
			ex = event.getX();
			ey = event.getY();
		}

		for (int i = 0; i < pointerCount; i++) {
			int id = event.getPointerId(i);

			if (id == pointerId) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					isFirstPointDownSended = false;
					// falls through to the pointer-down handling
				case MotionEvent.ACTION_POINTER_DOWN: {
					value[i][0] = DOWN;

					if (state == UP) {
						modeType = TOUCH;
						x = ex;
						y = ey;
						// A new press starts its deltas where it lands, not where the last one
						// ended.
						ox = ex;
						oy = ey;
						downTime = event.getDownTime();
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					value[i][0] = UP;
					isFinished = true;

					if (state == UP) {
						if (modeType != MOVE) {
							if (event.getEventTime() - downTime < CLICKTIME
									&& Math.abs(x - ex) <= MOVEVALUE
									&& Math.abs(y - ey) <= MOVEVALUE) {
								commandManager.sendTMouseMessage((byte) 2, (byte) 1, (float) 0,
										(float) 0, (float) 0);

								// 点击提示
								callHintCallback();
							}
						}
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					value[i][0] = UP;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					value[i][0] = MOVE;

					// Once in MOVE mode later moves change nothing; before that, distance
					// travelled plays no part, only the elapsed time.
					if (MOVE == modeType) {
					} else {
						if (event.getEventTime() - downTime > LONGCLICKTIME) {
							modeType = MOVE;
							callHintCallback();

							TL.d("autoconfig debug",
									"[TGSensor] send loacal event 150.");

							sendLoacalEvent(150);
						}
					}

					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					value[i][0] = UP;
					isFinished = true;
					break;
				}
				default:
					value[i][0] = MOVE;
				}
			} else {
				value[i][0] = MOVE;
			}

			if (state != DOWN) {
				value[0][1] = -((ox - ex) * mouseSensitivitys[mouseSensitivity]);
				value[0][2] = -((oy - ey) * mouseSensitivitys[mouseSensitivity]);

			} else {
				value[i][1] = 1920.0f * (event.getX(i) / v.getWidth());
				value[i][2] = 1080.0f * (event.getY(i) / v.getHeight());
				value[i][3] = id;
				value[i][4] = event.getAction();
			}
		}

		// Touch rows always go straight to sendTouchMessage here, never through
		// handleCommomTouchEvent.
		if (state == DOWN) {
			if (!isFirstPointDownSended) {

				TL.d("autoconfig debug",
						"[TGSensor] isFirstPointDownSended send loacal event 150.");
				
				// 第一点触点表示为鼠标模式发送local event
				modeType = MOVE;
				sendLoacalEvent(150);

				isFirstPointDownSended = true;

				firstPointDownValue[0][0] = DOWN;
				firstPointDownValue[0][3] = 0;
				firstPointDownValue[0][4] = 0;
				commandManager.sendTouchMessage(firstPointDownValue);
			}

			commandManager.sendTouchMessage(value);
		} else {
			firstPointDownValue[0][1] = 1920.0f * (event.getX() / v.getWidth());
			firstPointDownValue[0][2] = 1080.0f * (event.getY() / v
					.getHeight());

			// Before MOVE mode, mouse-state movement sends nothing, so a short press only yields
			// the click.
			if (MOVE == modeType) {
				commandManager.sendTMouseMessage((byte) 1, modeType, value[0][0],
						value[0][1], value[0][2]);
			}
		}

		// getAction() equals ACTION_UP only on the last finger's lift, so 151 follows once per
		// gesture that reached MOVE mode.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (MOVE == modeType) {

				TL.d("autoconfig debug",
						"[TGSensor] send loacal event 151.");

				sendLoacalEvent(151);
			}
		}

		if (state == UP) {
			ox = ex;
			oy = ey;
		}

		return true;
	}

	/**
	 * Posted by the mouse-panel handlers LONGCLICKTIME after a press; runs on the looper of the
	 * thread that built this helper, switching to MOVE mode with a hint, which also stops the tap
	 * click on release.
	 */
	public class LongPressedThread implements Runnable {
		@Override
		public void run() {
			modeType = MOVE;
			callHintCallback();
		}
	}

	/**
	 * Plays sound 0 and vibration 0 through whichever listeners GameModeViewManager holds now;
	 * either may be absent.
	 */
	private void callHintCallback() {
		OnSoundListener listener = GameModeViewManager.getInstance().getOnSoundListener();
		OnVibrationListener vListener = GameModeViewManager.getInstance()
				.getOnVibrationListener();

		if (null != listener) {
			listener.onPlaySound(0);
		}

		if (null != vListener) {
			vListener.onVibrate(0);
		}
	}

	// 通用控制框下的触点 ， 支持多个触点
	public boolean handleCommomTouchEvent(View v, EreaMapEntity ere, MotionEvent event) {

		// Sends up to two pointers, renumbered so the remote's id 0 stays on one finger. When the
		// index-0 finger lifts while the other stays, isChange is set and the remote gets a slot-1
		// lift, an up for id 0 and a fresh down for id 0 at the survivor, and later events swap
		// ids until the survivor lifts.
		pointerCount = event.getPointerCount();

		ArrayList<float[]> pointList = new ArrayList<float[]>();

		for (int i = 0; i < pointerCount; i++) {
			int pointerId = event.getPointerId(i);

			// Pointer ids above 1 are dropped, so at most two points are sent; temp[0] stays
			// unused.
			if (pointerId > 1) { // 超过最大触点限制情况
				continue;
			}

			float[] temp = new float[4];

			// With an area entity the fraction of the view maps into its target rectangle, e.g.
			// offset 100 and width 400 turn x at half the view into 300; without one the 1920x1080
			// frame is used.
			if (null != ere) {
				temp[1] = ere.getTargetOffsetX() + ere.getTargetWidth()
						* (event.getX(i) / v.getWidth());
				temp[2] = ere.getTargetOffsetY() + ere.getTargetHeight()
						* (event.getY(i) / v.getHeight());

			} else {
				temp[1] = 1920.0f * (event.getX(i) / v.getWidth());
				temp[2] = 1080.0f * (event.getY(i) / v.getHeight());
			}

			temp[3] = pointerId;

			pointList.add(temp);
		}

		Log.v("anzi", "  " + isChange + " " + event.getAction());
		// 发送数据
		int len = pointList.size();
		if (len > 0) {
			// Renumbered mode: 261 and 262 are pointer down and up for index 1 (0x105, 0x106). An
			// index-0 lift, which is the newer finger here, becomes 262 because the remote holds
			// it at index 1; the survivor's own lift (ACTION_UP, or 262) ends renumbering.
			if (isChange) {
				int act = event.getAction();
				switch (act) {
				case MotionEvent.ACTION_POINTER_DOWN:
					act = 261;
					break;
				case MotionEvent.ACTION_MOVE:
					act = MotionEvent.ACTION_MOVE;

					break;
				case MotionEvent.ACTION_POINTER_UP:
					act = 262;

					break;
				case MotionEvent.ACTION_UP:
					act = MotionEvent.ACTION_UP;
					isChange = false;
					break;
				case MotionEvent.ACTION_DOWN:
					act = 261;
					break;
				case 262:
					act = MotionEvent.ACTION_UP;
					isChange = false;
					break;
				default:
					act = MotionEvent.ACTION_MOVE;
				}

				// Only the survivor is down; it goes out as id 0.
				if (len == 1) {
					float[] temp = pointList.get(0);

					value = new float[1][5];
					value[0][0] = 1; // finger down/move
					value[0][1] = temp[1];
					value[0][2] = temp[2];
					value[0][3] = 0;
					value[0][4] = act;

					// Throttle: with lastIsMove toggling, moves 1, 2, 3, 4 send only 1 and 3.
					if (act == MotionEvent.ACTION_MOVE) {
						if (lastIsMove == false) {
							commandManager.sendTouchMessage(value);
						}
						lastIsMove = !lastIsMove;
					} else {
						lastIsMove = false;
						commandManager.sendTouchMessage(value);
					}
				} else {
					// Reached only when the survivor lifts while the newer finger stays: the same
					// three-step hand-over, now putting id 0 on the newer finger at index 0.
					if (!isChange) {
						value = new float[len][5];
						act = 262;
						for (int i = 0, n = value.length; i < n; i++) {
							float[] temp = pointList.get(i);

							value[i][0] = 1; // finger down/move
							value[i][1] = temp[1];
							value[i][2] = temp[2];
							value[i][3] = temp[3];
							value[i][4] = act;
						}
						commandManager.sendTouchMessage(value);

						value = new float[1][5];
						float[] temp = pointList.get(1);

						// This up, with the 262 batch above and the down below, moves id 0 to the
						// other finger's position.
						act = MotionEvent.ACTION_UP;
						value[0][0] = 1; // finger down/move
						value[0][1] = temp[1];
						value[0][2] = temp[2];
						value[0][3] = 0;
						value[0][4] = act;

						commandManager.sendTouchMessage(value);

						value = new float[1][5];
						temp = pointList.get(0);

						act = MotionEvent.ACTION_DOWN;
						value[0][0] = 1; // finger down/move
						value[0][1] = temp[1];
						value[0][2] = temp[2];
						value[0][3] = 0;
						value[0][4] = act;

						commandManager.sendTouchMessage(value);
					} else {

						// Android index 0, the newer finger, goes out as id 1 in row 1; the
						// survivor as id 0 in row 0.
						value = new float[2][5];
						float[] temp = pointList.get(0);
						value[1][0] = 1; // finger down/move
						value[1][1] = temp[1];
						value[1][2] = temp[2];
						value[1][3] = 1;
						value[1][4] = act;

						temp = pointList.get(1);
						value[0][0] = 1; // finger down/move
						value[0][1] = temp[1];
						value[0][2] = temp[2];
						value[0][3] = 0;
						value[0][4] = act;

						if (act == MotionEvent.ACTION_MOVE) {
							if (lastIsMove == false) {
								commandManager.sendTouchMessage(value);
							}
							lastIsMove = !lastIsMove;
						} else {
							lastIsMove = false;
							commandManager.sendTouchMessage(value);
						}
					}
				}

				pointList.clear();
			} else {
				// Normal mode: listed actions pass unchanged, an index-0 lift (6) starts
				// renumbering, and anything else, such as ACTION_CANCEL, becomes ACTION_MOVE.
				int act = event.getAction();
				switch (act) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_POINTER_DOWN:
				case 261:
				case 262:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					isChange = true;
					break;
				default:
					act = MotionEvent.ACTION_MOVE;
				}
				if (len != 1) {
					// The index-0 finger is lifting: both rows go out with 262, then an up for id
					// 0 where the lifting finger is, then a down for id 0 at the remaining finger.
					if (isChange) {
						value = new float[len][5];
						act = 262;
						for (int i = 0, n = value.length; i < n; i++) {
							float[] temp = pointList.get(i);

							value[i][0] = 1; // finger down/move
							value[i][1] = temp[1];
							value[i][2] = temp[2];
							value[i][3] = temp[3];
							value[i][4] = act;
						}
						commandManager.sendTouchMessage(value);

						value = new float[1][5];
						float[] temp = pointList.get(0);

						act = MotionEvent.ACTION_UP;
						value[0][0] = 1; // finger down/move
						value[0][1] = temp[1];
						value[0][2] = temp[2];
						value[0][3] = 0;
						value[0][4] = act;

						commandManager.sendTouchMessage(value);

						value = new float[1][5];
						temp = pointList.get(1);

						act = MotionEvent.ACTION_DOWN;
						value[0][0] = 1; // finger down/move
						value[0][1] = temp[1];
						value[0][2] = temp[2];
						value[0][3] = 0;
						value[0][4] = act;

						commandManager.sendTouchMessage(value);
					} else {
						value = new float[len][5];

						for (int i = 0, n = value.length; i < n; i++) {
							float[] temp = pointList.get(i);

							value[i][0] = 1; // finger down/move
							value[i][1] = temp[1];
							value[i][2] = temp[2];
							value[i][3] = temp[3];
							value[i][4] = act;
						}
						if (act == MotionEvent.ACTION_MOVE) {
							if (lastIsMove == false) {
								commandManager.sendTouchMessage(value);
							}
							lastIsMove = !lastIsMove;
						} else {
							lastIsMove = false;
							commandManager.sendTouchMessage(value);
						}
					}
				} else {
					// A single pointer keeps its own id and the unchanged action.
					float[] temp = pointList.get(0);

					value = new float[1][5];
					value[0][0] = 1; // finger down/move
					value[0][1] = temp[1];
					value[0][2] = temp[2];
					value[0][3] = temp[3];
					value[0][4] = act;

					if (act == MotionEvent.ACTION_MOVE) {
						if (lastIsMove == false) {
							commandManager.sendTouchMessage(value);
						}
						lastIsMove = !lastIsMove;
					} else {
						lastIsMove = false;
						commandManager.sendTouchMessage(value);
					}
				}
				pointList.clear();

			}
		}

		return true;
	}

	/**
	 * 本地事件 ，行为模式改变监听回调
	 */
	private void sendLoacalEvent(int event) {
		// Passes 150 or 151 to the local event listener held by GameModeViewManager, if one is
		// set.
		OnLocalEventListener listener = GameModeViewManager.getInstance()
				.getOnLocalEventListener();

		if (null != listener) {
			listener.onEvent(event);
		}
	}

	private class SensorTMouseLongPressedThread implements Runnable {
		@Override
		public void run() {
			modeType = MOVE;
			callHintCallback();

			TL.d("autoconfig debug", "[TGSensor] send loacal event 150.");

			sendLoacalEvent(150);
		}
	}
}
