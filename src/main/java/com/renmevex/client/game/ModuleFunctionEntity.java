package com.renmevex.client.game;

/**
 * Module function entity.
 */
public class ModuleFunctionEntity {
    /**
     * Switch id.
     */
    private int switchId;
    /**
     * Is open.
     */
    private boolean isOpen;

    /**
     * Gets switch id.
     *
     * @return the switch id
     */
    public int getSwitchId() {
        return switchId;
    }

    /**
     * Sets switch id.
     *
     * @param switchId the switch id
     */
    public void setSwitchId(int switchId) {
        this.switchId = switchId;
    }

    /**
     * Is open boolean.
     *
     * @return the boolean
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Sets open.
     *
     * @param open the open
     */
    public void setOpen(boolean open) {
        // The field is named isOpen, while the accessors isOpen/setOpen expose a boolean property
        // "open".
        isOpen = open;
    }
}
