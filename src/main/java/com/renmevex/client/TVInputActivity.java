/*
 * Turns touches inside an operation panel, and keys typed into a text field, into messages sent
 * through the shared inputSender. With one finger the panel acts as a mouse: each event sends the
 * movement since the previous event, scaled by a sensitivity setting. A short, still press also
 * sends a separate tap, and a 400 ms hold sets clickState to 2 for later events. Once more than
 * one pointer is down, each event instead sends every pointer mapped into a 1920 by 1080 space,
 * until the last finger lifts. Enter sends the typed text and closes the screen.
 */
package com.renmevex.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.data.Analytics;
import com.calberio.sdk.input.CalibrationFactory;
import com.calberio.sdk.input.JoystickCalibration;
import com.calberio.sdk.input.message.MessageType;

public class TVInputActivity extends BaseActivity {
	/**
	 * Static, so every instance of this activity sends through the one object obtained from
	 * CalibrationFactory.
	 */
	static JoystickCalibration inputSender = CalibrationFactory.getInstance();
	private int pointerCount;
	/**
	 * Rebuilt on each touch event with one row per pointer. Each row holds a state (1 down, 0 up,
	 * 2 other) and then x and y, which are absolute positions in touch mode and deltas in row 0 in
	 * mouse mode. In touch mode the row ends with the pointer id.
	 */
	private float[][] touchData;
	// 0:鼠标模式 1:多点触控模式
	private int touchMode = 0;

	private int clickState = 1;// 1:单击 2:长按

	private Handler handler = new Handler();
	private LongPressRunnable longPressTask;
	/**
	 * Becomes false as soon as a gesture uses more than one pointer, and true again only on
	 * ACTION_UP. A gesture that has used two fingers therefore stays in touch mode even after
	 * dropping back to one.
	 */
	private boolean touchReleased = true;
	/**
	 * Multiplier for mouse deltas, read from settings with default 6 in initViews and again in
	 * onResume, so a change made elsewhere applies on return.
	 */
	private static float mouseSensitivity;
	/**
	 * Position of the previous mouse-mode event; it is reset to the down point on each down, so
	 * the first delta of a gesture is zero.
	 */
	private static float lastX = 0.0F;
	private static float lastY = 0.0F;
	/**
	 * Down point and down time, used together to tell a tap from a drag or a hold.
	 */
	private static float downX = 0.0F;
	private static float downY = 0.0F;
	private long downTime;
	private PhoneHelper settings;
	private View operationLayout;
	private Rect operationRect;
	private Button sendButton;
	EditText inputEditText;
	/**
	 * Set by onRestart; when true, leaving by back or home starts MainActivity before finishing.
	 */
	private boolean restarted = false;

