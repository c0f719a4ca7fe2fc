/*
 * Settings screen that loads four on/off switches and two sensitivity seek bars from
 * SavePreferencesData and writes each change back as soon as it happens. It also opens an about
 * page and runs an update check. CalberioApplication.IS_GOOGLE_VERSION chooses between two checks:
 * selfUpdate, or a scrape of the Play Store page compared with the installed versionName. Every
 * route reports to updateHandler on the UI thread by message code, and the handler shows at most
 * one result until selfUpdate resets its flag. The lifecycle hooks send timer broadcasts and
 * MobclickAgent page statistics.
 */
package com.calberio.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.calberio.client.CalberioApplication;
import com.calberio.client.entity.RenmeVexUpdateEntity;
import com.calberio.client.server.ApkUpdateBusiness;
import com.calberio.client.server.GameGiftManager;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.Utils;
import com.calberio.client.view.SwitchButton;
import com.calberio.client.view.UpdateAlertDialog;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;

public class SettingActivity extends GDActivity {

	/**
	 * Preference keys: switches are stored as 1 for on and 0 for off, and sensitivities as seek
	 * bar progress from 0 to 9.
	 */
	public static final String KEY_SOUND_SWITCH = "key_sound_switch";
	public static final String KEY_SHAKE_SWITCH = "key_shake_switch";
	public static final String KEY_GSENSOR_SWITCH = "key_gsensor_switch";
	public static final String KEY_ENABLE_SWITCH = "key_enable_switch";
	public static final String KEY_MOUSE_SENSITIVITY = "mouse_sensitivity";
	public static final String KEY_GSENSOR_SENSITIVITY = "gsensor_sensitivity";
	
	private static boolean isQuiting = false;
	/**
	 * Both accessors are static synchronized, so threads read and write the flag under the class
	 * lock.
	 */
	public static synchronized boolean isQuiting() {
		return isQuiting;
	}

	public static synchronized void setQuiting(boolean isQuiting) {
		SettingActivity.isQuiting = isQuiting;
	}
	private View aboutView , updateView;
    private SavePreferencesData savePreferencesData;
    private SeekBar mouseSeekBar,gsensorSeekBar;
    private TextView mTvVersion;
	private SwitchButton shakeSwitchImageButton,soundWitchImageButton,gsensorSwitchImageButton,enableSwitchImageButton;

	private View.OnClickListener mBtnClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.setting_update_view:
				// The flag chooses the check: the app's own update service through selfUpdate, or
				// the store page through checkUpdateAppByGoogle.
				if (!CalberioApplication.IS_GOOGLE_VERSION) {
					selfUpdate();
				}else{
					checkUpdateAppByGoogle();
				}

				break;
			case R.id.setting_about_view:
				startActivity(new Intent(getApplicationContext(), AboutActivity.class));
				break;
			default:
				break;
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is saved only when the drag ends, because onProgressChanged does nothing.
			// This also means the setProgress calls in initView write nothing back. The toast then
			// shows the saved number.
			if(seekBar.getId() == R.id.seekBar1){
				savePreferencesData.putIntegerData(KEY_MOUSE_SENSITIVITY, seekBar.getProgress());
			}else if(seekBar.getId() == R.id.seekBar2){
				savePreferencesData.putIntegerData(KEY_GSENSOR_SENSITIVITY, seekBar.getProgress());
			}
			Toast.makeText(SettingActivity.this, seekBar.getProgress()+"", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {			
			
		}
	};

