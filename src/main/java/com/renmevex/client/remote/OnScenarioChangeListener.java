/*
 * Callback reporting a game's scenario change as package, mode and key strings.
 */
package com.renmevex.client.remote;

public interface OnScenarioChangeListener {
    void onScenarioChange(String gamePackageName,String modeId,String scenarioKey);
}
