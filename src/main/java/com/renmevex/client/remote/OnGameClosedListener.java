/*
 * Callback reporting a game closed, by package name, with result code.
 */
package com.renmevex.client.remote;

public interface OnGameClosedListener {
    void onGameClosed(String gamePackageName, int code);
}
