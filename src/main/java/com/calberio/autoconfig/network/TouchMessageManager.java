/*
 * Merges touch streams from several devices, told apart by ip, into one float[][] frame per cycle.
 * addTouchEvent finds or creates a per-device SingleDeviceTouch, ranks the device on its first
 * DOWN since the last reset, re-sorts the device list by rank, enqueues the message and notifies.
 * A worker thread started by the constructor repeatedly takes one message from each device, or
 * repeats that device's last event with DOWN turned into MOVE, and remaps every device's pointer
 * ids into one shared id space. It then concatenates the rows in device-rank order and hands the
 * result to the listener. Ranks and id maps are reset once no device holds a last event.
 */
package com.calberio.autoconfig.network;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

final class TouchMessageManager {

	public final static String TAG = TouchMessageManager.class.getSimpleName();
	/**
	 * Event types, read from column 0 of each row.
	 */
	public final static int UP = 0;
	public final static int DOWN = 1;
	public final static int MOVE = 2;

	public interface MergeTouchEventListener {

		public void onMergeTouchEvent(float[][] touchData);

	}

	/**
	 * Per-device state: a message queue guarded by its own lock, the device-to-global pointer id
	 * map, a rank, and a copy of the last non-UP event.
	 */
	public static class SingleDeviceTouch {
		/**
		 * Marks a device as unranked. Ranks count up from 1, so the ascending sort places unranked
		 * devices after ranked ones.
		 */
		public static final int SORT_RESET_VALUE = 255;
		private Queue<TouchMessage> msgQueue = new LinkedList<TouchMessage>();
		private Object lock = new Object();
		private SparseIntArray pointIdMap = new SparseIntArray(10); // oldKey =
																	// newValue

		private String ip = "";
		private int sortFlag = SORT_RESET_VALUE;

		private TouchMessage lastEventData;

		public SingleDeviceTouch() {

		}

		public int getPointId(int oldPointId) {
			// Returns -1 for an unmapped id, which setPointId tests with < 0.
			return pointIdMap.get(oldPointId, -1);
		}

		public void addPointId(int oldPointId, int newPointId) {
			pointIdMap.put(oldPointId, newPointId);
		}

		public void clearPointIdMap() {
			pointIdMap.clear();
		}

		public int getSortFlag() {
			return sortFlag;
		}

		public void setSortFlag(int sortFlag) {
			this.sortFlag = sortFlag;
		}

		public void resetSortFlag() {
			this.sortFlag = SORT_RESET_VALUE;
		}

		/**
		 * Returns a 4-column deep copy in which DOWN rows become MOVE. The rewrite is also applied
		 * to the stored lastEventData, so later repeats read MOVE too. Example: a stored row [1,
		 * x, y, 0] is returned as [2, x, y, 0].
		 */
		public TouchMessage getLastEventData() {
			if (lastEventData != null) {
				TouchMessage tempTouchEntity = new TouchMessage();
				float[][] lastTouchData = lastEventData.getValues();
				float[][] tempTouchData = new float[lastTouchData.length][4];// [0]: eventType, [3]: pointId
				for (int i = 0; i < tempTouchData.length; i++) {
					if (lastTouchData[i][0] == DOWN) {
						lastTouchData[i][0] = MOVE;
					}
					for (int j = 0; j < tempTouchData[i].length; j++) {
						tempTouchData[i][j] = lastTouchData[i][j];
					}
				}
				tempTouchEntity.setValues(tempTouchData);

				printTouchData(lastTouchData, "lastTouchData:");
				printTouchData(tempTouchData, "copy lastTouchData:");
				return tempTouchEntity;
			}
			return null;
		}

		public boolean hasLastEventData() {
			return lastEventData != null;
		}

