/*
 * Sets up and handles the one action button on a game entry. updateGameOperateButton picks the
 * button's text, text colour and background from download or install state.
 * handleGameOperateButtonEvent decides what a tap does: it sends requests to the connected device,
 * or downloads, installs and launches the game on the phone. Both accept a GameListEntity or
 * GameInfoEntity and branch the same way: connected with downloadToPhone, connected without it,
 * and not connected. So the label and the tap action line up. Two static dialog fields keep the
 * latest dialogs for their listeners to dismiss, and small helpers size dialogs, measure the
 * visible frame and convert dp.
 */
package com.calberio.client.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameListEntity;
import com.renmevex.client.remote.RemoteControlManager;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.view.RenmevexAlertDialog;

public class ViewHelper {

	/**
	 * Assigned on every showFeatureDialog call and read by D3OpenSelectListener.onClick to dismiss
	 * after either button; a later call overwrites it, so only the newest such dialog is reachable
	 * here.
	 */
	private static RenmevexAlertDialog d3SelectDialog;
	/**
	 * Assigned by showNetworkCheckDialog from showDialog's return value; its anonymous listeners
	 * read this field at click time, not a captured local, so they dismiss whichever dialog was
	 * stored last.
	 */
	private static RenmevexAlertDialog dialog;
	
	/**
	 * Every other member is static, so an instance holds no state.
	 */
	public ViewHelper() {
	}
	
