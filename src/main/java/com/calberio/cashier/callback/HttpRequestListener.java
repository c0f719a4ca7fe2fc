package com.calberio.cashier.callback;

/**
 * HTTP请求回调接口
 */
public interface HttpRequestListener {
    /**
     * HTTP请求成功
     *
     * @param object 解析后的返回对象；
     *               为空表示已成功，但是无返回数据；
     *               调用方自行进行强制类型转换；
     */
    void onRequestSucccess(Object object);

    /**
     * HTTP请求失败
     *
     * @param errorMsg 失败提示
     */
    void onRequestFailed(String errorMsg);
}
