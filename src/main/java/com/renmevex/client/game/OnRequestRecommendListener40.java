package com.renmevex.client.game;

import java.util.List;

/**
 * Listener - 请求推荐游戏列表
 */
public interface OnRequestRecommendListener40 {

    /**
     * Receive recommend Game.
     *
     * @param status : success/fail
     * @param games  : 游戏列表
     * @param total  : Total游戏数量
     */
    void onGetRecommendGameList(String status, List<GameInfoEntity> games, int total, int errorCode);
}