	/**
	 * 游戏下载，启动按钮
	 * @param context
	 * @param operateBtn
	 * @param obj
	 * @param updateTips
	 * @param downloadToPhone
	 */
	public static void updateGameOperateButton(Context context, Button operateBtn, Object obj, boolean updateTips, boolean downloadToPhone) {
		
		// Stays null only when obj is neither entity type, and in that case the method returns
		// before using it.
		String pkgName = null;
		
		// -1 matches none of the connected-state branches; it is replaced by the entity's state
		// before it is read.
		int gameConnectedLocalstatus = -1;
		// 从GameListEntity或GameInfoEntity中取出包名和状态
		if (obj instanceof GameListEntity) {
			// Both entity types expose getPackageName and getState, so the rest of the method
			// works the same for either.
			GameListEntity tempGameListEntity = (GameListEntity)obj;
			pkgName = tempGameListEntity.getPackageName();
			gameConnectedLocalstatus = tempGameListEntity.getState();
		} else if (obj instanceof GameInfoEntity) {
			GameInfoEntity tempGameInfoEntity = (GameInfoEntity)obj;
			pkgName = tempGameInfoEntity.getPackageName();
			gameConnectedLocalstatus = tempGameInfoEntity.getState();
		} else {
			TL.e(CalberioApplication.TAG2, "obj must instanceof GameListEntity or GameInfoEntity");
			return;
		}
		
		// The first and last branches render the phone download state the same way, so a game
		// shows the same phone label whether or not a device is connected.
		if (DeviceManager.isConnected() && downloadToPhone) { // 是否连接远端设备并下载到手机
			
			// This only hides the button; the rest still runs and updates its text, and nothing in
			// this method makes it visible again.
			if (!GameChannelManager.isDisplayPhoneOperateButton()) {
				operateBtn.setVisibility(View.GONE);
			}
			
			// operateGameOffline treats -1 as "no download record", and the positive
			// DownloadManager STATUS constants as the recorded states.
			int appDownloadStatus = DownloadHelper.getInstance().getStatus(pkgName);
			
			// 下载文件已不存在时，移除下载记录
			String url = DownloadHelper.getInstance().getDownloadPath(pkgName);
			TL.d(CalberioApplication.TAG3, "[ViewHelper.updateGameOperateButton] local download appDownloadStatus:" + appDownloadStatus + ", url:" + url);
			// All DownloadManager STATUS values are positive, so "> 0" matches any recorded
			// download; if the recorded file is gone the record is removed and the status forced
			// to -1, e.g. STATUS_SUCCESSFUL with a deleted APK falls through to the installed
			// check.
			if (appDownloadStatus > 0 && StringUtil.isNotEmpty(url) && !FileHelper.fileExist(url)) {
				TL.d(CalberioApplication.TAG3, "[ViewHelper.updateGameOperateButton] local download. remove file which not exist!");
				DownloadHelper.getInstance().removeDownload(pkgName);
				appDownloadStatus = -1;
			}
			
			// Cleared on every call so a drawable or padding set for an earlier state does not
			// remain.
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			operateBtn.setPadding(0, 0, 0, 0);
			/* 先根据下载状态，再根据安装状态 */
			if (appDownloadStatus == DownloadManager.STATUS_SUCCESSFUL && !GameDataManager.getInstance().isGameInstalledLocal(pkgName)) { // 已经下载完成且本地未安装
				// The download-status branches set only text and colour, so the background stays
				// as it was before this call.
				operateBtn.setText(context.getResources().getString(R.string.install));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_PAUSED) { // 继续下载
				operateBtn.setText(context.getResources().getString(R.string.continue_download));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_RUNNING) { // 暂停下载
				operateBtn.setText(context.getResources().getString(R.string.pause));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_PENDING) { // 已经在下载列表中
				operateBtn.setText(context.getResources().getString(R.string.pending));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_FAILED) { // 重新下载
				operateBtn.setText(context.getResources().getString(R.string.restart_download));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else {
				
				// Installation here is checked with PackageHelper, while the STATUS_SUCCESSFUL
				// branch above uses GameDataManager.isGameInstalledLocal.
				if (PackageHelper.isLocalInstalled(pkgName)) {
					
					GameInfoEntity localGameInfo = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyLocalInstalled(pkgName));
					// The cached entry is looked up under getGameKeyLocalInstalled(pkgName); with
					// no entry, or a state other than 5, or updateTips false, the launch label is
					// shown.
					if (localGameInfo != null && 5 == localGameInfo.getState() && updateTips) { //本地已经安装，且游戏需要升级时，默认推荐为更新
						operateBtn.setText(context.getResources().getString(R.string.update_to_phone));
						operateBtn.setBackgroundResource(R.drawable.btn_update_game_bg);
						operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
					} else {
						// 手机下载处理，如果手机上已经安装，则显示启动游戏
						operateBtn.setBackgroundResource(R.drawable.btn_start_up_bg);
						operateBtn.setText(R.string.launch_on_phone);
						operateBtn.setTextColor(context.getResources().getColor(android.R.color.white));
					}
					
				} else {
					operateBtn.setText(context.getResources().getString(R.string.download_to_phone));
					operateBtn.setBackgroundResource(R.drawable.btn_connected_download_bg);
					operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
				}
			}
		} else if (DeviceManager.isConnected()) { // 是否连接远端设备并下载到TV
			// This branch reads the state carried on the entity, not the phone's download manager;
			// the colour and background set here first remain for branches that only change text,
			// such as state 2.
			operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			operateBtn.setBackgroundResource(R.drawable.btn_connected_download_bg);
			operateBtn.setPadding(0, 0, 0, 0);
			if (gameConnectedLocalstatus == 0) {
				if (downloadToPhone) {
					operateBtn.setBackgroundResource(R.drawable.btn_connected_download_bg);
					operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
				} else {
					operateBtn.setText(context.getResources().getString(R.string.download_to_tv));// 下载到TV
					operateBtn.setBackgroundResource(R.drawable.btn_connected_download_bg);
					operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
				}
			} else if (1 == gameConnectedLocalstatus) { // new installed game
				operateBtn.setBackgroundResource(R.drawable.btn_start_up_bg);
				operateBtn.setText(R.string.launch_on_tv);
				operateBtn.setTextColor(context.getResources().getColor(android.R.color.white));
			} else if (2 == gameConnectedLocalstatus) { //downloaded and installing
				operateBtn.setText(context.getResources().getString(R.string.install));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (3 == gameConnectedLocalstatus) { //install in progress
				operateBtn.setText(context.getResources().getString(R.string.installing));
				operateBtn.setBackgroundResource(R.drawable.btn_downloading_game_bg);
				operateBtn.setTextColor(context.getResources().getColor(R.color.downloading));
			} else if (4 == gameConnectedLocalstatus) { //downloading
				operateBtn.setText(context.getResources().getString(R.string.downloading));
				operateBtn.setTextColor(context.getResources().getColor(R.color.downloading));
				operateBtn.setBackgroundResource(R.drawable.btn_downloading_game_bg);
			} else if (5 == gameConnectedLocalstatus && updateTips) { // game installed and update game
				// State 5 splits on updateTips, matching the handler: with updateTips a tap sends
				// a download request to the device, without it the game is opened.
				operateBtn.setText(context.getResources().getString(R.string.update_to_tv));
				operateBtn.setBackgroundResource(R.drawable.btn_update_game_bg);
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (5 == gameConnectedLocalstatus && !updateTips) { // game installed and already lastest version
				operateBtn.setBackgroundResource(R.drawable.btn_start_up_bg);
				operateBtn.setText(R.string.launch_on_tv);
				operateBtn.setTextColor(context.getResources().getColor(android.R.color.white));
			} else {
				// Any state outside 0 to 5, including -1, ends here.
				operateBtn.setText(context.getResources().getString(R.string.unknown));
				operateBtn.setBackgroundResource(R.drawable.btn_connected_download_bg);
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			}
			// Runs after the state branches so it can override visibility for one package without
			// being undone.
			disableCalberioInputAppButton(operateBtn, pkgName, gameConnectedLocalstatus);
		} else { // 下载到手机
			if (!GameChannelManager.isDisplayPhoneOperateButton()) {
				operateBtn.setVisibility(View.GONE);
			}
			
			// The same logic as the connected phone-download branch; a change to one must be
			// copied to the other to keep both labels alike.
			int appDownloadStatus = DownloadHelper.getInstance().getStatus(pkgName);
			
			// 下载文件已不存在时，移除下载记录
			String url = DownloadHelper.getInstance().getDownloadPath(pkgName);
			TL.d(CalberioApplication.TAG3, "[ViewHelper.updateGameOperateButton] local download appDownloadStatus:" + appDownloadStatus + ", url:" + url);
			if (appDownloadStatus > 0 && StringUtil.isNotEmpty(url) && !FileHelper.fileExist(url)) {
				TL.d(CalberioApplication.TAG3, "[ViewHelper.updateGameOperateButton] local download. remove file which not exist!");
				DownloadHelper.getInstance().removeDownload(pkgName);
				appDownloadStatus = -1;
			}
			
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			operateBtn.setPadding(0, 0, 0, 0);
			/* 先根据下载状态，再根据安装状态 */
			if (appDownloadStatus == DownloadManager.STATUS_SUCCESSFUL && !GameDataManager.getInstance().isGameInstalledLocal(pkgName)) { // 已经下载完成且本地未安装
				operateBtn.setText(context.getResources().getString(R.string.install));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_PAUSED) { // 继续下载
				operateBtn.setText(context.getResources().getString(R.string.continue_download));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_RUNNING) { // 暂停下载
				operateBtn.setText(context.getResources().getString(R.string.pause));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_PENDING) { // 已经在下载列表中
				operateBtn.setText(context.getResources().getString(R.string.pending));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else if (appDownloadStatus == DownloadManager.STATUS_FAILED) { // 重新下载
				operateBtn.setText(context.getResources().getString(R.string.restart_download));
				operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
			} else {
				
				if (PackageHelper.isLocalInstalled(pkgName)) {
					
					GameInfoEntity localGameInfo = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyLocalInstalled(pkgName));
					if (localGameInfo != null && 5 == localGameInfo.getState() && updateTips) { //本地已经安装，且游戏需要升级时，默认推荐为更新
						operateBtn.setText(context.getResources().getString(R.string.update_to_phone));
						operateBtn.setBackgroundResource(R.drawable.btn_update_game_bg);
						operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
					} else {
						// 手机下载处理，如果手机上已经安装，则显示启动游戏
						operateBtn.setBackgroundResource(R.drawable.btn_start_up_bg);
						operateBtn.setText(R.string.launch_on_phone);
						operateBtn.setTextColor(context.getResources().getColor(android.R.color.white));
					}
					
				} else {
					operateBtn.setText(context.getResources().getString(R.string.download_to_phone));
					operateBtn.setBackgroundResource(R.drawable.btn_connected_download_bg);
					operateBtn.setTextColor(context.getResources().getColor(R.color.download_to));
				}
			}
		}
	}
	
	/*	handle calberio inputMethod launch button	*/
	private static void disableCalberioInputAppButton(Button operateBtn, String pkgName, int connectedLocalstatus) {
		
		// A null package or button leaves visibility unchanged.
		if (pkgName == null || operateBtn == null) {
			return;
		}
		
		// For this one package state 1 hides the button and every other state shows it; for all
		// other packages visibility is left as set above.
		if (pkgName.equalsIgnoreCase("com.renmevex.inputmethod")) {
			//for calberio inputMethod package
			if (1 == connectedLocalstatus) { // new installed game
				operateBtn.setVisibility(View.GONE);
			} else {
				operateBtn.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * 弹出窗口
	 * @param ctx
	 * @param data
	 * @param msg
	 * @param msg2
	 * @param btnleft
	 * @param btnright
	 */
	private static void showFeatureDialog(Context ctx, Object data, String msg, String msg2,
			String btnleft, String btnright) {
		// The dialog is shown before its text and buttons are set, so the setters act on a dialog
		// already on screen.
		d3SelectDialog = new RenmevexAlertDialog(ctx);
		d3SelectDialog.setCancelable(true);
		d3SelectDialog.show();
		d3SelectDialog.showLoadingImage(false);
		d3SelectDialog.showButton(true);
		d3SelectDialog.setMessage(msg);
		d3SelectDialog.setMessage2(msg2);
		d3SelectDialog.setMessageText2Visibility(View.VISIBLE);
		
		// One listener serves both buttons and tells them apart by view id; it carries obj so the
		// tap can read the package name.
		D3OpenSelectListener listener = new D3OpenSelectListener();
		listener.setData(data);
		// The left label goes on the OK button and the right on the cancel button, which onClick
		// maps to the codes "101" and "000".
		d3SelectDialog.setOKButton(btnleft, listener);
		d3SelectDialog.setCanncelButton(btnright, listener);
	}
	
	/**
	 * 启动按钮
	 */
	static class D3OpenSelectListener implements android.view.View.OnClickListener {
		/**
		 * If this is null or of neither entity type, onClick sends the request with an empty
		 * package name.
		 */
		private Object data;
		public void setData(Object data) {
			this.data = data;
		}
		/**
		 * Resolves the package from data, then, by the clicked button's id, asks the connected
		 * device to open it with "101" or "000", dismisses the shared dialog and adds a launch
		 * count; any other id does nothing.
		 */
		@Override
		public void onClick(View v) {
			
			String pkgName = "";
			// Read here only for the log line; the button choice, not the features, decides the
			// code sent.
			String feature = "";
			if (data != null) {
				if (data instanceof GameListEntity) {
					pkgName = ((GameListEntity) data).getPackageName();
					feature = ((GameListEntity) data).getFeatures();
				}else if (data instanceof GameInfoEntity) {
					pkgName = ((GameInfoEntity) data).getPackageName();
					feature = ((GameInfoEntity) data).getFeatures();
				}
			}
			Log.d("ddp", "----feature------"+feature);
		 
			switch (v.getId()) {
			// 3D模式启动
			case R.id.alert_ok_btn:
				
				// Expects a connected device when the button is tapped, as its address is read
				// from getConnectedDevice directly.
				RemoteControlManager.getInstance()
						.requestOpenApplication(
								DeviceManager.getConnectedDevice().getIpAddress(),
								pkgName, "101");
				
				Log.d("ddp", "----3D----101----");
				
				if (d3SelectDialog != null) {
					d3SelectDialog.dismiss();
				}
				//添加启动数据库统计
				DBUtils.getInstance(v.getContext()).addCounts(pkgName);
				break;
			case R.id.alert_cancel_btn:
				RemoteControlManager.getInstance()
						.requestOpenApplication(
								DeviceManager.getConnectedDevice().getIpAddress(),
								pkgName, "000");
				
				Log.d("ddp", "----2D----000----");
				
				if (d3SelectDialog != null) {
					d3SelectDialog.dismiss();
				}
				//添加启动数据库统计
				DBUtils.getInstance(v.getContext()).addCounts(pkgName);
				break;
			default:
				break;
			}
		}
	} 
	/**
	 * 处理游戏按钮点击（下载和启动），obj为GameListEntity或GameInfoEntity。
	 * @param context
	 * @param obj
	 * @param updateTips
	 * @param downloadToPhone
	 */
	public static void handleGameOperateButtonEvent(Context context, Object obj, boolean updateTips, boolean downloadToPhone) {
		// These defaults apply only until obj is matched; any other type logs an error and
		// returns.
		String name = "";
		String feature = "";
		String pkgName = "";
		String downloadUrl = "";
		String iconUrl = "";
		int connectedLocalstatus = -1;
		// 从GameListEntity或GameInfoEntity中取出游戏信息
		if (obj instanceof GameListEntity) {
			// The two types name their fields differently: getName and getApkDownloadUrl here,
			// getGameName and getApkUrl for GameInfoEntity.
			GameListEntity tempGameListEntity = (GameListEntity)obj;
			feature = tempGameListEntity.getFeatures();
			name = tempGameListEntity.getName();
			pkgName = tempGameListEntity.getPackageName();
			downloadUrl = tempGameListEntity.getApkDownloadUrl();
			iconUrl = tempGameListEntity.getIconUrl();
			connectedLocalstatus = tempGameListEntity.getState();
		} else if (obj instanceof GameInfoEntity) {
			GameInfoEntity tempGameInfoEntity = (GameInfoEntity)obj;
			feature = tempGameInfoEntity.getFeatures();
			name = tempGameInfoEntity.getGameName();
			pkgName = tempGameInfoEntity.getPackageName();
			downloadUrl = tempGameInfoEntity.getApkUrl();
			iconUrl = tempGameInfoEntity.getIconUrl();
			connectedLocalstatus = tempGameInfoEntity.getState();
		} else {
			TL.e(CalberioApplication.TAG2, "obj must instanceof GameListEntity or GameInfoEntity");
			return;
		}
			
		// Same order of checks as updateGameOperateButton; the phone-download and offline cases
		// both go to operateGameOffline with bottomDialog false.
		if (DeviceManager.isConnected() && downloadToPhone) {
			Log.d("xgp", "下载到手机端");
		    
			operateGameOffline(context, downloadUrl, pkgName, name, updateTips, false);
		} else if (DeviceManager.isConnected()) {
            Log.i("feature", "state: " + connectedLocalstatus + ", showUpdate: " + updateTips);
			// State 0, or state 5 when updateTips is set, means the game must be downloaded to the
			// device.
			if (connectedLocalstatus == 0 || (connectedLocalstatus == 5 && updateTips)) {
				
				Log.d("xgp", "0");
				
				// 渠道允许远程TV安装时才下载到TV
                TL.d(CalberioApplication.TAG2, "[handleGameOperateButtonEvent] remote download game");
				// If the channel disallows remote installs, only a toast is shown and no request
				// is sent.
				if (GameChannelManager.isEnableTVOperateButton()) {
					// download to TV

					RemoteControlManager.getInstance()
						.requestDownloadApplication(DeviceManager.getConnectedDevice().getIpAddress(),
							downloadUrl, name, iconUrl, pkgName);
				} else {
					Toast.makeText(context, R.string.remote_tv_install_disable, Toast.LENGTH_SHORT).show();
				}
				
			}  else if (1 == connectedLocalstatus || (connectedLocalstatus == 5 && !updateTips)) {
				Log.d("xgp", "1");
                TL.d(CalberioApplication.TAG2, "[handleGameOperateButtonEvent] remote start game");
                // 判断游戏是否需要3D弹窗
                Log.i("feature","is device support 3D:" + DeviceManager.isSupport3D() + ",is game support 3D:" + feature.contains("101"));
                // The dialog appears only when the features contain "101" and either isOldVersion
                // or device support is true; otherwise the game opens at once, passing the whole
                // feature string instead of a fixed code.
                if ((GameDataManager.isOldVersion || DeviceManager.isSupport3D()) && feature.contains("101")) {
                    showFeatureDialog(context, obj,
                            context.getResources().getString(R.string.thressD_enable),
                            context.getResources().getString(R.string.hint_3d),
                            context.getResources().getString(R.string.threeD_mode),
                            context.getResources().getString(R.string.normal_mode));
                } else {
					// start game
					RemoteControlManager.getInstance().requestOpenApplication(
									DeviceManager.getConnectedDevice().getIpAddress(),
									pkgName, feature);
					//添加启动数据库统计
					DBUtils.getInstance(context).addCounts(pkgName);
				}
				
			} else if (2 == connectedLocalstatus) {
				Log.d("xgp", "2");
				
				TL.d(CalberioApplication.TAG2, "[handleGameOperateButtonEvent] remote install game");
				// State 2 asks the device to install a game it already has downloaded.
				RemoteControlManager.getInstance().requestInstallApplication(
						DeviceManager.getConnectedDevice().getIpAddress(),
						pkgName, name, iconUrl);
				
				
			} else if (3 == connectedLocalstatus) {
				Log.d("xgp", "3");
				
				
				// States 3 and 4 only inform the user; no request is sent while the device is busy
				// with this game.
				Toast.makeText(context, R.string.installing, Toast.LENGTH_SHORT).show();
				
				
			} else if (4 == connectedLocalstatus) {
				Log.d("xgp", "4");
				Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
			} else {
				Log.d("xgp", "5");
				
				// Any other state, including the default -1, only shows a toast.
				Toast.makeText(context, R.string.unknown_status, Toast.LENGTH_SHORT).show();
			}
		} else {
			// 未连接远端设备时，下载到手机本地进行操作
			Log.d("xgp", "离线模式");
			operateGameOffline(context, downloadUrl, pkgName, name, updateTips, false);
		}
	}

	/**
	 * Acts on the phone download state from DownloadHelper: -1 starts a download or launches or
	 * updates an installed game, SUCCESSFUL launches or opens the downloaded file, PAUSED resumes,
	 * RUNNING pauses, FAILED restarts, PENDING shows a toast; bottomDialog true makes a
	 * downloaded, installed game show a toast instead of launching.
	 */
	public static void operateGameOffline(Context context, String downloadUrl, String pkgName, String name, boolean updateTips, boolean bottomDialog) {
		Log.d("xgp", "离线下载方法");
		int status = DownloadHelper.getInstance().getStatus(pkgName);
		if (status == -1) { // 没有任何下载
			Log.d("xgp", "下载器中没有游戏信息");
			
			TL.d(CalberioApplication.TAG2, "[operateGameOffline] download url:" + downloadUrl);
			// Not installed: the network check decides whether the download starts at once, after
			// confirmation, or not at all.
			if (!PackageHelper.isLocalInstalled(pkgName)) {
				// 检查网络状态
				showNetworkCheckDialog(context, downloadUrl, pkgName, name);
			} else { // 本地已经安装

				GameInfoEntity localGameInfo = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyLocalInstalled(pkgName));
				// Same update rule as the label: cached state 5 with updateTips means download the
				// new version instead of launching.
				if (localGameInfo != null && 5 == localGameInfo.getState() && updateTips) { //本地已经安装，且游戏需要升级时，默认推荐为更新
					// 检查网络状态
					showNetworkCheckDialog(context, downloadUrl, pkgName, name);
				} else {
					// If the package has no launch intent, or the start fails, the exception is
					// printed and a toast tells the user the game could not be started.
					try {
						TL.d(CalberioApplication.TAG2, "[operateGameOffline] launch 1 packageName:" + pkgName);
						Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);

						context.startActivity(intent);
						// The count is recorded only after the activity has started.
						DBUtils.getInstance(context).addLocalCounts(pkgName);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "无法启动该游戏", Toast.LENGTH_SHORT).show();
					}
				}

			}
		} else if (status == DownloadManager.STATUS_SUCCESSFUL) { // 已经下载完成
			// This branch checks installation with GameDataManager, while the -1 branch uses
			// PackageHelper.
			if (GameDataManager.getInstance().isGameInstalledLocal(pkgName)) { // 判断本地是否已安装
				Log.d("xgp", "已经下载，并且已经安装");
				// When true, an installed game only gets a toast here and is not launched.
				if (bottomDialog) {
					Toast.makeText(context, "手机已安装该游戏", Toast.LENGTH_SHORT).show();
				} else {

					GameInfoEntity localGameInfo = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyLocalInstalled(pkgName));
					if (localGameInfo != null && 5 == localGameInfo.getState() && updateTips) { //本地已经安装，且游戏需要升级时，默认推荐为更新
						// 检查网络状态
						showNetworkCheckDialog(context, downloadUrl, pkgName, name);
					} else {
						// This launch path records no local launch count, unlike the one in the -1
						// branch.
						try {
							TL.d(CalberioApplication.TAG2, "[operateGameOffline] launch 2 packageName:" + pkgName);
							Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "无法启动该游戏", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			} else {
				// Downloaded but not installed: the file is opened by its local URI; an empty path
				// does nothing.
				String path = DownloadHelper.getInstance().getDownloadLocalUri(pkgName);
				if (!TextUtils.isEmpty(path)) {
					DownloadHelper.openFile(context, path);
				}
			}
		} else if (status == DownloadManager.STATUS_PAUSED) {
			// A tap on a paused download resumes it and a tap on a running one pauses it, matching
			// the "continue" and "pause" labels.
			Log.d("xgp", "status_paused");
			// 继续下载
			DownloadHelper.getInstance().resumeDownload(pkgName);
		} else if (status == DownloadManager.STATUS_PENDING) {
			Log.d("xgp", "status_pending");
			// 提示加入下载队列
			Toast.makeText(context, context.getResources().getString(R.string.download_pending_pop), Toast.LENGTH_SHORT).show();
		} else if (status == DownloadManager.STATUS_RUNNING) {
			Log.d("xgp", "status_running");
			// 暂停下载
			DownloadHelper.getInstance().pauseDownload(pkgName);
		} else if (status == DownloadManager.STATUS_FAILED) {
			Log.d("xgp", "status_failed");
			// 重新下载
			DownloadHelper.getInstance().restartDownload(pkgName);
		} else {
			Log.d("xgp", "其他");
			Toast.makeText(context, context.getResources().getString(R.string.unknown_status), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses WifiHelper's network type: -1 offers the Wi-Fi settings, 0 asks before downloading over
	 * mobile data, 1 downloads at once; any other value does nothing.
	 */
	private static void showNetworkCheckDialog(Context context, final String downloadUrl, final String pkgName, final String name) {
		int networkType = WifiHelper.getNetworkState(context);
		if (-1 == networkType) { // 网络未连接
			// Passing 0 as the cancel text makes showDialog add no cancel button, so OK is the
			// only button.
			dialog = showDialog(context, R.string.hint_network, R.string.confirm, 0, new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.alert_ok_btn:
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context
						// is not an activity.
						v.getContext().startActivity(new Intent().setAction(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		} else if (0 == networkType) { // 手机网络
			// Only OK starts the download; cancel just dismisses, and nothing is recorded.
			dialog = showDialog(context, R.string.data_network_pop, R.string.going, R.string.cancel, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.alert_ok_btn:
						DownloadHelper.getInstance().startDownload(downloadUrl, pkgName, name);
						break;
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		} else if (1 == networkType) { // Wi-Fi网络
			// On Wi-Fi the download starts with no dialog, so dialog is not reassigned.
			DownloadHelper.getInstance().startDownload(downloadUrl, pkgName, name);
		}
	}
	
	/**
	 * Copies only these fields; state, features and the APK URL are not copied, so info keeps its
	 * own values for them.
	 */
	public static void copyGameListInfoToGameInfo(GameInfoEntity info, GameListEntity item) {
		info.setPackageName(item.getPackageName());
		info.setDownloads(item.getDownloads());
		info.setIconUrl(item.getIconUrl());
		info.setId(item.getId());
		info.setGameName(item.getName());
		info.setPackageName(item.getPackageName());
		info.setScore(item.getScore());
		info.setSize(item.getSize());
	}
	
	/**
	 * Builds, shows and returns the dialog so the caller can keep it and dismiss it from a
	 * listener; a zero resource id for ok or cancel leaves that button out.
	 */
	public static RenmevexAlertDialog showDialog(Context context, int content, int ok, int cancel, OnClickListener listener) {
		RenmevexAlertDialog dialog = new RenmevexAlertDialog(context);
		dialog.setCancelable(true);
		// The window type is set before show(); on Android this type needs the system-alert-window
		// permission to be displayed.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	
		TL.d(CalberioApplication.TAG3, "[ViewHelper.showDialog] content:" + context.getResources().getString(content));
		dialog.setMessage(context.getResources().getString(content));
		// Both buttons get the same listener, which must tell them apart by view id.
		if (ok > 0) {
			dialog.setOKButton(context.getResources().getString(ok), listener);
		}
		if (cancel > 0) {
			dialog.setCanncelButton(context.getResources().getString(cancel), listener);
		}
		
		return dialog;
		
	}
	
	/**
	 * Returns the width of the window's visible display frame, not the full screen; a null view
	 * gives 0.
	 */
	public static int getScreenWidth(View view) {
        int width = 0;
        if (view == null) {
            return width;
        }

        // e.g. a frame with left 0 and right 1080 gives a width of 1080.
        Rect mRect = new Rect();
        view.getWindowVisibleDisplayFrame(mRect);
        width = mRect.right - mRect.left;
        return width;
    }

    /**
     * 设置Dialog大小
     * @param width 若不需要设置某个方向的大小，直接传值 0 即可
     * @param height 若不需要设置某个方向的大小，直接传值 0 即可
     * */
    public static void setDialogSize(AlertDialog dialog, int width, int height) {
        // A width or height of 0 or less leaves that dimension as it was; the changed attributes
        // are written back with setAttributes so the window uses them.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (width > 0) {
            lp.width = width;
        }
        if (height > 0) {
            lp.height = height;
        }
        dialogWindow.setAttributes(lp);
    }
    
    public static int dpToPx(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5, while 10dp at 2.625 gives 26.75, truncated to 26.
		return (int) (dp * density + 0.5f);
	}
}
