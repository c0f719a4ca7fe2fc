/*
 * Sends raw byte payloads over UDP through one lazily created shared datagram socket, and sends
 * string payloads over TCP on a new background thread per call. All three static methods lock on
 * the class, so creating, using and closing the shared socket cannot interleave. Closing resets
 * the field to null, so the next UDP send opens a fresh socket.
 */
package com.renmevex.client.device;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * send message of index to device.
 */
class SendWimoMessage {
	private static DatagramSocket datagramSocket;

	public synchronized static void sendMessage(byte[] argData, String argIpAddress, int argPort) throws IOException {
		if(datagramSocket == null){
			datagramSocket = new DatagramSocket();
		}
		TL.d("CalberioDevice", "[INDEX] send heartbeat message. ip:"+argIpAddress + ", port:"+argPort);
		datagramSocket.send(new DatagramPacket(argData, argData.length, new InetSocketAddress(
				argIpAddress, argPort)));

	}
	
	public synchronized static void closeDatagramSocket(){
		if(datagramSocket != null){
			datagramSocket.disconnect();
			datagramSocket.close();
			datagramSocket = null;
		}
	}
	
	public synchronized static void sendTCPMessage(final String argData,final String serviceIp,final int argPort) {
		TL.d("CalberioDevice", argData);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				OutputStream out = null;
				Socket socket = null;
				try {
					socket = new Socket();
					// The 5000 ms connect timeout bounds how long the worker thread can block; I/O
					// failures are only printed and are not reported to the caller.
					socket.connect(new InetSocketAddress(serviceIp, argPort), 5000);
					out = socket.getOutputStream();
					
					out.write(argData.getBytes());
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						if(out != null){
							out.close();
						}
						if(socket != null){
							socket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
}
