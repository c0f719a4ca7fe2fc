package com.renmevex.client.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calberio.client.data.collection.DeviceInfo;
import com.calberio.client.utils.SavePreferencesData;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds TV boxes on the Wi-Fi, connects to one and keeps the connection alive. Requests go as
 * {@link WimoMessage}s to the box's UDP port 64164; its replies come back to port 64165, where
 * {@link AsynReceiverWimoMessage} parses them and calls the report methods below. Listeners are
 * told on the main thread.
 */
public class DeviceManager {
    /**
     * The phone's requests besides discovery (257) and heartbeat (1281): the box answers a connect
     * with 2050 and a state check with 2051; a disconnect has no answer.
     */
    static final int CONNECT = 258;
    static final int CHECK_STATE = 259;
    static final int DISCONNECT = 260;
    static final int DEVICE_PORT = 64164;
    /** AsynSearchDevice sends for 5 s; replies that come within one more second count too. */
    static final int SEARCH_TIME = 6000;
    static final int CONNECT_TIMEOUT = 5000;
    /** A heartbeat each second; three unanswered in a row lose the box. */
    static final int HEARTBEAT_DELAY = 1000;
    static final int HEARTBEAT_REPEAT = 1000;
    static final int HEARTBEAT_LIMIT = 3;

    private static DeviceManager instance;
    private static volatile DeviceEntity connectedDevice;
    private final Context context;
    private final AsynReceiverWimoMessage receiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final List<DeviceEntity> devices = new ArrayList<DeviceEntity>();
    private final List<DeviceConnectListener> connectListeners = new CopyOnWriteArrayList<DeviceConnectListener>();
    private DeviceSearchListener searchListener;
    private DeviceEntity connectingDevice;
    private Object connectingObj;

