package com.renmevex.client.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives the box's screenshots, asked for with 992: the box connects to the phone's TCP port
 * 5060, writes one encoded image (PNG or JPEG) and closes. Each one is handed on as a message
 * with what 1 and the Bitmap, which is null when the bytes do not decode.
 */
class AsynReceiverScreenshot extends Thread {
	public static final int SCREENSHOT_PORT = 5060;
	private final Handler handler;
	private volatile boolean running = true;
	private ServerSocket serverSocket;
	private volatile Socket clientSocket;

	/** Listens at once, so a screenshot asked for right after is not refused. */
	public AsynReceiverScreenshot(Handler handler) {
		this.handler = handler;
		try {
			serverSocket = new ServerSocket(SCREENSHOT_PORT);
		} catch (IOException e) {
			TL.e("CalberioLevelOneControl", "[AsynReceiverScreenshot] " + e);
			running = false;
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				clientSocket = socket;
				if (!running) {
					socket.close();
				}
				socket.setSoTimeout(10 * 1000);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					InputStream in = socket.getInputStream();
					byte[] bytes = new byte[8192];
					int n;
					while ((n = in.read(bytes)) != -1) {
						baos.write(bytes, 0, n);
					}
				} finally {
					socket.close();
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
				handler.obtainMessage(1, bitmap).sendToTarget();
			} catch (IOException e) {
				TL.d("CalberioLevelOneControl", "[AsynReceiverScreenshot] " + e);
			}
		}
	}

	/** Returns once the port is free again, so that a new receiver can listen on it. */
	public void stopReceiverSrceenshot() {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			Socket socket = clientSocket;
			if (socket != null) {
				socket.close();
			}
			join(1000);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
