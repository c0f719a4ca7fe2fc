/*
 * Callback delivering a ranking game list with types, skip and error code.
 */
package com.renmevex.client.game;

import java.util.List;

/**
 * Listener - 请求排行榜.
 */
public interface OnRequestRanklistListener {

    void onReceiveRanklistGameList(String types, List<GameListEntity> gameList, int skip, int errorCode);
}
