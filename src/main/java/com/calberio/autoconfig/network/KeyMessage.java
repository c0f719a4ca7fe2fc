/*
 * Builds a button message as pipe-separated text: key type, then key code, then the action only
 * when it is not -1. For example, type 1 with code "66" and action 0 gives "1|66|0", while the
 * two-argument constructor gives "1|66".
 */
package com.calberio.autoconfig.network;

import com.calberio.autoconfig.utility.TL;

class KeyMessage implements IMessage {
	public static int TYPE_KEY = 1;
	public static int TYPE_ACTION = 2;
	public static int TYPE_INPUT = 3;

	private int keyType = TYPE_KEY;
	private String keyCode = "-1";
	private int keyAction = -1;

	public KeyMessage(int keyType, String keyCode) {
		super();
		this.keyType = keyType;
		this.keyCode = keyCode;
	}

	/**
	 * action不为-1时会一并传递给tv。
	 * 
	 * @param keyType
	 * @param keyCode
	 * @param action
	 */
	public KeyMessage(int keyType, String keyCode, int action) {
		super();
		this.keyType = keyType;
		this.keyCode = keyCode;
		this.keyAction = action;
	}

	@Override
	public byte[] toBytes() {
		StringBuilder sb = null;
		// -1 marks "no action", so an action of -1 is never sent.
		if (keyAction != -1) {
			sb = new StringBuilder().append(keyType).append(SEPARATING_CHARACTER).append(keyCode).append(SEPARATING_CHARACTER).append(keyAction);

		} else {
			sb = new StringBuilder().append(keyType).append(SEPARATING_CHARACTER).append(keyCode);
		}
		TL.d("CalberioBaseControl", "KeyMessage content:" + sb.toString());
		return sb.toString().getBytes();

	}
}
