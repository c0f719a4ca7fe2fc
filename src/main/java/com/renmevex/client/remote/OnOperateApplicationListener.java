package com.renmevex.client.remote;

/**
 * <p/> 操作（安装、卸载）应用回调
 */
public interface OnOperateApplicationListener {

    /**
     * 安装应用回调
     *
     * @param server 服务IP地址
     * @param code   安装结果 0: 成功; -1: 失败
     */
    public void onInstallApplicationCallback(String server, int code);

    /**
     * 卸载应用回调
     *
     * @param server 服务IP地址
     * @param code   删除结果 0: 成功; -1: 失败
     */
    public void onUninstallApplicationCallback(String server, int code);
}
