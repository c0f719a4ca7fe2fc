/*
 * Sends one-shot text commands to a remote device over TCP. Each request method builds a string
 * made of a numeric command code followed by '|'-separated arguments. It passes that string to
 * sendMessage together with the current value of the shared static port, which starts at 5055 and
 * changes only through resetPort. sendMessage opens a fresh socket on a new thread, writes the
 * bytes once and closes the socket; it returns nothing, so no reply or result comes back through
 * this class. Only sendPayMessageToTV goes through buildPayMessage, which wraps the text in JSON
 * and encrypts it with a time-derived key from Secret.
 */
package com.renmevex.client.remote;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/> 远程控制接口实现类 Socket Class
 */
final class SimpleRemoteControl implements IRemoteControl {

    /**
     * Volatile so that the double-checked test in getInstance sees a fully constructed object when
     * another thread created it.
     */
    private static volatile SimpleRemoteControl instance;
    /**
     * Command codes, sent as the first '|'-separated field of every message; each request method
     * uses one of them.
     */
    private static final int CMD_SCREEN_SHOT = 992;
    private static final int CMD_GET_GAME_SCENE = 1008;
    private static final int CMD_KILL_PROCESS = 991;
    private static final int CMD_APPLICATION_LIST = 993;
    private static final int CMD_UNINSTALL_APP = 998;
    private static final int CMD_DELETE_APP_FILE = 1005;
    private static final int CMD_OPEN_APP = 997;
    private static final int CMD_DOWNLOAD_APP = 994;
    private static final int CMD_INSTALL_APP = 996;
    public static final int CMD_SP_STATE = 1003;
    private static final int CMD_PAY = 1010;
    private static final int CMD_USER_INFO = 1011;
    private static final int CMD_CALIBRATION = 1012;
    private static final int CMD_SCAN_DEVICE = 1013;
    private static final int CMD_CLEAN_DEVICE = 1014;
    private static final int CMD_APP_ICON = 1017;
    private static final int CMD_CLOSE_APP_PAK = 1018;
    /**
     * Not final, because resetPort overwrites it. Request methods read it at call time, so a
     * change affects only later requests. It is static, so one port is shared by every caller of
     * this class.
     */
    private static int CMD_OPERATE_PORT = 5055;

    private SimpleRemoteControl() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, so calls after
     * the first return without synchronizing.
     */
    public static SimpleRemoteControl getInstance() {
        if (instance == null) {
            synchronized (SimpleRemoteControl.class) {
                if (instance == null) {
                    instance = new SimpleRemoteControl();
                }
            }
        }
        return instance;
    }

