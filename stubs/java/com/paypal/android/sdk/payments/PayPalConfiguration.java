/*
 * Stand-in for the PayPal Android SDK (README, "Stand-ins"): the merchant's settings that the
 * cashier hands to the PayPal service and payment screen.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
	public static final String ENVIRONMENT_PRODUCTION = "production";

	private String environment;
	private String clientId;

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}
}
