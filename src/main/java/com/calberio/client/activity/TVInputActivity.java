/*
 * Turns this screen into a remote keyboard and touchpad. Typed text goes out as input, Enter and
 * Delete send key commands, and touches inside the operation area become mouse or multi-touch
 * messages through the shared command manager. On each touch event, onTouchEvent chooses mouse
 * mode for one finger once the last gesture has finished, and touch mode otherwise. In mouse mode,
 * a delayed runnable switches the click type to a held left button if the press outlasts
 * LONGCLICKTIME without moving. Lifecycle hooks broadcast timer start and stop intents and report
 * page start and end to analytics.
 */
package com.calberio.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renmevex.client.R;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.server.RenmevexService;
import com.calberio.client.utils.RemoteControlKeyType;
import com.calberio.client.utils.SavePreferencesData;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

public class TVInputActivity extends GDActivity {

	private static final int CLICKTIME = 200;// 按下到弹起短于此时间且未移动判定为鼠标
												// 左键点击
	private static final int LONGCLICKTIME = 400;// 模拟长按鼠标左键事件
	private static final int MOVEVALUE = 10;// 移动长度
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int MOVE = 2;
	public static final int MOUSE = 0;// 鼠标模式
	public static final int TOUCH = 1;// 触屏模式
	private static final int MOUSELEFT = 2;// 鼠标左键模式
	/**
	 * Every text, key, mouse and touch message from this screen goes through this one shared
	 * manager instance.
	 */
	private static ICommandManager commandManager = RemoteCommandManager
			.getInstance();
	private EditText contentEditText;
	private SavePreferencesData savePreferencesData;
	private LongPressedThread mLongPressedThread;// 保持长按状态的线程
	/**
	 * Multiplier for finger movement in mouse mode: a 5 px drag at the default of 6 is sent as 30.
	 * It is read again in onResume, so a changed preference applies when the user comes back.
	 */
	private static float mouseSensitivity;
	/**
	 * Worked out again on every touch event, never kept from one gesture to the next.
	 */
	private int state = MOUSE;// 滑动模式，0表示鼠标模式，1表示触屏模式
	private View mouseLayout;
	private Rect mouseLayoutRect;
	private long downTime;
	/**
	 * Sent as the click type with every mouse-mode message. A new press sets it to TOUCH, and the
	 * long-press runnable changes it to MOUSELEFT.
	 */
	private int modeType = TOUCH;// 鼠标点击模式
	/**
	 * x and y hold where the current press landed, for the click and move thresholds. ox and oy
	 * hold the last sent position, so each message carries only the movement since the previous
	 * one.
	 */
	private static float x = 0f;
	private static float y = 0f;
	private static float ox = 0f;
	private static float oy = 0f;
	private int pointerCount;
	/**
	 * One row per pointer, holding action, x, y and pointer id. In mouse mode only row 0 carries
	 * the action and the deltas.
	 */
	private float[][] value;
	private Button sendBtn;
	private Handler mBaseHandler = new Handler();
	/**
	 * Cleared as soon as a second finger appears and set again only on ACTION_UP. A finger left
	 * behind after a multi-touch gesture therefore stays in touch mode.
	 */
	private boolean isFinished = true;
	/**
	 * Set by onRestart. Back and Home then reopen MainActivity before this screen finishes.
	 */
	private boolean isRestartCalled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.input_layout);
		setTitle(R.string.input_help);
		this.initView();
	}

	private void hideSoftInput() {
		View focus = getCurrentFocus();

		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean func = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			hideSoftInput();
			if (isRestartCalled) {
				startActivity(new Intent(getApplicationContext(), MainActivity.class));		
			}
			finish();
			func = true;
			break;
		default:
			func = super.onOptionsItemSelected(item);
			break;
		}

		return func;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean func = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isRestartCalled) {
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
			}
			finish();
			break;
		default:
			func = super.onKeyUp(keyCode, event);
			break;
		}

		return func;
	}
	
	 @Override
	  protected void onStop() {
	    super.onStop();
	    // The stop broadcast is sent only when isAppOnForeground reports false.
	    if (!isAppOnForeground()) {
            sendBroadcast(new Intent("com.renmevex.stop.timer"));
	    }
	  }
	@Override
	protected void onRestart() {
		TL.d(CalberioApplication.TAG3, "[TVInputActivity.onRestart]");
		isRestartCalled = true;
		super.onRestart();
	}

	private void initView() {
		savePreferencesData = SavePreferencesData
				.getSavePreferencesData(getApplicationContext());
		mouseSensitivity = savePreferencesData.getIntegerData(
				"mouse_sensitivity", 6);

		sendBtn = (Button) findViewById(R.id.input_send_btn);

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field sends nothing and does not vibrate.
				if (contentEditText.getText().length() != 0) {
					commandManager.sendKeyPressed(
							RemoteControlKeyType.TYPE_INPUT, contentEditText
									.getText().toString());
					contentEditText.setText("");
					RenmevexService.vibrate(50L);
				}
			}

		});

		// The send listener reads this field only when clicked, which is after this assignment.
		contentEditText = (EditText) findViewById(R.id.input_content_editTxt);
		mouseLayout = findViewById(R.id.input_oper_layout);
		mouseLayoutRect = new Rect();
	}

	@Override
	protected void onResume() {
		TL.d(CalberioApplication.TAG3, "[TVInputActivity.onResume]");
		mouseSensitivity = savePreferencesData.getIntegerData(
				"mouse_sensitivity", 6);
		super.onResume();
        sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// Enter sends any pending text, then key command "89", then closes the screen, even
			// when the field was empty.
			case KeyEvent.KEYCODE_ENTER:
				if (contentEditText.getText().length() != 0) {
					commandManager.sendKeyPressed(
							RemoteControlKeyType.TYPE_INPUT, contentEditText
									.getText().toString());
					contentEditText.setText("");
				}
				commandManager
						.sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "89");
				finish();
				break;
			case KeyEvent.KEYCODE_DEL:
				// Delete on an empty field is forwarded as key command "14". With text present,
				// the deletion stays local to the field.
				if (contentEditText.getText().length() == 0) {
					commandManager.sendKeyPressed(RemoteControlKeyType.TYPE_KEY,
							"14");
				}
				break;
			}
		}
		// Every key event is still passed on, so the edit field receives Enter and Delete as well.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 该线程为用来记录滑动操作中是长按操作
	 * 
	 */
	private class LongPressedThread implements Runnable {
		/**
		 * Runs LONGCLICKTIME ms after a mouse-mode press unless lifting the finger, moving more
		 * than MOVEVALUE, or a second finger cancels it first.
		 */
		public void run() {
			modeType = MOUSELEFT;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mouseLayout.getGlobalVisibleRect(mouseLayoutRect);// 获取鼠标屏幕区域
		// Touches outside the area are swallowed without sending anything, because the method
		// returns true either way.
		if (mouseLayoutRect.contains((int) event.getX(), (int) event.getY())) {
			pointerCount = event.getPointerCount();// 获取屏幕上的触点个数
			int pointerIndex = event.getActionIndex();// 获取触碰的主点Index
			int actionPointerId = event.getPointerId(pointerIndex);// 获取主点Id

			value = new float[pointerCount][4];

			// Any extra finger, or any event before the multi-touch gesture has ended, cancels the
			// pending long press. Each such event also sends a mouse DOWN message.
			if (pointerCount == 1 && isFinished) {
				state = MOUSE;
			} else {
				mBaseHandler.removeCallbacks(mLongPressedThread);
				state = TOUCH;
				isFinished = false;
				commandManager.sendTMouseMessage(TVInputActivity.MOUSE,
						TVInputActivity.DOWN, 0, 0, 0);
			}

			for (int i = 0; i < pointerCount; i++) {// 处理多点触控
				int pointerId = event.getPointerId(i);
				// Only the pointer that caused this action gets its action type; every other
				// pointer is reported as moving.
				if (pointerId == actionPointerId) {
					switch (event.getActionMasked()) {
					// A switch matches its cases regardless of order, so this default catches only
					// actions not listed below.
					default:
						value[i][0] = MOVE;
						break;
					// 处理手指按下事件
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:// 各个点第一次触碰时
						value[i][0] = DOWN;
						if (state == MOUSE) {
							modeType = TOUCH;
							x = event.getX();
							y = event.getY();
							// A new press starts its deltas where it lands, not where the last
							// one ended.
							ox = x;
							oy = y;
							downTime = event.getDownTime();// 记录按下的时间，判定是点击还是长按
							if (mLongPressedThread == null) {
								mLongPressedThread = new LongPressedThread();
							}
							// If this press lasts LONGCLICKTIME without being cancelled, it
							// becomes a held left button.
							mBaseHandler.postDelayed(mLongPressedThread,
									LONGCLICKTIME);
						}
						break;

					// 处理手指弹起事件
					case MotionEvent.ACTION_UP:
						value[i][0] = UP;

						isFinished = true;
						// 只有鼠标模式下才处理
						if (state == MOUSE) {

							mBaseHandler.removeCallbacks(mLongPressedThread);
							// A tap needs three things: no long press, a duration under CLICKTIME,
							// and a drift of at most MOVEVALUE. Example: down at (100,100) and up
							// 150 ms later at (105,108) sends a left click. The same release at
							// 250 ms sends none.
							if (modeType != MOUSELEFT) {// 若没有按下滑动成为长按
								if ((event.getEventTime() - downTime) < CLICKTIME) {// 未超过点击时间
									if (Math.abs(x - event.getX()) <= MOVEVALUE
											&& Math.abs(y - event.getY()) <= MOVEVALUE) {// 未超过识别点击的最小移动
										commandManager
												.sendTMouseMessage(
														TVInputActivity.MOUSELEFT,
														TVInputActivity.DOWN, 0, 0, 0);// 点击按下左键
									}
								} // 点击完成
							} // 滑动完成
						} // 鼠标处理完毕
						break;

					case MotionEvent.ACTION_POINTER_UP:// 各个点弹起时
						value[i][0] = UP;
						break;

					case MotionEvent.ACTION_MOVE:
						value[i][0] = MOVE;
						if (state == MOUSE) {
							// Moving past MOVEVALUE only cancels a long press that has not fired
							// yet. Once modeType is MOUSELEFT, moving keeps the button held, which
							// makes a drag.
							if (Math.abs(x - event.getX()) > MOVEVALUE
									|| Math.abs(y - event.getY()) > MOVEVALUE) {// 判断滑动的距离
								mBaseHandler.removeCallbacks(mLongPressedThread);
							}
						}
						break;
					}
				} else {
					value[i][0] = MOVE;
				}

				if (state == TOUCH) {// 处理触屏
					// Scaled to 1920x1080 from the area's own corner. Example: x=270 in a 540 px
					// wide area gives 960.
					value[i][1] = ((event.getX(i) - mouseLayoutRect.left) / mouseLayoutRect.width())
							* 1920;// 处理触点x坐标
					value[i][2] = ((event.getY(i) - mouseLayoutRect.top) / mouseLayoutRect.height())
							* 1080;// 处理触点y坐标
					value[i][3] = pointerId;// 处理触点Id
				} else {
					// Relative move scaled by sensitivity. Example: with ox=100, a finger at 104
					// and sensitivity 6, dx is 24. Only row 0 is written, because mouse mode has a
					// single pointer.
					value[0][1] = -(ox - event.getX()) * mouseSensitivity;// 处理滑动
																			// x
					value[0][2] = -(oy - event.getY()) * mouseSensitivity;// 处理滑动
																			// y
				}
			}

			if (state == TOUCH) {
				commandManager.sendTouchMessage(value);
			} else {
				// Mouse mode sends one message per event, carrying the click type, the action and
				// the two deltas from row 0.
				commandManager.sendTMouseMessage(1,
						modeType, value[0][0], value[0][1], value[0][2]);
			}

			// Updated after sending, so the next move is measured from this event.
			if (state == MOUSE) {
				ox = event.getX();
				oy = event.getY();
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
