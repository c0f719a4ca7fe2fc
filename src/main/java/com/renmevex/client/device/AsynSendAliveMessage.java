/*
 * Sends a type-1281 heartbeat WimoMessage to one device on a Timer and reports the device lost
 * after too many unanswered beats. The static index counts beats sent since the last reply, and
 * AsynReceiverWimoMessage calls clearIndex when a 1281 reply arrives. getAsynSendAliveMessage
 * returns one shared instance, and each startSend call replaces the running timer.
 */
package com.renmevex.client.device;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

class AsynSendAliveMessage {
    private static AsynSendAliveMessage asynSendAliveMessage = null;
    /**
     * Shared between this timer's thread and the receiver thread that calls clearIndex.
     */
    private static int index = 0;
    private Context context;
    private Timer timer;
    private byte[] aliveWimoMessageData;

    public static AsynSendAliveMessage getAsynSendAliveMessage(Context context) {
        if (asynSendAliveMessage == null) {
            asynSendAliveMessage = new AsynSendAliveMessage(context);
        }
        return asynSendAliveMessage;
    }

    /**
     * delay and repeat are milliseconds passed to Timer.schedule. With limit 3 and no replies,
     * ticks one to three each send a beat, and the fourth reports loss and stops the timer.
     */
    public void startSend(final int delay, final int repeat, final int limit, final String ipAddress) {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.timer = new Timer();
        index = 0;
        try {
            this.aliveWimoMessageData = DeviceManager.getWimoMessage(this.context, 1281, "0").toString().getBytes();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        // If building the payload failed on the first call, the field is still null, so nothing is
        // scheduled.
        if (this.aliveWimoMessageData == null) {
            stopTimer();
            return;
        }
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
                try {
                    // too many unanswered heartbeats: the device is considered lost
                    if (AsynSendAliveMessage.index >= limit) {
                        DeviceManager.getInstance(AsynSendAliveMessage.this.context).reportLossDevice();
                        AsynSendAliveMessage.this.stopTimer();
                    } else {
                        AsynSendAliveMessage.index++;
                        TL.d("CalberioDevice", "[INDEX] send heartbeat message. index:" + AsynSendAliveMessage.index);
                        SendWimoMessage.sendMessage(AsynSendAliveMessage.this.aliveWimoMessageData, ipAddress, DeviceManager.DEVICE_PORT);
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }, delay, repeat);
    }

    private AsynSendAliveMessage(Context context) {
        this.context = context;
    }

    public static void clearIndex() {
        TL.d("CalberioDevice", "[INDEX] reset index. current index value:" + index);
        index = 0;
    }

    public void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            System.gc();
        }
    }
}