		public void setLastEventData(TouchMessage lastEventData) {
			this.lastEventData = lastEventData;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public int size() {
			synchronized (lock) {
				return msgQueue.size();
			}
		}

		public void inQueue(TouchMessage msg) {
			synchronized (lock) {
				msgQueue.offer(msg);
				TL.d(TAG, "msgQueue size:" + msgQueue.size() + ", ip:" + ip);
			}
		}

		public void clearMessageQueue() {
			synchronized (lock) {
				msgQueue.clear();
			}
		}

		/**
		 * The copy is taken before the worker rewrites the returned message's column 3, so
		 * lastEventData keeps the device's own pointer ids, which the id map can translate again
		 * when the event is repeated.
		 */
		public TouchMessage outQueue() {
			TouchMessage msg;
			synchronized (lock) {
				msg = msgQueue.poll();
			}
			if (msg != null) {
				// A lone UP row means the device has lifted its last pointer, so it stops
				// contributing repeated frames.
				if (msg.getValues().length <= 1 && msg.getValues()[0][0] == UP) {
					lastEventData = null;
				} else { // [function]:设置上次触摸事件,以供子线程同步时使用
							// 条件:排除所有单点UP事件
					printTouchData(msg.getValues(), "set lastTouchData:");
					TouchMessage tempTouchEntity = new TouchMessage();
					float[][] lastTouchData = msg.getValues();
					float[][] tempTouchData = new float[lastTouchData.length][4];// [0]: eventType, [3]: pointId
					for (int i = 0; i < tempTouchData.length; i++) {
						for (int j = 0; j < tempTouchData[i].length; j++) {
							tempTouchData[i][j] = lastTouchData[i][j];
						}
					}
					tempTouchEntity.setValues(tempTouchData);
					lastEventData = tempTouchEntity;
				}
			}
			return msg;
		}

	}

	private static class ComparatorSingleDeviceTouch implements
			Comparator<SingleDeviceTouch> {

		@Override
		public int compare(SingleDeviceTouch lhs, SingleDeviceTouch rhs) {
			int flag = 0;
			if (lhs.getSortFlag() > rhs.getSortFlag()) {
				flag = 1;
			} else if (lhs.getSortFlag() < rhs.getSortFlag()) {
				flag = -1;
			} else {
				flag = 0;
			}
			return flag;
		}

	};

	private List<SingleDeviceTouch> deviceTouchList = new ArrayList<SingleDeviceTouch>(
			5);
	/**
	 * Guards deviceTouchList changes, the worker's per-cycle scan and the worker's wait/notify.
	 */
	private Object lock = new Object();
	/**
	 * currentSortFlag is the last rank handed out; pointIdCount is the next global pointer id to
	 * assign.
	 */
	private int currentSortFlag = 0;
	private int pointIdCount = 0;
	private ComparatorSingleDeviceTouch mComparatorSingleDeviceTouch = new ComparatorSingleDeviceTouch();

	private MergeTouchEventListener mMergeTouchEventListener;

	public void setMergeTouchEventListener(MergeTouchEventListener listener) {
		this.mMergeTouchEventListener = listener;
	}

	public TouchMessageManager() {

		new Thread(mInjectTimerRunnable, "TouchMessageManagerThread").start();
	}

	/**
	 * Both callers hold lock. Every queue is checked, with no early exit.
	 */
	private boolean hasEventToHandle() {
		boolean hasEvent = false;
		for (SingleDeviceTouch tempSingleDeviceTouch : deviceTouchList) {
			if (tempSingleDeviceTouch.size() > 0) {
				hasEvent = true;
			}
		}
		return hasEvent;
	}
	
	/**
	 * Runs only from addTouchEvent. When no device has a last event, ranks restart at 0, global
	 * ids restart at 0, and every device goes back to unranked with an empty id map.
	 */
	private void checkAndResetSortFlag(){
		synchronized (lock) {
		boolean shouldResetSortFlag = true;
		for (SingleDeviceTouch tempSingleDeviceTouch : deviceTouchList) {
			if (tempSingleDeviceTouch.hasLastEventData()) {
				shouldResetSortFlag = false;
				break;
			}
		}
		if (shouldResetSortFlag == true) {
			// 所有设备Up时,重置排序序列,以及清空映射表,且现有数据项不会受到影响
			TL.d(TAG, "[SortFlag] resetSortFlag");
			this.currentSortFlag = 0;
			this.pointIdCount = 0;
			for (SingleDeviceTouch tempSingleDeviceTouch : deviceTouchList) {
				tempSingleDeviceTouch.resetSortFlag();
				tempSingleDeviceTouch.clearPointIdMap();
			}
		}
		}
	}

