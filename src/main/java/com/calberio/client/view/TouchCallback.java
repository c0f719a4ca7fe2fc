/*
 * A single no-argument callback that reports a touch to the implementer.
 */
package com.calberio.client.view;

public interface TouchCallback {
    void onTouchCallback();
}