    private final Runnable searchFinished = new Runnable() {
        @Override
        public void run() {
            if (searchListener != null) {
                searchListener.searchFinished();
            }
        }
    };

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            DeviceEntity device = connectingDevice;
            connectingDevice = null;
            for (DeviceConnectListener listener : connectListeners) {
                listener.connectingTimeout(device, connectingObj);
            }
        }
    };

    private DeviceManager(Context context) {
        this.context = context;
        receiver = new AsynReceiverWimoMessage(context);
        receiver.start();
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Once per manager: a second call, as the service makes on its way out, leaves a newer one alone. */
    public void destroyInstance() {
        synchronized (DeviceManager.class) {
            if (instance != this) {
                return;
            }
            instance = null;
        }
        handler.removeCallbacksAndMessages(null);
        AsynSendAliveMessage.getAsynSendAliveMessage(context).stopTimer();
        AsynReceiverWimoMessage.stopReceiverWimoMessage();
        try {
            // the port is free again once the receiver has left its receive
            receiver.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sender.shutdown();
        connectedDevice = null;
    }

    public static boolean isConnected() {
        return connectedDevice != null;
    }

    public static DeviceEntity getConnectedDevice() {
        return connectedDevice;
    }

    public static boolean isSupport3D() {
        DeviceEntity device = connectedDevice;
        return device != null && device.isSupport3D();
    }

    /** The connected box's key, else the key of the box connected last. */
    public static String getManufacturerKey(Context context) {
        DeviceEntity device = connectedDevice;
        if (device != null) {
            return device.getKey();
        }
        return SavePreferencesData.getSavePreferencesData(context).getLastConnectedKey();
    }

    /** This phone's message of the given type, as the box reads it. */
    static WimoMessage getWimoMessage(Context context, int commandType, String command)
            throws SocketException, PackageManager.NameNotFoundException {
        DeviceInfo info = DeviceInfo.getInstance(context);
        WimoMessage message = new WimoMessage();
        message.setIpAddress(info.getLocalIP());
        message.setDisplayName(info.getDeviceModel());
        message.setVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        message.setSystemVersion(info.getSysVersion());
        message.setUuid(info.getUuid());
        message.setCommandType(String.valueOf(commandType));
        message.setCommand(command);
        return message;
    }

    public void setDeviceSearchListener(DeviceSearchListener listener) {
        searchListener = listener;
    }

    public void addDeviceConnectListener(DeviceConnectListener listener) {
        if (!connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeDeviceConnectListener(DeviceConnectListener listener) {
        connectListeners.remove(listener);
    }

    public List<DeviceEntity> getDevices() {
        return devices;
    }

    public boolean hasDevice() {
        return !devices.isEmpty();
    }

    /** A search started while one runs starts over. */
    public void startSearch() {
        handler.removeCallbacks(searchFinished);
        // Posted: the home screen starts a search before its device list exists. The known devices
        // are cleared with the shown list, before any reply of this search is reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                if (searchListener != null) {
                    searchListener.startSearch();
                }
            }
        });
        new AsynSearchDevice(context).execute();
        handler.postDelayed(searchFinished, SEARCH_TIME);
    }

    public void checkDeviceState(DeviceEntity device) {
        send(CHECK_STATE, null, device.getIpAddress());
    }

    /** False while another connection is under way. */
    public boolean startConnect(DeviceEntity device, Object customObj, String openId) {
        if (connectingDevice != null) {
            return false;
        }
        connectingDevice = device;
        connectingObj = customObj;
        for (DeviceConnectListener listener : connectListeners) {
            listener.startConnection(device);
        }
        send(CONNECT, TextUtils.isEmpty(openId) ? null : "{\"openId\":\"" + openId + "\"}", device.getIpAddress());
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
        return true;
    }

    public void sendDisConnectMsg(String ip) {
        send(DISCONNECT, null, ip);
        final DeviceEntity device = connectedDevice;
        connectedDevice = null;
        AsynSendAliveMessage.getAsynSendAliveMessage(context).stopTimer();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceConnectListener listener : connectListeners) {
                    listener.disconnectSucceed(device);
                }
            }
        });
    }

    private void send(final int commandType, final String data, final String ip) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WimoMessage message = getWimoMessage(context, commandType, "0");
                    message.setData(data);
                    SendWimoMessage.sendMessage(message.toString().getBytes(), ip, DEVICE_PORT);
                } catch (IOException e) {
                    TL.e("CalberioDevice", "[send] " + e);
                } catch (PackageManager.NameNotFoundException e) {
                    TL.e("CalberioDevice", "[send] " + e);
                }
            }
        });
    }

    void reportSearchedDevice(final DeviceEntity device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (devices.contains(device)) {
                    return;
                }
                devices.add(device);
                if (searchListener != null) {
                    searchListener.searchDevice(device);
                }
            }
        });
    }

    void reportDeviceState(final DeviceEntity device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = devices.indexOf(device);
                if (index >= 0) {
                    devices.get(index).setState(device.getState());
                }
                for (DeviceConnectListener listener : connectListeners) {
                    listener.checkDeviceStateResult(device);
                }
            }
        });
    }

    void reportConnectedDevice(final DeviceEntity device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(connectTimeout);
                connectingDevice = null;
                connectedDevice = device;
                AsynSendAliveMessage.getAsynSendAliveMessage(context).startSend(HEARTBEAT_DELAY, HEARTBEAT_REPEAT,
                        HEARTBEAT_LIMIT, device.getIpAddress());
                for (DeviceConnectListener listener : connectListeners) {
                    listener.connectionsucceed(device);
                }
            }
        });
    }

    /** Another phone took the box over. */
    void reportDevicePreempted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lose(1);
            }
        });
    }

    /** The box stopped answering the heartbeat. */
    void reportLossDevice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceEntity device = lose(0);
                if (device != null) {
                    devices.remove(device);
                    if (searchListener != null) {
                        searchListener.lossDevice(device);
                    }
                }
            }
        });
    }

    private DeviceEntity lose(int state) {
        DeviceEntity device = connectedDevice;
        if (device == null) {
            return null;
        }
        connectedDevice = null;
        AsynSendAliveMessage.getAsynSendAliveMessage(context).stopTimer();
        for (DeviceConnectListener listener : connectListeners) {
            listener.lossConnection(device, state);
        }
        return device;
    }
}
