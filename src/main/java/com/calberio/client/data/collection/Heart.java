/*
 * Uploads device and app details, together with the given channel id and product type, to
 * ClientService right away and then every ten minutes. The constructor reads DeviceInfo and starts
 * the loop, so each new instance runs its own loop; getInstance builds a new one on every call.
 */
package com.calberio.client.data.collection;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

public class Heart {
    private Handler handler = new Handler();
    private DeviceInfo mDeviceInfo;
    private int mProductType;
    private String mChannelId;

    public Heart(Context context, int productType, String channelId) {
        this.mProductType = productType;
        this.mChannelId = channelId;
        this.mDeviceInfo = DeviceInfo.getInstance(context);
        startHeartBeat();
    }

    public static Heart getInstance(Context context, int productType, String channelId) {
        return new Heart(context, productType, channelId);
    }

    public void startHeartBeat() {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                uploadClientInfo();
                // Reposting this same Runnable keeps the loop going, with 10 * 60 * 1000 = 600,000
                // ms between uploads; the Handler runs it on the looper of the thread that built
                // this object.
                handler.postDelayed(this, 10 * 60 * 1000);
            }
        }, SystemClock.currentThreadTimeMillis());
    }

    public void uploadClientInfo() {
        ClientService.uploadClientInfo(mDeviceInfo.getSessionID(), mDeviceInfo.getUuid(), mDeviceInfo.getDeviceModel(), mDeviceInfo.getSysVersion(),
                mDeviceInfo.getBrand(), mDeviceInfo.getAppVersion(), mDeviceInfo.getMacAddress(), mDeviceInfo.getLocalIP(), mChannelId, mProductType);
    }
}
