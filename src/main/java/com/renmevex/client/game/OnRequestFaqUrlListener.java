/*
 * Callback delivering a FAQ page URL and an error code.
 */
package com.renmevex.client.game;

/**
 * 请求faq的url页面
 */
public interface OnRequestFaqUrlListener {
    
    void OnRequestFaqUrl(String faqUrl, int errorCode);
}
