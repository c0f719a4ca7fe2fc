package com.renmevex.client.remote;

public interface OnCalibrationListener {
    /**
     * 校准结果返回
     * @param server
     * @param code
     */
    public void onCalibration(String server,int code);
}
