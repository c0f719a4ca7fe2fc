/*
 * Callback delivering a list of hot key entries and error code.
 */
package com.renmevex.client.game;

import java.util.List;

/**
 * 请求热词
 */
public interface OnRequestHotKeyListener {
    void onReceiveHotKeyList(List<HotKeyEntity> hotKeyList, int errorCode);
}
