/*
 * Presents a remote-control screen that turns button taps into key-press commands sent through a
 * shared command manager. A change button toggles between a direction pad and a touch area that
 * passes mouse-mode touch events to a helper. onCreate reads two intent flags, registers a
 * receiver for the cancel action, wires up the views and shows a one-time guide overlay. onResume
 * and onDestroy keep the application-wide open flag and remoteControls list in step with this
 * screen. A share button opens a share board limited to two platforms, and a successful share
 * reports a task to the level manager and updates the user's level.
 */
package com.calberio.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renmevex.client.R;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TouchEventHelper;
import com.calberio.client.CalberioApplication;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.server.RenmevexService;
import com.calberio.client.utils.RemoteControlKeyType;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.DirectionPadView;
import com.calberio.client.view.NumberKeyboardDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import greendroid.app.GDActivity;

public class RemoteControlActivity extends GDActivity {
	/**
	 * Broadcast action that closes this screen through onBackPressed, but only when it was opened
	 * with startedByTvSynthesisPay; at any other time the broadcast is ignored.
	 */
	public static final String ACTION_CANCEL_ACTIVITY = "com.renmevex.client.remote.activity.cancel";
	private ICommandManager commandManager = RemoteCommandManager
			.getInstance();
	/**
	 * True while the touch area acts as a mouse pad; the change button flips it and the touch
	 * listener reads it, so touches are dropped while it is false.
	 */
	private boolean isMousePanel = false;
	private DirectionPadView mDirectionPadView;
	private Button mChangeBtn;
	private Button mNumberBtn;
	private NumberKeyboardDialog mNumberKeyboardDialog;
	private View mMousePanel;
	private ImageView mMouseIndicatorV;
	private TouchEventHelper mTouchEventHelper = new TouchEventHelper();
	/**
	 * Read from the isAutoConfig extra; when true, initView disables the home button.
	 */
	private boolean isAutoConfig;
	private RemoteActivityBroadcastReceiver receiver;
	/** 是否由TV数字支付 开启遥控界面 */
	private boolean startedByTvSynthesisPay = false;

	private UMImage image;
	/**
	 * Link that the shared web card points to, used only by shareContent(SHARE_MEDIA).
	 */
	private String tragetUrl = "http://app.share.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.remote_control);

		image = new UMImage(getApplicationContext(),
				R.drawable.user_icon_default);

