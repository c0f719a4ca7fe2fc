/*
 * Keeps the most recently connected device's display name and IP address in SavePreferencesData
 * under the keys lastConnectedDeviceName and lastConnectedDeviceIp. The stored pair is used to
 * reconnect, to compare an address and to rebuild a DeviceEntity. saveLastConnectedDevice writes
 * the pair that the other three methods read, so it must have run for them to see a device.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;

public class DeviceHelper {

	/**
	 * Start connect recent linking device
	 * 
	 * @param showDialog show reconnect dialogView
	 * @param ctx
	 */
	public static void startConnectLastConnectedDevice(
			  boolean showDialog,Context ctx) {
		SavePreferencesData mSavePreferencesData=SavePreferencesData.getSavePreferencesData(ctx);
		String lastConnectedDeviceName=mSavePreferencesData.getStringData("lastConnectedDeviceName");
		String lastConnectedDeviceIp=mSavePreferencesData.getStringData("lastConnectedDeviceIp");
		TL.d(CalberioApplication.TAG3, "lastConnectedDeviceName:"+lastConnectedDeviceName+", lastConnectedDeviceIp:"+lastConnectedDeviceIp);
		// Reconnects only when both name and IP are stored and non-empty, and otherwise does
		// nothing. The user's open ID from UserHelper is passed along with the dialog flag.
		if (!TextUtils.isEmpty(lastConnectedDeviceName)&&!TextUtils.isEmpty(lastConnectedDeviceIp)) {
			DeviceEntity recentlyUsedDevice=new DeviceEntity();
			recentlyUsedDevice.setDisplayName(lastConnectedDeviceName);
			recentlyUsedDevice.setIpAddress(lastConnectedDeviceIp);
			DeviceManager.getInstance(ctx.getApplicationContext()).startConnect(recentlyUsedDevice,showDialog,UserHelper.getInstance().getOpenId());
		}
	}
	
	
	public static boolean isLastConnectedDevice(String ipAddress,Context ctx){
		 boolean res=false;
		 SavePreferencesData mSavePreferencesData=SavePreferencesData.getSavePreferencesData(ctx);
		 String lastConnectedDeviceIp=mSavePreferencesData.getStringData("lastConnectedDeviceIp");
		 // Case-insensitive comparison after trimming both sides; a null ipAddress returns false.
		 if (ipAddress!=null&&ipAddress.trim().equalsIgnoreCase(lastConnectedDeviceIp.trim())) {
			 res=true;
		 }
		 return res;
	  }

	public static DeviceEntity getLastConnectedDevice(Context ctx){
		// Always returns a new entity filled with whatever the preferences return for the two
		// keys, even if nothing was saved.
		DeviceEntity mDeviceEntity=new DeviceEntity();
		SavePreferencesData mSavePreferencesData=SavePreferencesData.getSavePreferencesData(ctx);
		String lastConnectedDeviceName=mSavePreferencesData.getStringData("lastConnectedDeviceName");
		String lastConnectedDeviceIp=mSavePreferencesData.getStringData("lastConnectedDeviceIp");
		mDeviceEntity.setDisplayName(lastConnectedDeviceName);
		mDeviceEntity.setIpAddress(lastConnectedDeviceIp);
		return mDeviceEntity;
    }
	
	public static void saveLastConnectedDevice(DeviceEntity device,Context ctx) {
		// A null device is ignored; otherwise both keys are written together, so name and IP come
		// from the same device.
		if (device!=null) {
			SavePreferencesData mSavePreferencesData=SavePreferencesData.getSavePreferencesData(ctx);
			mSavePreferencesData.putStringData("lastConnectedDeviceName", device.getDisplayName());
			mSavePreferencesData.putStringData("lastConnectedDeviceIp", device.getIpAddress());
		}
	}
}
