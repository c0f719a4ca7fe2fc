/*
 * Callback asked to play the sound identified by an integer id.
 */
package com.calberio.autoconfig.control;

public interface OnSoundListener {
	public void onPlaySound(int soundId);
}
