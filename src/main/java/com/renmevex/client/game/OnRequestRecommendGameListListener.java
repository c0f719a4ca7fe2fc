package com.renmevex.client.game;

import java.util.List;

/**
 * Listener - 请求推荐游戏列表(尤其是为您推荐).
 */
public interface OnRequestRecommendGameListListener {

    /**
     * Receive recommend game list.
     *
     * @param type       the type
     * @param gameList   the game list
     * @param errorCode  the error code
     */
    void onReceiveRecommendGameList(String type, List<GameListEntity> gameList, int errorCode);
}
