package com.calberio.autoconfig.entity;

/**
 * A button that sends a key, action, command or local event; keyValue is its code.
 */
public class KeyMapEntity extends MapEntity {
	private int keyValue = 0;

	public int getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(int keyValue) {
		this.keyValue = keyValue;
	}

	@Override
	public String toString() {
		return super.toString() + "keyValue: " + keyValue + "    ";
	}
}
