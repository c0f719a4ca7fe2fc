package com.calberio.autoconfig.network;

/**
 * A mouse event for the mouse port (5052).
 * 
 * Wire format, chosen here and read by the TV-box stand-in: eventType, flag, x and y joined by
 * SEPARATING_CHARACTER, the ints plain and the floats as Float.toString: "2|1|12.5|30.0".
 */
class MouseMessage implements IMessage {
	private int eventType;
	private int flag;
	private float x;
	private float y;

	public MouseMessage(int eventType, int flag, float x, float y) {
		this.eventType = eventType;
		this.flag = flag;
		this.x = x;
		this.y = y;
	}

	@Override
	public byte[] toBytes() {
		return new StringBuilder().append(eventType).append(SEPARATING_CHARACTER).append(flag)
				.append(SEPARATING_CHARACTER).append(x).append(SEPARATING_CHARACTER).append(y)
				.toString().getBytes();
	}
}
