/*
 * Process-wide static state for the connected channel and its total rank list, plus a list of
 * module switches that decides which UI features are shown. Setting a new channel or rank list id
 * moves the old value into the matching "last" field. The change checks compare the two, so
 * callers can decide whether to reload. The request helpers read the current ids and pass them to
 * the shared GameDataManager together with device data.
 */
package com.calberio.client.data.center;

import android.content.Context;

import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.ModuleFunctionEntity;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class GameChannelManager {
	/**
	 * These start empty, so the first non-empty id set through setChannelId or setTotalRankListId
	 * counts as a change.
	 */
	private static String lastConnectedChannelId = "";
	private static String lastConnectedTotalRankListId = "";
	private static String connectedChannelId = "";
	private static String connectedTotalRankListId = "";
	public final static int RANKLIST_GAME_STEP = 20;
	/**
	 * This stays null until setModuleControlDatas is called, and each feature check below has its
	 * own default for that case.
	 */
	private static List<ModuleFunctionEntity> mModuleControlDatas = null;

	public static String getChannelId(Context context) {
		return connectedChannelId;
	}

	public static void setModuleControlDatas(
			List<ModuleFunctionEntity> defaultDatas) {
		mModuleControlDatas = defaultDatas;
	}

	/**
	 * Returns true unless some entry with switch id 1 is closed. With no list, or no such entry,
	 * the remote control stays shown, and when several entries have id 1 they must all be open.
	 */
	public static boolean isDisplayRemoteControl() {
		if (mModuleControlDatas != null) {
			boolean isOpen = true;
			for (ModuleFunctionEntity entity : mModuleControlDatas) {
				Log.d("ddp", "ModuleFunctionEntity : " + entity.getSwitchId()
						+ " / " + entity.isOpen());
				if (entity.getSwitchId() == 1) {
					if (!entity.isOpen()) {
						isOpen = false;
					}
				}
			}
			return isOpen;
		}
		return true;
	}

	/**
	 * This uses the opposite default: it returns true only when an open entry with switch id 2
	 * exists, so a missing list hides the feature.
	 */
	public static boolean isDisplayMoreGame() {
		if (mModuleControlDatas != null) {
			for (ModuleFunctionEntity entity : mModuleControlDatas) {
				if (entity.getSwitchId() == 2 && entity.isOpen()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public static boolean isDisplayPhoneOperateButton() {
		if (mModuleControlDatas != null) {
			boolean isOpen = true;
			for (ModuleFunctionEntity entity : mModuleControlDatas) {
				if (entity.getSwitchId() == 5) {
					if (!entity.isOpen()) {
						isOpen = false;
					}
				}
			}
			return isOpen;
		}
		return true;
	}

	public static boolean isEnableTVOperateButton() {
		if (mModuleControlDatas != null) {
			boolean isEnable = true;
			for (ModuleFunctionEntity entity : mModuleControlDatas) {
				if (entity.getSwitchId() == 4) {
					if (!entity.isOpen()) {
						isEnable = false;
					}
				}
			}
			return isEnable;
		}
		return true;
	}

	/**
	 * Overwrites the previous id directly. For example, passing the current id makes
	 * isChannelIdChanged return false until the next setChannelId.
	 */
	public static void setLastChannelId(String channelId) {
		lastConnectedChannelId = channelId;
	}

	public static void setLastConnectedTotalRankListId(String listId) {
		lastConnectedTotalRankListId = listId;
	}

	/**
	 * Shifts current into last before storing, so isChannelIdChanged compares against the value
	 * just replaced. For example, setting "a" then "b" reports a change; setting "b" again then
	 * does not.
	 */
	public static void setChannelId(String channelId) {
		lastConnectedChannelId = connectedChannelId;
		connectedChannelId = channelId;
	}

	public static String getTotalRankListId() {
		return connectedTotalRankListId;
	}

	public static void setTotalRankListId(String totalRankListId) {
		lastConnectedTotalRankListId = connectedTotalRankListId;
		connectedTotalRankListId = totalRankListId;
	}

	public static boolean isChannelIdChanged() {
		TL.d(CalberioApplication.TAG3, "[isChannelIdChanged] lastConnectedChannelId:"
			+ lastConnectedChannelId + ", connectedChannelId:" + connectedChannelId);
		if (!lastConnectedChannelId.equals(connectedChannelId)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean shouldFreshTotalRankListData() {
		TL.d(CalberioApplication.TAG3, "[shouldFreshTotalRankListData] lastConnectedTotalRankListId:"
			+ lastConnectedTotalRankListId + ", connectedTotalRankListId:" + connectedTotalRankListId);
		if (!lastConnectedTotalRankListId.equals(connectedTotalRankListId)) {
			return true;
		}
		
		return false;
	}

	public static void requestRecommend(Context context) {
		GameDataManager.getInstance().requestRecommend(
				CalberioApplication.RECOMMEND_URL, getChannelId(context),
				DeviceManager.getManufacturerKey(context), DeviceManager.isConnected());
	}

	public static void requestTotalRankList(int start, int count, Context context) {
		GameDataManager.getInstance().requestRanklistGameList(CalberioApplication.RECOMMEND_URL, getChannelId(context),
			getTotalRankListId(), start, count, DeviceManager.getManufacturerKey(context), DeviceManager.isConnected());
	}
}