    @Override
    public void requestScreenshot(String server) {
        // Bare command with no arguments; the message is just "992".
        sendMessage("" + CMD_SCREEN_SHOT, server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestApplicationList(String server) {
        StringBuilder sb = new StringBuilder(30);
        // Sends "993|4.2", the same string that requestApplicationListToC sends.
        sb.append(CMD_APPLICATION_LIST);
        sb.append('|');
        sb.append("4.2");
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestTvGameCurScenario(String server) {
        sendMessage(CMD_GET_GAME_SCENE + "", server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestApplicationListToB(String server) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_APPLICATION_LIST);
        sb.append('|');
        // Only the second field differs from requestApplicationList, giving "993|ToB".
        sb.append("ToB");
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestApplicationListToC(String server) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_APPLICATION_LIST);
        sb.append('|');
        sb.append("4.2");
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);

    }

    @Override
    public void requestOpenApplication(String server, String packageName, String classFeature) {
        // Sends "997|packageName|classFeature". A null argument is appended as the text "null".
        // Values are not escaped, so any argument must not contain '|', or it would read as an
        // extra separator.
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_OPEN_APP);
        sb.append('|');
        sb.append(packageName);
        sb.append('|');
        sb.append(classFeature);
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestDownloadApplication(String server, String url, String gameName, String imageUrl, String packageName) {
        StringBuilder sb = new StringBuilder(30);
        // The fields follow the parameter order without server:
        // "994|url|gameName|imageUrl|packageName".
        sb.append(CMD_DOWNLOAD_APP);
        sb.append('|');
        sb.append(url);
        sb.append('|');
        sb.append(gameName);
        sb.append('|');
        sb.append(imageUrl);
        sb.append('|');
        sb.append(packageName);
  	  Log.d("xgp","downloadAPPString是"+sb.toString());
	  TL.d("CalberioLevelOneControl", sb.toString());
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestInstallApplication(String server, String filePath, String gameName, String imageUrl) {
        StringBuilder sb = new StringBuilder(30);
        // "996|filePath|gameName|imageUrl"; unlike the download command, no package name is sent.
        sb.append(CMD_INSTALL_APP);
        sb.append('|');
        sb.append(filePath);
        sb.append('|');
        sb.append(gameName);
        sb.append('|');
        sb.append(imageUrl);
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestUninstallApplication(String server, String packageName) {
        StringBuilder sb = new StringBuilder(30);
        // Sends "998|packageName".
        sb.append(CMD_UNINSTALL_APP);
        sb.append('|');
        sb.append(packageName);
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestDeleteApplicationFile(String server, String packageName) {
        StringBuilder sb = new StringBuilder(30);
        // Sends "1005|packageName".
        sb.append(CMD_DELETE_APP_FILE);
        sb.append('|');
        sb.append(packageName);
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestExitApplication(String server) {
        // Bare command with no arguments; the message is just "991".
        sendMessage(CMD_KILL_PROCESS + "", server, CMD_OPERATE_PORT);
    }

    @Override
    public void reportSPState(String server, boolean isSucceed) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_SP_STATE);
        sb.append('|');
        // The boolean is encoded as a digit: true sends "1003|1" and false sends "1003|0".
        if (isSucceed) {
            sb.append(1);
        } else {
            sb.append(0);
        }
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void sendPayMessageToTV(String server, String msg) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_PAY);
        sb.append('|');
        // The part after '|' is the encrypted JSON built by buildPayMessage, not the raw msg.
        sb.append(buildPayMessage(msg));
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }
    
    @Override
    public void sendGameControlMessageToTV(String server, String msg) {
    	 StringBuilder sb = new StringBuilder(30);
         // Uses the same command code as the payment message, but msg is appended as is, without
         // buildPayMessage's JSON wrapping and encryption.
         sb.append(CMD_PAY);
         sb.append('|');
         sb.append(msg);
         sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
	}

    @Override
    public void sendUserInfoToTV(String server, String msg) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_USER_INFO);
        sb.append('|');
        // msg is appended unchanged: "1011|msg".
        sb.append(msg);
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void sendCalibrationMsg(String server, int type) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_CALIBRATION);
        sb.append('|');
        // A type of 2, for example, sends "1012|2".
        sb.append(type);
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    @Override
    public void requestScanDevice(String server) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_SCAN_DEVICE);
        sb.append('|');
        // The argument is always the fixed "1", so the message is "1013|1".
        sb.append("1");
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);

    }

    @Override
    public void requestCleanDevice(String server, String cleanJson) {
        StringBuilder sb = new StringBuilder(30);
        sb.append(CMD_CLEAN_DEVICE);
        sb.append('|');
        // Same fixed "1" as the scan command, then the caller's JSON: "1014|1|cleanJson".
        sb.append("1");
        sb.append('|');
        sb.append(cleanJson);
        sendMessage(sb.toString(), server, CMD_OPERATE_PORT);
    }

    /**
     * Puts msg under "msg" in a JSON object and encrypts that object's text with a key from
     * Secret.createPayKey. The result is returned as JSON with the encrypted text under "data" and
     * the instant in milliseconds under "time".
     */
    private String buildPayMessage(String msg) {
        JSONObject dataJO = new JSONObject();
        try {
            dataJO.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One Date supplies both the key and the "time" field, so they describe the same instant.
        // The key resolves only to the second, while "time" keeps the milliseconds.
        Date date = new Date();
        JSONObject rootJO = new JSONObject();
        try {
            // If encryption fails, Secret.DESEncrypt returns "", so "data" holds an empty string
            // rather than being absent.
            rootJO.put("data", Secret.DESEncrypt(dataJO.toString(), Secret.createPayKey(date)));
            rootJO.put("time", String.valueOf(date.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootJO.toString();
    }

    /**
     * synchronized covers only starting the thread; the socket work runs after this method
     * returns. Messages from calls made close together may therefore reach the server in any
     * order, and the caller never learns whether a send succeeded.
     */
    public synchronized void sendMessage(final String data, final String serviceIp, final int port) {
        /**
         * 在线程中进行socket通信
         */
        new Thread(new Runnable() {

            @Override
            public void run() {
                Socket clientSocket = null;
                OutputStream outputStream = null;
                try {
                    clientSocket = new Socket();
                    // Waits at most 5000 ms to connect. A timeout or refusal throws IOException,
                    // which is printed, and the message is dropped without a retry.
                    clientSocket.connect(new InetSocketAddress(serviceIp, port), 5000);
                    outputStream = clientSocket.getOutputStream();
                    // getBytes uses the platform default charset. No length prefix or terminator
                    // is added; the connection closing right after the write is what ends the
                    // message.
                    outputStream.write(data.getBytes());
                    outputStream.flush();

            	  Log.d("xgp","data是"+data);
        	  TL.d("CalberioLevelOneControl", "[SimpleRemoteControl] data:"+data);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both are null-checked because connect or getOutputStream can fail before
                    // they are set. The stream is closed before the socket.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (clientSocket != null) {
                            clientSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    @Override
    public void resetPort(int port) {
        // Applies to requests made after this call; sends already started keep the port they were
        // given.
        CMD_OPERATE_PORT = port;
    }

    @Override
    public void requestAppIcon(String server, String gamePackageName) {
        // Sends "1017|gamePackageName".
        sendMessage(CMD_APP_ICON+"|"+gamePackageName,server,CMD_OPERATE_PORT);
    }

    @Override
    public void closeGame(String server, String gamePackageName) {
        // Sends "1018|gamePackageName".
        sendMessage(CMD_CLOSE_APP_PAK+"|"+gamePackageName,server,CMD_OPERATE_PORT);
    }
}
