/*
 * Every outgoing message serializes itself to bytes; the separators serve text formats.
 */
package com.calberio.autoconfig.network;

interface IMessage {
	public static final String SEPARATING_CHARACTER = "|";
	public static final String SEPARATING_CHARACTER_TOUCH_VALUES_GROUP = ",";

	/**
	 * 将信息转换为byte[]
	 * 
	 * @return byte[]消息对应
	 */
	public byte[] toBytes();

}
