/*
 * Callback delivering a status, type, game info list and error code.
 */
package com.renmevex.client.game;

import java.util.List;

/**
 * Listener - 请求GameInfo列表.
 */
public interface OnRequestGameInfoListListener {

    void onReceiveGameInfoList(String status, String type, List<GameInfoEntity> gameInfoList, int errorCode);
}
