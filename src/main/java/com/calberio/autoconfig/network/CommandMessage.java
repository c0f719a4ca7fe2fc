/*
 * Carries one operate code, -1 until set, and sends it as its decimal text, so 42 becomes the
 * bytes of "42".
 */
package com.calberio.autoconfig.network;

class CommandMessage implements IMessage {

	private int operateCode = -1;

	public CommandMessage() {
	}

	public CommandMessage(int operateCode) {
		super();
		this.operateCode = operateCode;
	}

	public int getOperateCode() {
		return operateCode;
	}

	public void setOperateCode(int operateCode) {
		this.operateCode = operateCode;
	}

	@Override
	public byte[] toBytes() {
		return String.valueOf(operateCode).getBytes();
	}

}
