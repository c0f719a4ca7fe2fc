/*
 * Callback with a search keyword, its game list, error code and total.
 */
package com.renmevex.client.game;

import java.util.List;

/**
 * Listener - 请求搜索下来列表信息回调.
 */
public interface OnRequestSearchGameListener {
    
    void onReceiveSearchedGame(String keyword, List<GameListEntity> gameList, int errorCode, Long total);
    
}
