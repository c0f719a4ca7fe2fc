/*
 * Callback for a local event, identified only by an integer event type.
 */
package com.calberio.autoconfig.control;

public interface OnLocalEventListener {
	public void onEvent(int eventType);
}
