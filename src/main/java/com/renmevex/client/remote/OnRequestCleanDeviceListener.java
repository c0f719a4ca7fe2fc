/*
 * Callback receiving the integer result code of a device clean request.
 */
package com.renmevex.client.remote;

public interface OnRequestCleanDeviceListener {
    /**
     * 请求清理设备结果
     * @param code
     */
    public void onRequestCleanDeviceResult(int code);
}
