/*
 * Changes a signed-in account's password from secret1 to secret2 through the form. It then checks
 * that the screen sets result code 101 and that a fresh login with the new password returns status
 * 1.
 */
package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.calberio.client.CalberioApplication;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the password, after which the user logs in again with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	@Test
	public void changesThePasswordAndAsksForANewLogin() throws Exception {
		AccountCalls.signIn("13900000061", "secret1");
		ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(screen, R.id.edit_current_pwd, "secret1");
		type(screen, R.id.edit_new_pwd, "secret2");
		type(screen, R.id.edit_new_pwd_again, "secret2");
		click(screen, R.id.btn_refer);
		until(screen::isFinishing);
		// getResultCode reads what the activity passed to setResult before it finished.
		assertEquals(101, shadowOf(screen).getResultCode());
		// The direct login call bypasses the UI, so it shows that the server itself now accepts
		// secret2.
		assertEquals(1, AccountCalls.login(CalberioApplication.URL_LOGIN, "13900000061", "secret2").getStatus());
	}
}
