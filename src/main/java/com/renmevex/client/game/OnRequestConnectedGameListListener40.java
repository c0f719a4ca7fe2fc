package com.renmevex.client.game;

import java.util.List;

/**
 * Listener - 请求连接游戏列表
 */
public interface OnRequestConnectedGameListListener40 {

    /**
     * Receive Connected game list.
     *
     * @param status : success/fail
     * @param games  : 游戏列表
     * @param total  : Total游戏数量
     */
    void onGetConnectedGameList(String status, List<GameInfoEntity> games, int total, int errorCode);
}