		Log.d("xgp", "REMOTECONTROLACTIVITY");
		// Both extras default to false when absent; startedByTvSynthesisPay must be read before
		// initView, which uses it to decide whether home gets a click listener.
		isAutoConfig = getIntent().getBooleanExtra("isAutoConfig", false);
		registerBroadcastReceiver();
		startedByTvSynthesisPay = getIntent().getBooleanExtra(
				"startedByTvSynthesisPay", false);
		initView();
		showGuideView();
	}

	private void registerBroadcastReceiver() {
		// The null check keeps a repeated call from registering a second receiver.
		if (receiver == null) {
			receiver = new RemoteActivityBroadcastReceiver();
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(ACTION_CANCEL_ACTIVITY);
			registerReceiver(receiver, intentfilter);
		}
	}

	private void unregisterBroadcastReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CalberioApplication.remoteControlIsOpen = true;

		// Adds this screen only when the list is empty, so at most one entry is put there from
		// here; onDestroy removes it again.
		if (CalberioApplication.remoteControls.size() < 1) {
			CalberioApplication.remoteControls.add(RemoteControlActivity.this);
		}
		// Starts the timer on every resume; onStop sends the matching stop action only when the
		// app is no longer in front.
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	private void showGuideView() {
		// Defaults to true, so the guide appears until its cancel button stores false under the
		// same key.
		boolean isFristTime = SavePreferencesData.getSavePreferencesData(this)
				.getBooleanData("remote_control_first", true);

		if (isFristTime) {
			// 制作引导页
			final RelativeLayout guide = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.guide_remote_control, null);
			guide.findViewById(R.id.btn_cancle).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							guide.setVisibility(View.GONE);
							SavePreferencesData.getSavePreferencesData(
									RemoteControlActivity.this).putBooleanData(
									"remote_control_first", false);
							setResult(2);
						}
					});

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = 0;
			// The guide fills the parent and is added over the layout, covering the whole remote
			// until it is dismissed.
			addContentView(guide, params);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the timer only when isAppOnForeground returns false, so moving to another screen
		// of the app leaves it running.
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	private void initView() {
		isMousePanel = false;
		mDirectionPadView = (DirectionPadView) findViewById(R.id.directionPad);
		mChangeBtn = (Button) findViewById(R.id.change);
		mNumberBtn = (Button) findViewById(R.id.number_keyBoard);
		mMousePanel = findViewById(R.id.mouse_panel);
		mMouseIndicatorV = (ImageView) findViewById(R.id.mouse_indicator);
		mMouseIndicatorV.setVisibility(View.INVISIBLE);

		mTouchEventHelper.setDisableMultiPointer(false);

		mMousePanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true even outside mouse mode consumes every touch, so gestures never
				// reach views beneath the panel.
				if (isMousePanel) {
					mTouchEventHelper.handleTMouseModeTouchEvent(view, event,
							false);
				}

				return true;
			}
		});

		// When opened from the TV payment flow, home is greyed and gets no click listener; the
		// enabled state below is still set from isAutoConfig.
		if (startedByTvSynthesisPay) {
			findViewById(R.id.home).setBackgroundResource(
					R.drawable.btn_home_gray);
		} else {
			findViewById(R.id.home).setOnClickListener(mBtnOnClickListener);
		}
		if (isAutoConfig) {
			findViewById(R.id.home).setEnabled(false);
		} else {
			findViewById(R.id.home).setEnabled(true);
		}
		findViewById(R.id.menu).setOnClickListener(mBtnOnClickListener);
		findViewById(R.id.volume_up).setOnClickListener(mBtnOnClickListener);
		findViewById(R.id.volume_down).setOnClickListener(mBtnOnClickListener);
		mChangeBtn.setOnClickListener(mBtnOnClickListener);
		mNumberBtn.setOnClickListener(mBtnOnClickListener);
		findViewById(R.id.back).setOnClickListener(mBtnOnClickListener);
		findViewById(R.id.close_pager).setOnClickListener(mBtnOnClickListener);
		findViewById(R.id.share).setOnClickListener(mBtnOnClickListener);
	}

	private OnClickListener mBtnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every button except close gives vibration and sound feedback before its action runs.
			if (v.getId() != R.id.close_pager) {
				RenmevexService.vibrate(200L);
				RenmevexService.playSound();
			}
			switch (v.getId()) {
			case R.id.share: {
				shareContent();
			}
				break;
			case R.id.close_pager: {
				finish();
			}
				break;
			case R.id.number_keyBoard: {
				showNumberKeyboardDialog();
			}
				break;
			case R.id.home:
				// Key presses go out only when the command manager has an IP address; with none,
				// the tap gives feedback and nothing else.
				if (commandManager.getIpAddress() != null) {
					commandManager.sendKeyPressed(
							RemoteControlKeyType.TYPE_KEY, "102");
				}
				break;
			case R.id.back:
				if (commandManager.getIpAddress() != null) {
					commandManager.sendKeyPressed(
							RemoteControlKeyType.TYPE_KEY, "158");
				}
				break;
			case R.id.menu:
				if (commandManager.getIpAddress() != null) {
					commandManager.sendKeyPressed(
							RemoteControlKeyType.TYPE_KEY, "139");
				}
				break;
			case R.id.volume_up:
				if (commandManager.getIpAddress() != null) {
					commandManager.sendKeyPressed(
							RemoteControlKeyType.TYPE_KEY, "115");
				}
				break;
			case R.id.volume_down:
				if (commandManager.getIpAddress() != null) {
					commandManager.sendKeyPressed(
							RemoteControlKeyType.TYPE_KEY, "114");
				}
				break;
			case R.id.change:
				// Leaving mouse mode shows the pad and hides the indicator, entering it does the
				// reverse; the flag is flipped only after the views are updated.
				if (isMousePanel) {
					mDirectionPadView.setVisibility(View.VISIBLE);
					mChangeBtn.setBackgroundResource(R.drawable.btn_mouse_bg);
					mMouseIndicatorV.setVisibility(View.INVISIBLE);
				} else {
					mDirectionPadView.setVisibility(View.INVISIBLE);
					mMouseIndicatorV.setVisibility(View.VISIBLE);
					mChangeBtn
							.setBackgroundResource(R.drawable.btn_remote_control_bg);
				}
				isMousePanel = !isMousePanel;
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Platforms offered on the share board opened by shareContent().
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE };

	/**
	 * 设置分享面板上item的响应事件
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// The toast appears as soon as a platform is chosen, before the share result reaches
			// umShareListener.
			shareContent(share_media);
			Toast.makeText(getApplicationContext(), R.string.goto_share,
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Opens the board only; picking an item reaches shareContent(SHARE_MEDIA) through
	 * shareBoardlistener.
	 */
	private void shareContent() {
		new ShareAction(RemoteControlActivity.this).setDisplayList(displaylist)
				.setShareboardclickCallback(shareBoardlistener).open();
	}

	private void shareContent(SHARE_MEDIA share_media) {
		// Builds a web card with title and thumbnail, adds the intro text, and sends it to the
		// chosen platform with results going to umShareListener.
		UMWeb web = new UMWeb(tragetUrl);
		web.setTitle(getString(R.string.share_title));// 标题
		web.setThumb(image); // 缩略图
		new ShareAction(RemoteControlActivity.this)
				.setPlatform(share_media)
				.setCallback(umShareListener)
				.withText(getString(R.string.app_introduce)).withMedia(web)
				.share();
	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Only a successful share reports the task to the server; errors and cancels just show
			// a toast.
			Toast.makeText(RemoteControlActivity.this, R.string.share_success,
					Toast.LENGTH_SHORT).show();
			// 分享成功后上报服务器
			reportShearTask();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(RemoteControlActivity.this, R.string.share_failed,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(RemoteControlActivity.this, R.string.share_cancel,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};

	protected void reportShearTask() {
		LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), 
				5, 2, new LevelManager.ReportTaskListener(){

					@Override
					public void onReportResult(int status, TaskInfoEntity entity, int level) {
						// On status 1 the toast appends the experience from the returned entity
						// and the returned level is stored on the user; other statuses are
						// ignored.
						if (status == 1) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.experience_add)
											+ entity.getExperience(),
									Toast.LENGTH_SHORT).show();
							UserHelper.getInstance().setLevel(level);
						}
					}

			
		});
	}

	@Override
	protected void onDestroy() {
		unregisterBroadcastReceiver();
		// The open flag is cleared on every destroy, and the instance added in onResume is removed
		// from the shared list.
		CalberioApplication.remoteControlIsOpen = false;
		if (CalberioApplication.remoteControls.size() > 0) {
			CalberioApplication.remoteControls.remove(RemoteControlActivity.this);
		}
		super.onDestroy();
	}

	private void showNumberKeyboardDialog() {
		// Created on the first tap and reused afterwards; with setCancelable(false) the back key
		// does not dismiss it.
		if (mNumberKeyboardDialog == null) {
			mNumberKeyboardDialog = new NumberKeyboardDialog(this,
					commandManager);
			mNumberKeyboardDialog.setCancelable(false);
			mNumberKeyboardDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_APPLICATION);
		}

		mNumberKeyboardDialog.show();
	}

	private class RemoteActivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both conditions must hold, so the same broadcast has no effect on a screen opened
			// normally.
			if (startedByTvSynthesisPay
					&& action.equals(ACTION_CANCEL_ACTIVITY)) {
				onBackPressed();
			}
		}
	}
}
