/*
 * Holds one pointer event (operation type, touch type, touch state, x, y) and serializes it as the
 * five values joined by "|", encoded with the platform default charset. For example, (1, 2, 0.5f,
 * 10f, 20f) becomes "1|2|0.5|10.0|20.0".
 */
package com.calberio.autoconfig.network;

class TMouseMessage implements IMessage {

	private int opreateType;
	private int touchType;
	/**
	 * float, so toBytes prints it with a decimal part, such as "0.0".
	 */
	private float touchState; 
	private float x = 0.00f;
	private float y = 0.00f;

	public TMouseMessage() {
	}

	public TMouseMessage(int argOpreateType) {
		this.opreateType = argOpreateType;
	}

	public TMouseMessage(int argOpreateType, int argTouchType,
			float argTouchState, float argX, float argY) {
		this.opreateType = argOpreateType;
		this.touchType = argTouchType;
		this.touchState = argTouchState;
		this.x = argX;
		this.y = argY;
	}

	@Override
	public byte[] toBytes() {

		StringBuffer sb = new StringBuffer();
		sb.append(opreateType);
		sb.append("|");
		sb.append(touchType);
		sb.append("|");
		sb.append(touchState);
		sb.append("|");
		sb.append(x);
		sb.append("|");
		sb.append(y);
		return sb.toString().getBytes();
	}

	public int getOpreateType() {
		return opreateType;
	}

	public void setOpreateType(int opreateType) {
		this.opreateType = opreateType;
	}

	public int getTouchType() {
		return touchType;
	}

	public void setTouchType(int touchType) {
		this.touchType = touchType;
	}

	public float getTouchState() {
		return touchState;
	}

	/**
	 * Takes an int that is widened to float, although the field and its getter are float.
	 */
	public void setTouchState(int touchState) {
		this.touchState = touchState;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

}
