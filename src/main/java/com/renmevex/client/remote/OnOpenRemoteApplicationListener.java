package com.renmevex.client.remote;

/**
 * <p/> 打开远程设备上指定应用返回结果信息
 */
public interface OnOpenRemoteApplicationListener {

    /**
     * 打开远程设备上指定应用返回结果信息
     *
     * @param server 服务IP地址
     * @param code  结果 0: 成功; -1: 失败
     */
    public void onOpenApplicationCallback(String server, int code);
}
