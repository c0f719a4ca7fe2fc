/*
 * Reads microphone audio in a loop on its own thread, averages the loudness of each read, and
 * posts Handler messages when the averaged level crosses BLOW_BOUNDARY. In mode 0 each loud window
 * sends EVT_DOWN_UP. In mode 1 a loud window sends EVT_DOWN and a later quiet one sends EVT_UP.
 * stopRecord ends the loop, after which the recorder is released.
 */
package com.calberio.voicerecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

public class RecordThread extends Thread {
	private static int SAMPLE_RATE_IN_HZ = 44100;
	private static int BLOW_BOUNDARY = 40;
	private int bufferSize = 100;// 声音录制缓冲区 记录值越大的时候，获取的值的大小越受影响
	private volatile boolean stop = false;// 停止录制标志
	private final int[] param = {8, 40, 3};// [0]:每一次循环的休息时间;[1]每一次采集声音的时间;[2]当[0]的次数大于[2]的时候，也计算最终值;
	private AudioRecord audioRecord;// 用于录制的类
	private Handler handler;// 处理录制返回值结果的句柄

	public static final int EVT_DOWN = 0x01;
	public static final int EVT_UP = 0x02;
	public static final int EVT_DOWN_UP = 0xF00;
	private int state = 0;// 记录当前时候大过边界值
	private int mode = 0;// 0：点击模式 1：长按模式

	/**
	 * Sizes the buffer to the platform minimum for 44100 Hz mono 16-bit PCM; the recorder created
	 * here is released at the end of run.
	 */
	public RecordThread(Handler handler) {
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		this.handler = handler;
	}

	public void stopRecord() {
		this.stop = true;
	}

	public boolean getRecordStatus() {
		return this.stop;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void run() {
		// A stopRecord call made before run begins is kept, so the loop does not start.
		try {
			audioRecord.startRecording();
			byte[] buffer = new byte[bufferSize];
			int times = 0;// 执行while循环的次数
			int sum = 0;// 采样值之和的阈值
			while (!stop) {
				times++;
				sleep(param[0]);
				// 1.获取此段时间内的平均阈值
				long start = System.currentTimeMillis();
				int length = audioRecord.read(buffer, 0, bufferSize);// 录制参数次数的缓冲区
				length += 1;// 防止除以零
				int value = 0;// 记录看的平均值
				// The loop covers the whole buffer, and the two bytes of each 16-bit sample count
				// separately.
				for (int i = 0; i < buffer.length; i++) {
					value += Math.abs(buffer[i]);// buffer[i]有可能为负数 不能用if(buffer[i]>0)value+=buffer[i];排除
				}
				// The sum is divided by bytes read plus one; for example, a read of 1000 bytes
				// summing 40040 gives 40.
				value = value / length;
				System.out.println("value:" + value);
				sum += value;
				// 3.到时间后进行一次累加
				long end = System.currentTimeMillis();
				long cost = end - start;
				// A window closes when one read took at least 40 ms or after more than 3
				// iterations, and its result is the mean of the window's values.
				if (cost >= param[1] || times > param[2]) {
					int result = sum / times;
					times = 0;
					sum = 0;
					// A result of exactly 40 triggers nothing in either mode.
					if (mode == 0 && result > BLOW_BOUNDARY) {// 点击模式发送点击事件
						handler.sendEmptyMessage(EVT_DOWN_UP);
						// Restarting at times 1 with sum 0 inflates the divisor: three more reads
						// flush at times 4, so their mean is scaled by 3/4.
						times = 1;
					}
					if (mode == 1 && state == 0 && result > BLOW_BOUNDARY) {// 长按模式触发按下事件
						state = 1;// 改变状态为按下状态
						handler.sendEmptyMessage(EVT_DOWN);
						times = 1;
					}
					if (mode == 1 && state == 1 && result < BLOW_BOUNDARY) {// 长按模式触发抬起事件
						state = 0;// 改变状态为抬起状态
						handler.sendEmptyMessage(EVT_UP);
						// With times 3 the next iteration flushes alone at times 4, so a single
						// reading must exceed 160 to send EVT_DOWN again.
						times = 3;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Marks the thread stopped so getRecordStatus reports true after any exit, including
			// an exception.
			stop = true;
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
			bufferSize = 100;
		}
	}
}
