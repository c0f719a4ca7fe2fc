/*
 * Callback for phone binding, giving the general response and an untyped target.
 */
package com.renmevex.client.user;

public interface OnBindPhoneListener {
	void onBindingPhone(ResponseGeneralEntity entity, Object target);
}
