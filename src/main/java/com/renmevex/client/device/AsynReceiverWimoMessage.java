/*
 * Listens on a fixed UDP port for pipe-separated device messages, turns each datagram into a
 * WimoMessage and forwards the result to DeviceManager according to its command type. The thread
 * loops in receiveData until stopReceiverWimoMessage clears the shared static flag and closes the
 * shared static socket. Closing makes the blocked receive throw, so the loop rechecks the flag and
 * ends. parseWimoMessage splits the text and hands it to responseMessage. That method resets the
 * heartbeat counter in AsynSendAliveMessage, reports discovered or connected devices, or reports a
 * device state, with the JSON payload read by one of three parse helpers.
 */
package com.renmevex.client.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

class AsynReceiverWimoMessage extends Thread {
    /**
     * Shared by every instance: each constructor sets it true, and stopReceiverWimoMessage sets it
     * false for all running receivers at once.
     */
    public static boolean flag = true;
    /**
     * Static, so at most one socket is bound at a time; run creates it only when none exists, and
     * stopping sets it back to null so the next run binds afresh.
     */
    private static DatagramSocket datagramSocket = null;
    private Context context = null;
    private byte[] buffer = null;
    private ByteBuffer requestMessage = null;
    private DatagramPacket datagramPacket = null;

    public AsynReceiverWimoMessage(Context context) {
        flag = true;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (datagramSocket == null) {
                // Binding the fixed port throws SocketException if it is already taken; that is
                // logged and the thread ends without receiving anything.
                datagramSocket = new DatagramSocket(64165);
            }
            TL.d("CalberioDevice", "receive devices data flag outer:" + flag);
            receiveData();
        } catch (SocketException e) {
            Log.e("CalberioDevice", "socket exception" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e2) {
            Log.e("CalberioDevice", "socket outer exception");
            e2.printStackTrace();
        }
    }

