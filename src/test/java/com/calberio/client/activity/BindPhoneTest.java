/*
 * Runs both phone screens in turn for one signed-in account. The unbind screen requests an SMS
 * code for the current number, types the code that AccountService issued, and on finishing starts
 * the bind screen. The bind screen does the same for a new number. After each step the stored
 * Phone field is checked: empty after unbinding, and the new number after binding, which the local
 * user info must also hold.
 */
package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calberio.client.utils.UserHelper;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountService;

/** Unbinding the account's phone, then binding another, each with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	@Test
	public void unbindsThePhoneAndBindsAnother() throws Exception {
		AccountCalls.signIn("13900000071", "secret1");
		UnbindTelephoneActivity unbind = Robolectric.buildActivity(UnbindTelephoneActivity.class,
				new Intent().putExtra("phone", "13900000071")).setup().get();
		click(unbind, R.id.btn_get_verify);
		// The code reaches AccountService asynchronously, so the test polls until one exists for
		// this number before typing it.
		until(() -> AccountService.smsCode("13900000071") != null);
		type(unbind, R.id.edit_verify_number, AccountService.smsCode("13900000071"));
		click(unbind, R.id.btn_refer);
		until(unbind::isFinishing);
		assertEquals(BindTelephoneActivity.class.getName(), shadowOf(unbind).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", AccountService.field("13900000071", "Phone"));

		BindTelephoneActivity bind = Robolectric.buildActivity(BindTelephoneActivity.class).setup().get();
		type(bind, R.id.edit_account, "13900000072");
		click(bind, R.id.btn_get_verify);
		until(() -> AccountService.smsCode("13900000072") != null);
		type(bind, R.id.edit_verify_number, AccountService.smsCode("13900000072"));
		click(bind, R.id.btn_refer);
		until(bind::isFinishing);
		assertEquals("13900000072", UserHelper.getInstance().getUserinfo().getPhone());
		// AccountService still keys the account by its login number 13900000071 after its phone
		// field changes to 13900000072.
		assertEquals("13900000072", AccountService.field("13900000071", "Phone"));
	}
}
