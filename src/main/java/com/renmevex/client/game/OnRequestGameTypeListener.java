/*
 * Callback delivering a list of game types and error code.
 */
package com.renmevex.client.game;

import java.util.List;

/**
 * 请求游戏类型
 */
public interface OnRequestGameTypeListener {
    
    void onReceiveGameType(List<GameTypeEntity> gameTypeList, int errorCode);
}
