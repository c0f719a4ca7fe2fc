/*
 * Registers a phone number through the SMS-code form and checks that the user ends up logged in,
 * and that an empty number is refused before any code is asked for. AccountService holds the codes
 * it has sent, so the test reads the code back and types it. Each test clears the user info before
 * building the screen and signs out afterwards.
 */
package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.calberio.client.utils.UserHelper;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountService;

/** Registering by phone with an SMS code and a password, then logged in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {
	private PhoneRegisterActivity screen;

	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	@Before
	public void setUp() {
		// Cleared before the activity is built, so the screen starts logged out.
		UserHelper.getInstance().clearInfo();
		screen = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
	}

	@Test
	public void registersWithTheSmsCodeAndLogsIn() throws Exception {
		type(screen, R.id.phone_number, "13900000031");
		click(screen, R.id.btn_get_verify);
		// The code is sent asynchronously, so the test polls until the service has one for this
		// number.
		until(() -> AccountService.smsCode("13900000031") != null);
		type(screen, R.id.edit_verify_number, AccountService.smsCode("13900000031"));
		type(screen, R.id.edit_pwd, "secret1");
		click(screen, R.id.btn_register);
		// The screen finishes only after the registration reply.
		until(screen::isFinishing);
		// The screen sets result code 9999 on success, and the test checks it along with the
		// opened user center.
		assertEquals(9999, shadowOf(screen).getResultCode());
		assertEquals(UserCenterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13900000031", UserHelper.getInstance().getUserinfo().getPhone());
	}

	@Test
	public void anEmptyPhoneNumberAsksForNoCode() throws Exception {
		click(screen, R.id.btn_get_verify);
		assertEquals(screen.getString(R.string.warning_phone), ShadowToast.getTextOfLatestToast());
		click(screen, R.id.btn_register);
		// Both buttons show the same phone warning, giving two toasts in total.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(screen.getString(R.string.warning_phone), ShadowToast.getTextOfLatestToast());
		// No code was stored for the empty number, so none was requested.
		assertNull(AccountService.smsCode(""));
	}
}
