/*
 * Callback delivering a welcome image entity and an error code.
 */
package com.renmevex.client.game;

/**
 * 请求welcomeImage的url页面
 */
public interface OnRequestWelcomeImageListener {
    
    void OnRequestWelcomeImage(WelcomeImgEntity welcomeImg, int errorCode);
}
