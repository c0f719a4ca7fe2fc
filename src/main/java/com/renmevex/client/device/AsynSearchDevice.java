/*
 * Runs a short device search in the background. It first unicasts a type-257 WimoMessage three
 * times to one configured host, then sends the same message to a group or broadcast address ten
 * times at 500 ms intervals. Replies are not read here but come back through
 * AsynReceiverWimoMessage. The socket and the Wi-Fi multicast lock set up in the constructor are
 * released in onPostExecute.
 */
package com.renmevex.client.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class AsynSearchDevice extends AsyncTask<String, String, Boolean> {
    private MulticastSocket multicastSocket;
    private InetAddress receiveAddress;
    private DatagramPacket dataPacket;
    private Context context = null;
    /**
     * The target comes from the renmevex.lan system property and defaults to the limited broadcast
     * address; doInBackground reads the same property with a different default for its unicast
     * sends.
     */
    private String multicastHost = System.getProperty("renmevex.lan", "255.255.255.255");
    private WifiManager.MulticastLock multicastLock;

    public AsynSearchDevice(Context context) {
        this.multicastSocket = null;
        try {
            this.context = context;
            // Acquires the Wi-Fi multicast lock, which closeSocket releases once the search ends.
            allowMulticast();
            this.multicastSocket = new MulticastSocket();
            this.multicastSocket.setTimeToLive(64);
            // Passing true disables local loopback, so this device does not receive its own search
            // packets.
            this.multicastSocket.setLoopbackMode(true);
            this.receiveAddress = InetAddress.getByName(this.multicastHost);
            this.multicastSocket.joinGroup(this.receiveAddress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            WimoMessage localMsg = DeviceManager.getWimoMessage(this.context, 257, "0");
            for (int i = 0; i < 3; i++) {
                SendWimoMessage.sendMessage(localMsg.toString().getBytes(), System.getProperty("renmevex.lan", "192.168.43.1"), DeviceManager.DEVICE_PORT);
                TL.d("CalberioDevice", "send 192.168.43.1 for first");
            }
            byte[] data = DeviceManager.getWimoMessage(this.context, 257, "0").toString().getBytes();
            this.dataPacket = new DatagramPacket(data, data.length, this.receiveAddress, DeviceManager.DEVICE_PORT);
            int time = 0;
            // Ten sends spaced 500 ms apart keep the search running for about five seconds.
            while (time < 10) {
                this.multicastSocket.send(this.dataPacket);
                time++;
                TL.d("CalberioDevice", "send search commad time:" + time);
                Thread.sleep(500L);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
            return false;
        } catch (InterruptedException e3) {
            // An interrupted sleep still counts as a successful search, unlike I/O or package
            // lookup failures, which return false.
            e3.printStackTrace();
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        closeSocket();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    public void closeSocket() {
        try {
            // leaveGroup applies only to a multicast address, so it is skipped for the broadcast
            // default.
            if (this.receiveAddress.isMulticastAddress()) this.multicastSocket.leaveGroup(this.receiveAddress);
            this.multicastSocket.disconnect();
            this.multicastSocket.close();
            this.multicastSocket = null;
            this.multicastLock.release();
            System.gc();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void allowMulticast() {
        WifiManager wifi = (WifiManager) this.context.getSystemService("wifi");
        this.multicastLock = wifi.createMulticastLock("multicast.test");
        this.multicastLock.acquire();
    }
}
