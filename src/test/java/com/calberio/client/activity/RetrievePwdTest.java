package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calberio.client.CalberioApplication;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountService;

/** Finding a password by SMS: ask for the code, check it, set the new password. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePwdTest {
	private RetrievePwdActivity screen;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
	}

	private void askForCode(String phone) throws Exception {
		AccountCalls.signUp(phone, "secret1");
		type(screen, R.id.edit_account, phone);
		click(screen, R.id.btn_get_verify);
		// The code exists only once the request has reached the service, so reading it before this
		// wait would give null.
		until(() -> AccountService.smsCode(phone) != null);
	}

	@Test
	public void setsANewPasswordWithTheSmsCode() throws Exception {
		askForCode("13900000041");
		type(screen, R.id.edit_verify_number, AccountService.smsCode("13900000041"));
		click(screen, R.id.btn_refer);
		until(() -> screen.findViewById(R.id.layout_new_pwd).getVisibility() == View.VISIBLE);
		type(screen, R.id.edit_new_pwd, "secret2");
		click(screen, R.id.btn_refer_pwd);
		until(screen::isFinishing);
		// A login with the new password that returns status 1 shows that the service stored the
		// password, not just that the screen closed.
		assertEquals(1, AccountCalls.login(CalberioApplication.URL_LOGIN, "13900000041", "secret2").getStatus());
	}

	@Test
	public void aWrongSmsCodeStaysOnTheCodeStep() throws Exception {
		askForCode("13900000042");
		// Picks a code that can never match the real one: if the sent code is 000000 the test
		// types 000001, otherwise it types 000000.
		String wrong = AccountService.smsCode("13900000042").equals("000000") ? "000001" : "000000";
		type(screen, R.id.edit_verify_number, wrong);
		click(screen, R.id.btn_refer);
		String refused = screen.getString(R.string.colon_error) + screen.getString(R.string.verification_code_error);
		until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// The code step's layout is still visible after the refusal toast, so the screen did not
		// move on to the password step.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_verify).getVisibility());
	}
}
