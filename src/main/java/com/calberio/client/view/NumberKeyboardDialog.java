/*
 * Shows a numeric keypad dialog that sends key codes to a remote device through the given command
 * manager. onCreate inflates the layout, wires the twelve buttons to onClick, then sizes the
 * window from the screen size that readScreenSize reads. Each key press vibrates and sends a fixed
 * code string, but only while the command manager reports an address. The back button just closes
 * the dialog.
 */
package com.calberio.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.renmevex.client.R;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.client.utils.RemoteControlKeyType;
import com.calberio.client.utils.VibrateHelp;

public class NumberKeyboardDialog extends AlertDialog implements android.view.View.OnClickListener {
	private ICommandManager commandManager;
	private Context context;
	private Button btn_0,btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8,btn_9;
	private ImageButton btn_back,btn_delete;
	private int currentWidth;// 屏幕宽度
	private int currentHeight;// 屏幕高度
	public NumberKeyboardDialog(Context context,ICommandManager commandManager) {
		super(context);
		this.context = context;
		this.commandManager = commandManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_keyboard);
		initView();
		// Must run before the layout params below, because they are computed from currentWidth and
		// currentHeight.
		readScreenSize();
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		// On a 1080 by 1920 screen this gives a window 900 wide and 1280 high.
		lp.width = (int) (currentWidth / 1.2f);
		lp.height = (int) (currentHeight/ 1.5f);
		mWindow.setAttributes(lp);
	}
	/**
	 * Called from onCreate after setContentView. Before that, findViewById returns null and the
	 * setOnClickListener calls would throw NullPointerException.
	 */
	public void initView(){
		btn_0 = (Button) findViewById(R.id.btn_number_0);
		btn_1 = (Button) findViewById(R.id.btn_number_1);
		btn_2 = (Button) findViewById(R.id.btn_number_2);
		btn_3 = (Button) findViewById(R.id.btn_number_3);
		btn_4 = (Button) findViewById(R.id.btn_number_4);
		btn_5 = (Button) findViewById(R.id.btn_number_5);
		btn_6 = (Button) findViewById(R.id.btn_number_6);
		btn_7 = (Button) findViewById(R.id.btn_number_7);
		btn_8 = (Button) findViewById(R.id.btn_number_8);
		btn_9 = (Button) findViewById(R.id.btn_number_9);
		btn_back = (ImageButton) findViewById(R.id.btn_number_back);
		btn_delete = (ImageButton) findViewById(R.id.btn_number_delete);
		btn_0.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		btn_6.setOnClickListener(this);
		btn_7.setOnClickListener(this);
		btn_8.setOnClickListener(this);
		btn_9.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Every button press arrives here and is dispatched by view id. Ids not listed fall
		// through to default and do nothing.
		switch (v.getId()){
		case R.id.btn_number_0:
			// A null address ignores the press entirely, with no vibration and nothing sent.
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				// The codes do not equal the digit: 1 through 9 send the digit plus one, 0 sends
				// 11 and delete sends 14.
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "11");
			}
			break;
		case R.id.btn_number_1:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "2");
			}
			break;
		case R.id.btn_number_2:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "3");
			}
			break;
		case R.id.btn_number_3:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "4");
			}
			break;
		case R.id.btn_number_4:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "5");
			}
			break;
		case R.id.btn_number_5:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "6");
			}
			break;
		case R.id.btn_number_6:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "7");
			}
			break;
		case R.id.btn_number_7:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "8");
			}
			break;
		case R.id.btn_number_8:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "9");
			}
			break;
		case R.id.btn_number_9:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "10");
			}
			break;
		case R.id.btn_number_delete:
			if (commandManager.getIpAddress() != null) {
				VibrateHelp.vSimple(context, 200);
				commandManager.sendKeyPressed(
						RemoteControlKeyType.TYPE_KEY, "14");
			}
			break;
		case R.id.btn_number_back:
			// Back needs no address, so it always vibrates and closes.
			VibrateHelp.vSimple(context, 200);
			this.dismiss();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Reads the display size by parsing the text of Point.toString, which has the form Point(x,
	 * y). Splitting "Point(1080, 1920)" on the comma gives "Point(1080" and " 1920)". Dropping the
	 * leading space and the closing parenthesis of the second part yields 1920.
	 */
	public void readScreenSize(){
		//get Window size
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Point point = new Point();
	    wm.getDefaultDisplay().getSize(point);
	    String str = point.toString();
		String width = str.split(",")[0];
		String height = str.split(",")[1];
		// Index 6 skips the six characters of the Point( prefix, leaving 1080.
		currentWidth = Integer.parseInt(width.substring(6, width.length()));
		currentHeight  = Integer.parseInt(height.substring(1, height.length() - 1));
	}
}
