package com.renmevex.client.remote;

/**
 * <p/> 删除应用安装文件返回结果接口
 */
public interface OnDeleteApplicationListener {

    /**
     * 删除应用安装文件返回结果
     * @param server 服务IP地址
     * @param code 删除结果 0: 成功; -1: 失败
     * */
    public void onDeleteApplicationCallback(String server, int code);
}
