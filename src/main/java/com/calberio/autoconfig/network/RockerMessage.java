package com.calberio.autoconfig.network;

/**
 * Gamepad axis values for the rocker port (5059). Each row is [source, axis, value], for example
 * {1, 16, -1} for the hat X axis (16) pushed left.
 * 
 * Wire format, chosen here and read by the TV-box stand-in: the same as TouchMessage, values of
 * a row joined by ",", rows by "|": "1.0,16.0,-1.0".
 */
class RockerMessage implements IMessage {
	private float[][] values;

	public RockerMessage(float[][] values) {
		this.values = values;
	}

	@Override
	public byte[] toBytes() {
		return TouchMessage.rowsToText(values).getBytes();
	}
}
