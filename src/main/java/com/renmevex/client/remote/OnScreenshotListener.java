package com.renmevex.client.remote;

import android.graphics.Bitmap;

/**
 * <p/> 获取设备截图回调
 */
public interface OnScreenshotListener {

    /**
     * 获取设备截图信息
     *
     * @param bitmap 屏幕截图
     */
    public void onScreenshot(Bitmap bitmap);
}
