package com.renmevex.client.game;

import java.util.List;

/**
 * Switch function listener.
 */
public interface OnSwitchFunctionListener {

    /**
     * On request switch function.
     *
     * @param moduleFunctionEntities the module function entities
     * @param errorCode              the error code
     */
    void onRequestSwitchFunction(List<ModuleFunctionEntity> moduleFunctionEntities, int errorCode);
}
