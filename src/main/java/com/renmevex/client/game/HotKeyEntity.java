package com.renmevex.client.game;

/**
 * A hot search keyword of the store.
 */
public class HotKeyEntity {
    private String keyName;
    private String order;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
