/*
 * Callback reporting a scenario event with voucher, package and event key.
 */
package com.renmevex.client.remote;

public interface OnGameDirectScenarioEventListener {
    void onScenarioEvent(String voucher,String packageName,String eventKey);
}