	private void setActionBarTitle(int string) {
		TextView title = new TextView(getApplicationContext());
		title.setText(string);
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		this.getSupportActionBar().setCustomView(title, params);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * Needs the focused view's window token, so it does nothing when no view has focus.
	 */
	private void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void initViews() {
		this.setActionBarTitle(R.string.input_help);

		settings = PhoneHelper.getInstance(this.getApplicationContext());
		mouseSensitivity = settings.getInt("mouse_sensitivity", 6);

		sendButton = (Button) findViewById(R.id.input_send_btn);
		sendButton.setOnClickListener(new SendButtonClickListener(this));

		inputEditText = (EditText) findViewById(R.id.input_content_editTxt);
		operationLayout = findViewById(R.id.input_oper_layout);
		operationRect = new Rect();
	}

	/**
	 * Acts only on key-down. Enter first sends any typed text as a TEXT message and clears the
	 * field, then sends KEY "89" and finishes, even when the field was empty. Delete sends KEY
	 * "14" only when the field is already empty, so deleting local text sends nothing. The event
	 * still goes to super, which lets the EditText apply it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
				if (inputEditText.getText().length() != 0) {
					inputSender.sendMessage(MessageType.TEXT, inputEditText.getText().toString());
					inputEditText.setText("");
				}

				inputSender.sendMessage(MessageType.KEY, "89");
				finish();
				break;
			case KeyEvent.KEYCODE_DEL:
				if (inputEditText.getText().length() == 0) inputSender.sendMessage(MessageType.KEY, "14");
				break;
			}
			break;
		default:
			break;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (restarted) {
				// 启动一个新的activity
				final Intent mainIntent = new Intent(this.getApplicationContext(), MainActivity.class);
				startActivity(mainIntent);
			}
			finish();
			flag = true;
		} else flag = super.onKeyUp(keyCode, event);
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			hideKeyboard();
			if (restarted) {
				// 启动一个新的activity
				final Intent mainIntent = new Intent(this.getApplicationContext(), MainActivity.class);
				startActivity(mainIntent);
			}
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	protected void onPause() {
		Analytics.onPagePause(TVInputActivity.class.getSimpleName());
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.debug("large", "[TVInputActivity.onRestart]");
		restarted = true;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger.debug("large", "[TVInputActivity.onResume]");
		mouseSensitivity = settings.getInt("mouse_sensitivity", 6);
		Analytics.onPageResume(TVInputActivity.class.getSimpleName());
		super.onResume();
	}

	@Override
	protected void onStop() {
		Logger.debug("large", "[TVInputActivity.onStop]");
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The panel's on-screen bounds are re-read on every event; touches outside them are still
		// consumed but send nothing.
		operationLayout.getGlobalVisibleRect(operationRect);
		if (operationRect.contains((int) event.getX(), (int) event.getY())) {
			pointerCount = event.getPointerCount();
			int touchId = event.getPointerId(event.getActionIndex());
			touchData = new float[pointerCount][4];
			// Mouse mode needs exactly one pointer and a released previous gesture. Otherwise the
			// pending long press is cancelled, the mode switches to touch, and a mouse event with
			// arguments 0 and 1 and zero offsets is sent on each such event.
			if (pointerCount == 1 && touchReleased == true) {
				touchMode = 0;
			} else {
				handler.removeCallbacks(longPressTask);
				touchMode = 1;
				touchReleased = false;
				inputSender.sendMouseEvent(0, 1, 0.0F, 0.0F, 0.0F);
			}

			// Only the pointer at the action index gets the real action state; every other pointer
			// is marked 2.
			for (int i = 0; i < pointerCount; i++) {
				int pointerId = event.getPointerId(i);
				if (pointerId == touchId) {
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						touchData[i][0] = 1;
						if (touchMode == 0) {
							clickState = 1;
							// 用于判断单击以及滑动
							downX = event.getX();
							downY = event.getY();
							lastX = downX;
							lastY = downY;
							downTime = event.getDownTime();
							if (longPressTask == null) {
								longPressTask = new LongPressRunnable();
							}
							// If the finger stays down and still for 400 ms, LongPressRunnable
							// sets clickState to 2 for the mouse events that follow.
							handler.postDelayed(longPressTask, 400);
						}
						break;

					case MotionEvent.ACTION_POINTER_UP:
						touchData[i][0] = 0;
						break;

					case MotionEvent.ACTION_MOVE:
						touchData[i][0] = 2;
						// A move of more than 10 pixels from the down point cancels the pending
						// long press.
						if ((touchMode == 0 && Math.abs(downX - event.getX()) > 10.0F) || Math.abs(downY - event.getY()) > 10.0F) {
							handler.removeCallbacks(longPressTask);
						}
						break;

					case MotionEvent.ACTION_UP:
						touchData[i][0] = 0;
						touchReleased = true;
						if (touchMode == 0) {
							handler.removeCallbacks(longPressTask);
							// A tap is sent only for a short, still press. For example, down at
							// (100, 100) and up at (105, 103) after 150 ms sends it. The same
							// release after 250 ms, after a long press, or 11 pixels away sends
							// nothing.
							if (clickState == 2 || (event.getEventTime() - downTime) >= 200 || Math.abs(downX - event.getX()) > 10.0F
									|| Math.abs(downY - event.getY()) > 10.0F) {

							} else {
								inputSender.sendMouseEvent(2, 1, 0.0F, 0.0F, 0.0F);
							}
						}
						break;

					default:
						touchData[i][0] = 2;
						break;
					}
				} else {
					touchData[i][0] = 2;
				}
				if (touchMode == 1) {
					// Scales the position within the panel to 0..1920 by 0..1080: with the panel
					// at left 0 and 960 wide, x = 480 gives 960.
					touchData[i][1] = ((float) 1920 * ((event.getX(i) - operationRect.left) / (float) operationRect.width()));
					touchData[i][2] = ((float) 1080 * ((event.getY(i) - operationRect.top) / (float) operationRect.height()));
					touchData[i][3] = pointerId;
				} else {
					// Relative movement, sign flipped to current minus last. With sensitivity 6,
					// lastX 100 and x 103, dx is 18.
					touchData[0][1] = -((lastX - event.getX()) * mouseSensitivity);
					touchData[0][2] = -((lastY - event.getY()) * mouseSensitivity);
				}
			}
			if (touchMode == 1) inputSender.sendTouchEvents(touchData);
			else inputSender.sendMouseEvent(1, clickState, touchData[0][0], touchData[0][1], touchData[0][2]);
			// Updated only after sending, so the delta above is taken against the previous
			// position.
			if (touchMode == 0) {
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * One instance is created and reused, which lets removeCallbacks cancel the posted task.
	 */
	private class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			clickState = 2;
		}
	}
}
