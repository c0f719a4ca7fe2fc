package com.renmevex.client.remote;

import com.renmevex.client.game.GameInfoEntity;

import java.util.List;

/**
 * <p/> 获取设备上应用列表结果返回接口
 */
public interface OnGetApplicationListListener {

    /**
     * 获取设备应用列表结果返回信息
     *
     * @param server 服务IP地址
     */
    public void onInstalledApplicationGetSucceed(String server, List<GameInfoEntity> gameList,
            List<GameInfoEntity> lastPlayGameList, int id);

    /**
     * 获取设备上的历史游戏列表
     */
    public void onRemoteHistoryGameList(List<GameInfo> messageList, int id);

    /**
     * 请求超时
     * */
    public void onApplicationListGetTimeout();
}
