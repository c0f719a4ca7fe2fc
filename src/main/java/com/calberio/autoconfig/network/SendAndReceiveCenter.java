/*
 * Queues outgoing messages and sends them as UDP datagrams from a single background thread, and
 * also offers one-shot TCP sends. getInstance creates the singleton, and its constructor starts
 * that thread. sendMessage resolves the target address, then appends the message and address to
 * two parallel queues under lockQueue and notifies. The thread polls one pair at a time, sends
 * msg.toBytes() through UDPSend's shared static DatagramSocket, and waits on lockQueue whenever
 * the queue is empty. TCPSend opens a fresh socket on a new thread for each call.
 */
package com.calberio.autoconfig.network;

import android.os.Process;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 单例模式
 * 
 */
class SendAndReceiveCenter {
	/**
	 * Only read or written while holding lockQueue; the send thread is the sole consumer.
	 */
	private Queue<IMessage> msgQueue = new LinkedList();
	// The address each queued message was sent to, in the same order as msgQueue.
	private Queue<InetSocketAddress> addressQueue = new LinkedList<InetSocketAddress>();
	/**
	 * Static monitor serving two roles: mutual exclusion for both queues and the wait/notify
	 * signal that wakes the send thread.
	 */
	private static final Object lockQueue = new Object();
	/**
	 * volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
	 */
	private static volatile SendAndReceiveCenter instance = null;
	private boolean isRunFlag = false;
	private String ip = null;
	private int port = 0;

	/**
	 * Static and shared, so repeated sends to an unchanged target reuse one already-resolved
	 * address object.
	 */
	private static InetSocketAddress lastInetSocketAddress;

	/**
	 * Constructing the singleton starts "MessageSendThread", so the first getInstance call
	 * launches it.
	 */
	private SendAndReceiveCenter() {
		startSendThread();
	}

	public static SendAndReceiveCenter getInstance() {
		if (null == instance) {
			synchronized (SendAndReceiveCenter.class) {
				if (null == instance) {
					instance = new SendAndReceiveCenter();
				}
			}
		}

		return instance;
	}
	
	/**
	 * A null ip drops the message. The target address is rebuilt only when ip or port differs from
	 * the last call, or port is 0. It is kept statically, and each queued message goes to the
	 * address that was current when it was queued.
	 */
	public synchronized void sendMessage(IMessage messge, String ip, int port) {
		if (ip == null) {
			return;
		}
		// Example: two calls with the same ip and port 8000 reuse the address; a following call
		// with port 8001 rebuilds it. compareTo requires an exact, case-sensitive string match.
		if (this.ip == null || this.ip.compareTo(ip) != 0 
				|| this.port != port || this.port == 0 
				|| null == lastInetSocketAddress) {
			
			TL.d("CalberioBaseControl", "create new InetSocketAddress:"+ ip+","+port);
			lastInetSocketAddress = new InetSocketAddress(ip, port);
			this.ip = ip;
			this.port = port;
		}

		// Nested inside this method's own lock; notify wakes the send thread if it is waiting in
		// its empty-queue check.
		synchronized (lockQueue) {
			msgQueue.offer(messge);
			addressQueue.offer(lastInetSocketAddress);
			lockQueue.notify();
		}
	}

	/**
	 * Both overloads lazily create one static DatagramSocket on an ephemeral local port and reuse
	 * it for every destination.
	 */
	public static class UDPSend {
		private static DatagramSocket datagramSocket = null;

		public static void sendMessage(byte[] argData, String argIpAddress,
				int argPort) throws IOException {
			if (null == datagramSocket) {
				datagramSocket = new DatagramSocket();
			}
			DatagramPacket packet = new DatagramPacket(argData, argData.length,
					new InetSocketAddress(argIpAddress, argPort));
			datagramSocket.send(packet);
		}

		public static void sendMessage(byte[] argData, InetSocketAddress address) throws IOException {
			if (null == datagramSocket) {
				datagramSocket = new DatagramSocket();
			}
			
			// The payload is decoded with the platform default charset only for the log line.
			TL.d("CalberioBaseControl", "UDP send:"+address.getPort()+","+ new String(argData));
			
			DatagramPacket packet = new DatagramPacket(argData, argData.length,
					address);
			datagramSocket.send(packet);
		}

		/**
		 * Resetting to null makes the next sendMessage recreate the socket lazily.
		 */
		public static void closeDatagramSocket() {
			if (null != datagramSocket) {
				datagramSocket.disconnect();
				datagramSocket.close();
				datagramSocket = null;
			}
		}
	}

	/**
	 * The static socket field is used only by closeSocket; sendMessage works with its own local
	 * socket.
	 */
	public static class TCPSend {
		private static Socket socket = null;

		/**
		 * Each call spawns a thread, and the method lock covers only the thread start. The connect
		 * timeout is 5 * 1000 = 5000 ms, the finally block closes the socket even if connect or
		 * write throws, and IOExceptions are only printed.
		 */
		public static synchronized void sendMessage(final String argData, final String serviceIp, final int argPort) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Socket socket = new Socket();
						try {
							socket.connect(new InetSocketAddress(serviceIp,
									argPort), 5 * 1000);
							OutputStream out = socket.getOutputStream();
							out.write(argData.getBytes());
							out.flush();
							out.close();
						} finally {
							socket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}

		public static void closeSocket() {
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					TL.e("CalberioBaseControl", "close socket error!" + e.toString());
				} finally {
					socket = null;
				}

			}
		}
	}

	/**
	 * Pairs are polled under the lock but sent outside it, so sendMessage callers are not blocked
	 * during network I/O.
	 */
	private Runnable sendRunable = new Runnable() {
		@Override
		public void run() {
			// Raised priority to keep queued messages flowing promptly.
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			while (isRunFlag) {
				IMessage msg;
				InetSocketAddress address;
				synchronized (lockQueue) {
					msg = msgQueue.poll();
					address = addressQueue.poll();
				}
				
				if (null != msg) {
					try {
						// send data
						UDPSend.sendMessage(msg.toBytes(), address);
					} catch (IOException e) {
						TL.d("CalberioBaseControl","send message error:"+e.toString());
					}

				}
				// The empty check runs under the same lock that sendMessage offers under, so a
				// message queued after the poll is seen here rather than missed before wait.
				synchronized (lockQueue) {
					if (msgQueue.size() == 0) {
						try {
							lockQueue.wait(); // wait for notify
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	public synchronized void setSendThreadRunFlag(boolean value) {
		this.isRunFlag = value;
	}

	public synchronized boolean getSendThreadRunFlag() {
		return isRunFlag;
	}

	/**
	 * 开启发送线程
	 */
	public void startSendThread() {
		// A second call while the flag is true only logs a warning and starts no new thread.
		if (!getSendThreadRunFlag()) {
			setSendThreadRunFlag(true);
			TL.d("CalberioBaseControl", "startSendThread [SendAndReceiveCenter]");
			new Thread(sendRunable, "MessageSendThread").start();
		} else {
			TL.d("CalberioBaseControl", "warning: SendThread already running  [SendAndReceiveCenter]");
		}
	}
}