	// Set once the first of selfUpdate's two checks has reported, so the user sees one result.
	private boolean updateResultShown;
	/**
	 * Message codes: 0 means an update is available and obj is a RenmeVexUpdateEntity, 1 means the
	 * app is already the latest, and 2 means the check failed. The handler is created on the UI
	 * thread, so worker threads can report results through it.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (updateResultShown) {
				return;
			}
			updateResultShown = true;
			switch (msg.what) {
			case 0:
				RenmeVexUpdateEntity renmeVexUpdateEntity = (RenmeVexUpdateEntity) msg.obj;
				// An application context has no activity window token, so the dialog's window type
				// is set to TYPE_SYSTEM_ALERT before show; being non-cancelable, the back key does
				// not dismiss it.
				UpdateAlertDialog  apkUpdateDialog = new UpdateAlertDialog(getApplicationContext());
				apkUpdateDialog.setCancelable(false);
				apkUpdateDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				apkUpdateDialog.show();
				// The entity is handed over after show, so the dialog's content is filled in once
				// it is already on screen.
				apkUpdateDialog.setRenmeVexUpdateEntity(renmeVexUpdateEntity);
				break;
			case 1:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.current_is_the_latest_version),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.hint_fail_to_check_version),
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private void showText(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GDActivity places the layout under its action bar through setActionBarContentView rather
		// than setContentView.
		setActionBarContentView(R.layout.setting_layout);
		setTitle(R.string.setting);
		// init must run before initView, because initView reads savePreferencesData for every
		// switch and seek bar.
		init();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName()); // 统计页面
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground())
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
	}

	private void init(){
    savePreferencesData = SavePreferencesData.getSavePreferencesData(getApplicationContext());
	}
	private void initView() {
		// set global Background
		BitmapDrawable bgSplit = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_commom_calberio);
		// Repeating tile mode in both directions fills the whole content area with the bitmap
		// instead of stretching it.
		bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		findViewById(android.R.id.content).setBackgroundDrawable(bgSplit);
		
		shakeSwitchImageButton = (SwitchButton)findViewById(R.id.imageButton_shake_switch);
		// Shake, sound and gsensor default to on (1) when nothing is saved yet, while the enable
		// switch at 412 defaults to off (0).
		if(savePreferencesData.getIntegerData(KEY_SHAKE_SWITCH, 1) == 1){
			shakeSwitchImageButton.setCheck(true);
		}else{
			shakeSwitchImageButton.setCheck(false);
		}
		shakeSwitchImageButton.SetOnChangedListener(new SwitchButton.onChangeListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					savePreferencesData.putIntegerData(KEY_SHAKE_SWITCH, 1);
				}else{
					savePreferencesData.putIntegerData(KEY_SHAKE_SWITCH, 0);
				}				
			}
		});
		
		soundWitchImageButton = (SwitchButton)findViewById(R.id.imageButton_sound_switch);
		if(savePreferencesData.getIntegerData(KEY_SOUND_SWITCH, 1) == 1){
			soundWitchImageButton.setCheck(true);
		}else{
			soundWitchImageButton.setCheck(false);
		}
		soundWitchImageButton.SetOnChangedListener(new SwitchButton.onChangeListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					savePreferencesData.putIntegerData(KEY_SOUND_SWITCH, 1);
				}else{
					savePreferencesData.putIntegerData(KEY_SOUND_SWITCH, 0);
				}		
			}
		});
		
		gsensorSwitchImageButton = (SwitchButton)findViewById(R.id.imageButton_gsensor_switch);
		if(savePreferencesData.getIntegerData(KEY_GSENSOR_SWITCH, 1) == 1){
			gsensorSwitchImageButton.setCheck(true);
		}else{
			gsensorSwitchImageButton.setCheck(false);
		}
		gsensorSwitchImageButton.SetOnChangedListener(new SwitchButton.onChangeListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					savePreferencesData.putIntegerData(KEY_GSENSOR_SWITCH, 1);
				}else{
					savePreferencesData.putIntegerData(KEY_GSENSOR_SWITCH, 0);
				}		
			}
		});
		
		enableSwitchImageButton = (SwitchButton)findViewById(R.id.imageButton_enable_switch);
		if(savePreferencesData.getIntegerData(KEY_ENABLE_SWITCH, 0) == 1){
			enableSwitchImageButton.setCheck(true);
			// DeviceManager.isConnected is called the same way in both branches, and again after
			// each toggle of this switch.
			DeviceManager.isConnected();
		}else{
			enableSwitchImageButton.setCheck(false);
			DeviceManager.isConnected();
		}
		enableSwitchImageButton.SetOnChangedListener(new SwitchButton.onChangeListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					savePreferencesData.putIntegerData(KEY_ENABLE_SWITCH, 1);
				}else{
					savePreferencesData.putIntegerData(KEY_ENABLE_SWITCH, 0);
				}
				DeviceManager.isConnected();
			}
		});
		
		mouseSeekBar = (SeekBar)findViewById(R.id.seekBar1);
        // A maximum of 9 gives ten steps, 0 to 9; the stored defaults are 4 for the mouse and 6
        // for the gsensor.
        mouseSeekBar.setMax(9);
        mouseSeekBar.setProgress(savePreferencesData.getIntegerData(KEY_MOUSE_SENSITIVITY, 4));
        mouseSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        
        gsensorSeekBar = (SeekBar)findViewById(R.id.seekBar2);
        gsensorSeekBar.setMax(9);
        gsensorSeekBar.setProgress(savePreferencesData.getIntegerData(KEY_GSENSOR_SENSITIVITY, 6));
        gsensorSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);   

		aboutView = findViewById(R.id.setting_about_view);
		aboutView.setOnClickListener(mBtnClickedListener);
		updateView = findViewById(R.id.setting_update_view);
		updateView.setOnClickListener(mBtnClickedListener);
		// 设置当前版本号
		mTvVersion = (TextView) findViewById(R.id.current_version);
		try {

			// If the package is not found, the text view keeps whatever text the layout gave it.
			mTvVersion.setText("V" + Utils.getVersionCode(this));
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
	}


	/**
	 * Two checks start here: the GameGiftManager request and a thread calling
	 * ApkUpdateBusiness.checkUpdate. Each one reports through updateHandler, which shows only the
	 * first result.
	 */
	private void selfUpdate() {
		// Cleared so the first result of this run is shown, even if an earlier run already showed
		// one.
		updateResultShown = false;
		GameGiftManager.getInstance().requestPackageUpdate(
				CalberioApplication.APK_UPDATE_MYSELF_URL,
				getPackageName(),
				"android",
				new GameGiftManager.PackageUpdateListener() {

					@Override
					public void onPackageUpdate(int state,
							RenmeVexUpdateEntity entity) {
						// Only state 0 carries an entity that is used; any other state reports
						// code 2.
						if (state == 0) {
							try {
								// Any exception here, including one from a null entity, is caught
								// and reported as code 2.
								if (ApkUpdateBusiness.shouldUpdate(
										getApplicationContext(),
										entity.getApkVersion())) {
									updateHandler.sendMessage(updateHandler
											.obtainMessage(0, entity));
								} else {
									updateHandler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								updateHandler.sendEmptyMessage(2);
							}
						} else {
							updateHandler.sendEmptyMessage(2);
						}
					}
				});

		// checkUpdate runs on its own thread so the UI thread does not wait on it; a null result
		// means no update and reports code 1.
		new Thread() {
			@Override
			public void run() {
				try {
					RenmeVexUpdateEntity renmeVexUpdateEntity = ApkUpdateBusiness
							.checkUpdate(getApplicationContext());
					if (renmeVexUpdateEntity != null) {
						updateHandler.sendMessage(updateHandler.obtainMessage(0,
								renmeVexUpdateEntity));
					} else {
						updateHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					updateHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns negative, zero or positive. Each dot-separated part is cut at its first non-digit,
	 * and an empty or missing part counts as zero. BigInteger keeps long parts from overflowing.
	 * For example, "2.1" against "2.0.9" gives 2=2, then 1>0, so positive. "1.0" against "1" gives
	 * zero, and "1.2-beta" compares as 1.2.
	 */
	private static int compareVersionNames(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
			BigInteger m = p.length() == 0 ? BigInteger.ZERO : new BigInteger(p);
			BigInteger n = q.length() == 0 ? BigInteger.ZERO : new BigInteger(q);
			int c = m.compareTo(n);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	/**
	 * The result is true only when the scraped version compares greater than the installed
	 * versionName, part by part as numbers. For example, "2.1" against "2.0" gives true, and equal
	 * strings give false. A network error also gives false, and then nothing is shown.
	 */
	class CheckVersionAsyncTask extends AsyncTask<String, Void, Boolean>{

		String storeVersion;
		String installedVersion;
		Context context;
		/**
		 * storeVersion is set in doInBackground and read in onPostExecute, so it also carries the
		 * scraped version into the dialog text.
		 */
		public CheckVersionAsyncTask(Context context,String version) {
			this.context = context;
			this.installedVersion = version;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			// The store page URL comes in as the first execute argument.
			HttpPost post = new HttpPost(url);  
			boolean exist = false;
			AndroidHttpClient client = null;
			BufferedReader reader = null;
			client = AndroidHttpClient.newInstance("android");
	        try{
	        	HttpResponse reponse = client.execute(post);
				reader = new BufferedReader(new InputStreamReader(reponse.getEntity().getContent()));
				String line;
				String text = "";
				// store page markup carries the published version as "softwareVersion"
				Pattern p = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");
				while((line = reader.readLine()) != null){
					Matcher matcher = p.matcher(line);
					// Each matching line overwrites storeVersion, so the last match in the page is
					// the one compared.
					if(matcher.find()){
						storeVersion = matcher.group(1);
					}
					text += line;
				}
				
				// With no match, storeVersion stays null and the result is false.
				if(storeVersion != null && compareVersionNames(storeVersion, installedVersion) > 0){
					exist = true;
				}
	         }catch(ClientProtocolException e){
	        	 e.printStackTrace();
	         }catch (IOException e) {
				   e.printStackTrace();
			 }finally{
					// The reader and client are closed in finally, so they are released on both
					// success and error paths.
					try {
						if(reader != null){
							reader.close();
						}
						if(client != null){
							client.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		        return exist;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// The entity built here carries only a description of the form latest-version
				// label, a colon and the store version; its other fields are left unset.
				RenmeVexUpdateEntity entity = new RenmeVexUpdateEntity();
				entity.setApkDesc(getResources().getString(R.string.latest_version)+":"+storeVersion);
				updateHandler.sendMessage(updateHandler.obtainMessage(0, entity));
			}
		}
		
	}
	private void checkUpdateAppByGoogle(){
		try {
			String applicationName = getPackageName();
			// The details page URL is built from this app's package name, so the check reads the
			// listing for the installed app.
			String url = "https://play.google.com/store/apps/details?id="+applicationName;
			PackageInfo info = getPackageManager().getPackageInfo(applicationName, 0);

			
	        // If the package lookup throws, no task is started and the user sees nothing.
	        new CheckVersionAsyncTask(this,info.versionName).execute(url);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
