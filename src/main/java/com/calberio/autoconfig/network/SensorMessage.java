package com.calberio.autoconfig.network;

/**
 * One sensor reading for the sensor port (5051, or 5058 for some boxes).
 * 
 * Wire format, chosen here and read by the TV-box stand-in: x, y and z joined by
 * SEPARATING_CHARACTER, each as Float.toString, in the style of TMouseMessage: "0.5|-9.81|0.0".
 */
class SensorMessage implements IMessage {
	private float x;
	private float y;
	private float z;

	public SensorMessage(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public byte[] toBytes() {
		return new StringBuilder().append(x).append(SEPARATING_CHARACTER).append(y)
				.append(SEPARATING_CHARACTER).append(z).toString().getBytes();
	}
}
