/*
 * Callback for a recommend page: local game entries, plus string-keyed maps of abstract-game lists
 * and image-type lists, with an error code.
 */
package com.renmevex.client.game;

import java.util.List;
import java.util.Map;

/**
 * 拉取首次授权游戏列表（拉取联网授权游戏）
 */
public interface OnRequestRecommendPageListener {

    public void onReceiveRecommendPage(List<RecommendGameLocalEntity> localGameList,
                                       Map<String, List<RecommendGameAbstractEntity>> topGameList,
                                       Map<String, List<RecommendImageTypeEntity>> imgGameList, int errorCode);
}
