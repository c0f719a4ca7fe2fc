/*
 * Callback reporting a scenario change with voucher, package name and key.
 */
package com.renmevex.client.remote;

public interface OnGameDirectScenarioChangeListener {
    void onScenarioChange(String voucher,String packageName,String key);
}
