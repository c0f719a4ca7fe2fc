/*
 * Callback for new-user registration, giving the general response and an untyped object.
 */
package com.renmevex.client.user;

public interface OnRegisterNewUserListener {
	void OnRegisterNewUser(ResponseGeneralEntity entity, Object object);
}
