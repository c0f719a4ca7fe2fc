package com.renmevex.client.remote;

public interface OnRequestScanningListener {
    /**
     * 请求扫描设备结果
     * @param totalSize 总存储size
     * @param code
     */
    public void onScanResult(long totalSize,int code);
}
