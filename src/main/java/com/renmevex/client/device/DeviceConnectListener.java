/*
 * Callbacks for a device connection's lifecycle (start, success, timeout, loss, disconnect and
 * state check), each given the DeviceEntity involved.
 */
package com.renmevex.client.device;

public interface DeviceConnectListener {
    void connectionsucceed(DeviceEntity deviceEntity);

    void connectingTimeout(DeviceEntity deviceEntity, Object obj);

    void lossConnection(DeviceEntity deviceEntity, int i);

    void startConnection(DeviceEntity deviceEntity);

    void checkDeviceStateResult(DeviceEntity deviceEntity);

    void disconnectSucceed(DeviceEntity deviceEntity);
}
