package com.renmevex.client.remote;

/**
 * <p/> 下载应用返回结果
 */
public interface OnDownloadListener {

    /**
     * 下载应用返回结果
     *
     * @param server 服务IP地址
     * @param code   下载结果 0: 成功; -1: 失败
     */
    public void onDownloadCallback(String server, int code);
}