	/**
	 * Worker-only state: mCurrentHandleTouch collects this cycle's messages in device-list order,
	 * and totalPointCount sizes the merged array.
	 */
	private Runnable mInjectTimerRunnable = new Runnable() {

		private List<TouchMessage> mCurrentHandleTouch = new ArrayList<TouchMessage>(5);
		private float[][] mTouchData;
		private int totalPointCount = 0;

		// Rewrites column 3 in place on the array returned by getValues. Example: device A's
		// pointers 0 and 1 map to 0 and 1; device B's pointer 0 then maps to 2, and B's later rows
		// with pointer 0 reuse 2 from its map.
		private void setPointId(TouchMessage touchEntity,
				SingleDeviceTouch singleDeviceTouch) {
			totalPointCount += touchEntity.getValues().length;
			float[][] touchData = touchEntity.getValues();
			for (int i = 0; i < touchData.length; i++) {
				int newPointId = singleDeviceTouch
						.getPointId((int) touchData[i][3]);
				if (newPointId < 0) {
					newPointId = pointIdCount;
					pointIdCount++;
					singleDeviceTouch.addPointId((int) touchData[i][3],
							newPointId);
				}
				TL.d(TAG, "add touch data: oldPointId:"
						+ (int) touchData[i][3] + ", newPointId:" + newPointId);
				touchData[i][3] = newPointId;
			}
			printTouchData(touchData, "add touch data:");
			mCurrentHandleTouch.add(touchEntity);
		}

		public void run() {

			while (true) {
				totalPointCount = 0;
				synchronized (lock) {
					// Devices with an empty queue but a last event repeat it, so their fingers
					// stay present in the merged frame.
					if (hasEventToHandle()) {
						for (SingleDeviceTouch tempSingleDeviceTouch : deviceTouchList) {
							TouchMessage tempTouchEntity = tempSingleDeviceTouch
									.outQueue();
							if (tempTouchEntity != null) {// [function]:有数据,则设置pointId
								setPointId(tempTouchEntity,
										tempSingleDeviceTouch);
							} else {
								tempTouchEntity = tempSingleDeviceTouch
										.getLastEventData();
								if (tempTouchEntity != null) {// [function]:没有数据,且上一次事件不为空,则复制最后一次事件
									setPointId(tempTouchEntity,
											tempSingleDeviceTouch);
								}
							}
						}
					}
				}

				// merge data
				if (totalPointCount != 0) {
					TL.d(TAG, "mCurrentHandleTouch size:" + mCurrentHandleTouch.size()
							+ ", totalPointCount:" + totalPointCount);
				}
				// A single message is passed on as is, with no copy.
				if (1 == mCurrentHandleTouch.size()) {
					// single touch, no merge needed
					mTouchData = mCurrentHandleTouch.get(0).getValues();
					printTouchData(mTouchData, null);

					if (mMergeTouchEventListener != null) {
						mMergeTouchEventListener.onMergeTouchEvent(mTouchData);
					}

				} else if (mCurrentHandleTouch.size() > 1) {
					// Rows are copied by reference in list order. Example: A has 2 rows and B has
					// 1, so totalPointCount is 3, A fills indexes 0 and 1, and B fills index 2.
					mTouchData = new float[totalPointCount][4];

					// 将所有touch合并数据
					int pointStartIndex = 1;
					for (int i = 0; i < mCurrentHandleTouch.size(); i++) {
						TouchMessage tempTouchEntity = mCurrentHandleTouch.get(i);
						for (int j = 0; j < tempTouchEntity.getValues().length; j++) {
							mTouchData[pointStartIndex - 1 + j] = tempTouchEntity
									.getValues()[j];
						}
						pointStartIndex += tempTouchEntity.getValues().length;
					}

					printTouchData(mTouchData, null);

					if (mMergeTouchEventListener != null) {
						mMergeTouchEventListener.onMergeTouchEvent(mTouchData);
					}
				}
				// Cleared every cycle so the next frame starts empty.
				mCurrentHandleTouch.clear();

				synchronized (lock) {
					// addTouchEvent enqueues before notifying under this lock, so an event added
					// before this check is seen here, and one added later arrives with a notify
					// after wait begins.
					if (!hasEventToHandle()) {
						try {
							lock.wait(); // wait for notify
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

	};

	/**
	 * Columns are separated by commas and rows by "|"; a null preTag uses the default "touchData:
	 * " prefix.
	 */
	public static void printTouchData(float[][] touchData, String preTag) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < touchData.length; i++) {
			for (int j = 0; j < touchData[i].length; j++) {
				sb.append(touchData[i][j]);
				if (j < touchData[i].length - 1) {
					sb.append(",");
				}
			}
			if (i < touchData.length - 1) {
				sb.append("|");
			}
		}
		if (preTag != null) {
			TL.d(TAG, preTag + sb.toString());
		} else {
			TL.d(TAG, "touchData: " + sb.toString());
		}
	}
	
	/**
	 * 外部调用该接口添加触摸事件
	 * @param ip 设备地址,用于区分不同的设备
	 * @param msg 触摸事件
	 * 实现原理:
	 * 1.所有事件均放入消息队列中,供子线程使用并处理
	 * 2.只有所有设备都没有上次触摸事件时才会重置排序序列,排序序列只对DOWN事件起作用(排序序列跟每个设备绑定)
	 * */
	public void addTouchEvent(String ip, TouchMessage msg) {
		SingleDeviceTouch mSingleDeviceTouch = null;

		// The incoming ip is compared case-insensitively with the trimmed ip stored at creation.
		for (SingleDeviceTouch singleDeviceTouch : deviceTouchList) {
			if (ip.equalsIgnoreCase(singleDeviceTouch.getIp())) {
				mSingleDeviceTouch = singleDeviceTouch;
				break;
			}
		}
		if (mSingleDeviceTouch == null) {
			mSingleDeviceTouch = new SingleDeviceTouch();
			mSingleDeviceTouch.setIp(ip.trim());
			synchronized (lock) {
				deviceTouchList.add(mSingleDeviceTouch);
			}
		}

		// Only the first row's type is checked here and below.
		if (msg.getValues()[0][0] == DOWN) {
			TL.d(TAG, "[addTouchEvent] ip:" + ip + ", size:"
					+ mSingleDeviceTouch.size());
		}

		// Resetting before ranking gives the first DOWN after all devices have lifted rank 1.
		checkAndResetSortFlag();

		// A device is ranked at most once per reset period. Re-sorting puts devices that touched
		// earlier first in the merged frame.
		if (mSingleDeviceTouch.getSortFlag() == SingleDeviceTouch.SORT_RESET_VALUE
				&& msg.getValues()[0][0] == DOWN) {
			// 重新标记排序数,且同一个对象最多只被标记一次,即使消息队列有多个DOWN连续发生
			TL.d(TAG, "[SortFlag] ip:" + mSingleDeviceTouch.getIp()
					+ ", currentSortFlag:" + currentSortFlag);
			mSingleDeviceTouch.setSortFlag(++currentSortFlag);
			synchronized (lock) {
				Collections.sort(deviceTouchList, mComparatorSingleDeviceTouch);
			}
		}

		// Enqueue before notifying, so the woken worker's hasEventToHandle check sees the message.
		mSingleDeviceTouch.inQueue(msg);
		synchronized (lock) {
			lock.notify();
		}
	}

}
