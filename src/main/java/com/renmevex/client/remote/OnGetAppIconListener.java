/*
 * Callback delivering an icon address for the given game package name.
 */
package com.renmevex.client.remote;

public interface OnGetAppIconListener {
    void onIconRecCallback(String gamePackageName,String irUrl);
}
