/*
 * Callback asked to vibrate, with the vibration kind given as an integer.
 */
package com.calberio.autoconfig.control;

public interface OnVibrationListener {
	public void onVibrate(int vibrationType);
}
