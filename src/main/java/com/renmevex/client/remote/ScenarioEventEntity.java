/*
 * Mutable holder for one game scenario event: a package name plus integer mode, scenario and event
 * keys. The package name defaults to "" and each of the three keys defaults to -1 until set.
 */
package com.renmevex.client.remote;

public class ScenarioEventEntity {
    private String packageName = "";
    private int modeId = -1;
    private int scenarioKey = -1;
    private int eventKey = -1;


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getScenarioKey() {
        return scenarioKey;
    }

    public void setScenarioKey(int scenarioKey) {
        this.scenarioKey = scenarioKey;
    }

    public int getEventKey() {
        return eventKey;
    }

    public void setEventKey(int eventKey) {
        this.eventKey = eventKey;
    }

    /**
     * Quotes packageName, so an empty name shows as '' in the output.
     */
    @Override
    public String toString() {
        return "ScenarioEventEntity{" +
                "packageName='" + packageName + '\'' +
                ", modeId=" + modeId +
                ", scenarioKey=" + scenarioKey +
                ", eventKey=" + eventKey +
                '}';
    }
}
