package com.renmevex.client.device;

/** Told on the main thread how a search for TV boxes goes. */
public interface DeviceSearchListener {
    void startSearch();

    void searchDevice(DeviceEntity device);

    void lossDevice(DeviceEntity device);

    void searchFinished();
}
