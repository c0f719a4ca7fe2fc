/*
 * Callback receiving a loaded game mode together with its package name and event type.
 */
package com.calberio.autoconfig.control;

import com.calberio.autoconfig.entity.GameModeEntity;

public interface OnModelLoadListener {
	public void onModelLoaded(GameModeEntity gameModeEntity, String packageName,
			int eventType);
}
