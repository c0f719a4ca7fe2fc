/*
 * Callback delivering one game info entity with an error code.
 */
package com.renmevex.client.game;

/**
 * Listener - 请求GameInfo信息.
 */
public interface OnRequestGameInfoListener {

    void onReceiveGameInfo(GameInfoEntity gameInfo, int errorCode);
}
