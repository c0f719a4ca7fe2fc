/*
 * A KeyMapEntity that also carries a scenario key string, which stays null until set.
 */
package com.calberio.autoconfig.entity;

public class ScenarioChangeKeyMapEntity extends KeyMapEntity {
	private String nextScenarioKey;
	
	public String getNextScenarioKey() {
		return nextScenarioKey;
	}
	
	public void setNextScenarioKey(String nextScenarioKey) {
		this.nextScenarioKey = nextScenarioKey;
	}
}
