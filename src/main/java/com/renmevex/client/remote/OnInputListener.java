package com.renmevex.client.remote;

public interface OnInputListener {
    /**
     * 输入结果返回
     * @param server
     * @param code
     */
    public void onInputCallback(String server,int code);
}
