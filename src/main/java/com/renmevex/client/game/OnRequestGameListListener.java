/*
 * Callback delivering a game list with id, skip count and error code.
 */
package com.renmevex.client.game;

import java.util.List;

/**
 * 请求游戏列表监听器.
 */
public interface OnRequestGameListListener {
    
    void onReceiveGameList(List<GameListEntity> gameList, String id, int skipCount, int errorCode);
}
