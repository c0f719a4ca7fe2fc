package com.renmevex.client.game;

import java.util.List;

/**
 * Listener - 请求Banner信息.
 */
public interface OnRequestBannerListener {

    /**
     * Receive banner list.
     *
     * @param banner      the banner
     * @param bannerTypes the banner entities
     * @param errorCode : 请求成功/失败
     */
    void onRequestBanner(String banner, List<BannerEntity> bannerTypes, int errorCode);
}