    private void receiveData() {
        while (flag) {
            TL.d("CalberioDevice", "receive devices data flag:" + flag);
            try {
                // A fresh zeroed 1024-byte buffer for each packet keeps bytes of a longer earlier
                // datagram out of this one; datagrams longer than 1024 bytes are cut short.
                this.buffer = new byte[1024];
                this.datagramPacket = new DatagramPacket(this.buffer, this.buffer.length);
                // Blocks until a datagram arrives. An IOException, including the one raised when
                // stopReceiverWimoMessage closes the socket, is printed, and the loop goes back to
                // check the flag.
                datagramSocket.receive(this.datagramPacket);
                this.requestMessage = ByteBuffer.wrap(this.datagramPacket.getData());
                // The return value is ignored because parseWimoMessage dispatches the message
                // itself through responseMessage.
                parseWimoMessage(this.context, this.requestMessage);
                this.requestMessage.clear();
                this.buffer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopReceiverWimoMessage() {
        // The flag is cleared before closing because the close wakes the blocked receive, and the
        // loop must then see false to exit instead of waiting again.
        flag = false;
        if (datagramSocket != null) {
            TL.d("stopReceiverWimoMessage");
            datagramSocket.close();
        }
        datagramSocket = null;
    }

    /**
     * Synchronized on the class, so concurrent callers parse and dispatch one message at a time.
     * Returns null for a null buffer or for fewer than seven fields.
     */
    public static synchronized WimoMessage parseWimoMessage(Context context, ByteBuffer message) {
        WimoMessage mWimoMessage;
        TL.d("CalberioDevice", "parseWimoMessage receive null message and return:" + (message == null));
        if (message == null) {
            mWimoMessage = null;
        } else {
            mWimoMessage = new WimoMessage();
            // The whole backing array is decoded, not just the received length; trim strips the
            // trailing zero bytes left in the 1024-byte buffer, since they sort below space.
            String s = new String(message.array()).trim();
            TL.d("CalberioDevice", "parseWimoMessage s:" + s);
            // Fields are split on '|' in a fixed order: ip, display name, version, system version,
            // uuid, command type, command, then optional data. For example a|b|c|d|e|2049|0|{...}
            // gives eight fields with the JSON as data, while seven fields leave data unset.
            String[] data = s.split("\\|");
            if (data.length < 7) {
                message.clear();
                return null;
            }
            mWimoMessage.setIpAddress(data[0]);
            mWimoMessage.setDisplayName(data[1]);
            mWimoMessage.setVersion(data[2]);
            mWimoMessage.setSystemVersion(data[3]);
            mWimoMessage.setUuid(data[4]);
            mWimoMessage.setCommandType(data[5]);
            mWimoMessage.setCommand(data[6]);
            if (data.length >= 8) {
                mWimoMessage.setData(data[7]);
            }
            message.clear();
            responseMessage(context, mWimoMessage);
        }
        return mWimoMessage;
    }

    /**
     * Builds a DeviceEntity from the sender's name, IP and version, then routes on command type;
     * an unparsable type becomes -1 and, like any unknown type, falls to default and is dropped.
     */
    private static void responseMessage(Context context, WimoMessage request) {
        int command;
        int commandType;
        try {
            // The command type is parsed without trimming, while the command below is trimmed; a
            // failed parse gives -1, which matches no case.
            commandType = Integer.parseInt(request.getCommandType());
        } catch (NumberFormatException e) {
            commandType = -1;
            TL.e("CalberioDevice", "[responseMessage] " + e.toString());
        }
        String displayName = new String(request.getDisplayName()).trim();
        String ipAddress = new String(request.getIpAddress()).trim();
        String version = new String(request.getVersion()).trim();
        try {
            command = Integer.parseInt(request.getCommand().trim());
        } catch (NumberFormatException e) {
            command = -1;
            TL.e("CalberioDevice", "[responseMessage] " + e.toString());
        }
        TL.d("CalberioDevice", "[responseMessage command] " + command);
        DeviceEntity deviceEntity = new DeviceEntity(displayName, ipAddress, version, 0);
        switch (commandType) {
            // A reply of the same type this client sends as its heartbeat resets the
            // unanswered-beat count, so AsynSendAliveMessage does not report the device lost.
            case 1281:
                AsynSendAliveMessage.clearIndex();
                return;
            case 2049:
                // Discovery replies are reported whatever the command value is.
                parseDiscoverReplyData(deviceEntity, request.getData());
                TL.d("CalberioDevice", "DISCOVERY_REPLY Device = " + deviceEntity.toString());
                DeviceManager.getInstance(context).reportSearchedDevice(deviceEntity);
                return;
            case 2050:
                parseConnectionReplyData(deviceEntity, request.getData() == null ? null : request.getData().trim());
                TL.d("CalberioDevice", "CONNECTION_REPLY Device = " + deviceEntity.toString() + " ** command:" + command);
                // Command 0 reports a connection and 1 reports the device as preempted; -1 from a
                // failed parse and any other value are ignored, although the entity was already
                // filled.
                if (command == 0) {
                    DeviceManager.getInstance(context).reportConnectedDevice(deviceEntity);
                    return;
                } else if (1 == command) {
                    DeviceManager.getInstance(context).reportDevicePreempted();
                    return;
                } else {
                    return;
                }
            case 2051:
                int innerCommand = 0;
                try {
                    // Parsed again without trim; a failure leaves 0, which is not 257, so the
                    // reply is dropped.
                    innerCommand = Integer.parseInt(request.getCommand());
                } catch (Exception e2) {
                }
                if (innerCommand == 257) {
                    parseCheckStateReplyData(deviceEntity, request.getData() == null ? null : request.getData().trim());
                    DeviceManager.getInstance(context).reportDeviceState(deviceEntity);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Null or empty data leaves the entity untouched, and malformed JSON is printed while the
     * entity stays unchanged. An absent packageName or sessionId becomes an empty string and an
     * absent Support3D becomes false. An absent key, channelId or rankingId leaves that field
     * unset.
     */
    private static void parseConnectionReplyData(DeviceEntity deviceEntity, String data) {
        if (data != null && !"".equals(data)) {
            TL.d("CalberioDevice", "[parseConnectionReplyData]:" + data);
            try {
                JSONObject jSONObject = new JSONObject(data);
                if (jSONObject.has("key")) {
                    deviceEntity.setKey(jSONObject.getString("key"));
                }
                if (jSONObject.has("channelId")) {
                    deviceEntity.setChannelId(jSONObject.getString("channelId"));
                }
                if (jSONObject.has("rankingId")) {
                    deviceEntity.setRankingId(jSONObject.getString("rankingId"));
                }
                if (jSONObject.has("packageName")) {
                    deviceEntity.setOpenedGamePackageName(jSONObject.getString("packageName"));
                } else {
                    deviceEntity.setOpenedGamePackageName("");
                }
                if (jSONObject.has("sessionId")) {
                    deviceEntity.setSessionID(jSONObject.getString("sessionId"));
                } else {
                    deviceEntity.setSessionID("");
                }
                if (jSONObject.has("Support3D")) {
                    // Any value other than the string 0, such as 1 or true, counts as 3D support.
                    deviceEntity.setSupport3D(!"0".equals(jSONObject.getString("Support3D")));
                } else {
                    deviceEntity.setSupport3D(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same rules as parseConnectionReplyData for key, channelId, sessionId and rankingId,
     * but reads no package name or 3D flag.
     */
    private static void parseDiscoverReplyData(DeviceEntity deviceEntity, String data) {
        if (data != null && !"".equals(data)) {
            TL.d("CalberioDevice", "parseDiscoverReplyData:" + data);
            try {
                JSONObject jSONObject = new JSONObject(data);
                if (jSONObject.has("key")) {
                    deviceEntity.setKey(jSONObject.getString("key"));
                }
                if (jSONObject.has("channelId")) {
                    deviceEntity.setChannelId(jSONObject.getString("channelId"));
                }
                if (jSONObject.has("sessionId")) {
                    deviceEntity.setSessionID(jSONObject.getString("sessionId"));
                } else {
                    deviceEntity.setSessionID("");
                }
                if (jSONObject.has("rankingId")) {
                    deviceEntity.setRankingId(jSONObject.getString("rankingId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The state is set only when data is non-empty, valid JSON; otherwise the entity keeps its
     * state, and the initial 1 in status is never written on its own.
     */
    private static void parseCheckStateReplyData(DeviceEntity deviceEntity, String data) {
        int status = 1;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                boolean isConncted = false;
                boolean isPaying = false;
                if (jsonObject.has("isDeviceConnected")) {
                    // Only 0 or 1 change the flag; a missing key or any other value leaves it
                    // false.
                    String tmp = jsonObject.optString("isDeviceConnected");
                    if ("0".equalsIgnoreCase(tmp)) {
                        isConncted = false;
                    } else if ("1".equalsIgnoreCase(tmp)) {
                        isConncted = true;
                    }
                }
                if (jsonObject.has("isPaying")) {
                    String tmp2 = jsonObject.optString("isPaying");
                    if ("0".equalsIgnoreCase(tmp2)) {
                        isPaying = false;
                    } else if ("1".equalsIgnoreCase(tmp2)) {
                        isPaying = true;
                    }
                }
                // state codes: 0 idle, 1 idle with a phone connected, 4 paying with a phone
                // connected, 5 paying with none
                if (isPaying) {
                    if (isConncted) {
                        status = 4;
                    } else {
                        status = 5;
                    }
                } else if (isConncted) {
                    status = 1;
                } else {
                    status = 0;
                }
                // For example {"isDeviceConnected":"1","isPaying":"1"} gives 4, while
                // {"isPaying":"1"} alone gives 5.
                deviceEntity.setState(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
