/*
 * Drives the login screen through its phone-and-password form and its WeChat and QQ buttons, then
 * checks the screen and the shared UserHelper singleton. Each test builds a fresh screen after
 * clearing the user info and signs out afterwards, so a login in one test cannot carry into the
 * next. AccountCalls creates the accounts and supplies the type, click and until helpers. until
 * polls because login replies arrive after the click returns.
 */
package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Logging in with phone and password, and with WeChat or QQ (whose stand-in cancels). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private LoginActivity screen;

	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	@Before
	public void setUp() {
		// Cleared before the activity is built, so the screen starts with no logged-in user.
		UserHelper.getInstance().clearInfo();
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void phoneAndPasswordLogInAndOpenTheUserCenter() throws Exception {
		AccountCalls.signUp("13900000021", "secret1");
		type(screen, R.id.edit_account, "13900000021");
		type(screen, R.id.edit_pwd, "secret1");
		click(screen, R.id.btn_login);
		// The screen finishes only once the login reply has been handled, so the started activity
		// is read after this wait.
		until(screen::isFinishing);
		assertEquals(UserCenterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The phone stored in the singleton proves the login went through, not just that the
		// screen closed.
		assertEquals("13900000021", UserHelper.getInstance().getUserinfo().getPhone());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AccountCalls.signUp("13900000022", "secret1");
		type(screen, R.id.edit_account, "13900000022");
		type(screen, R.id.edit_pwd, "secret2");
		click(screen, R.id.btn_login);
		String refused = screen.getString(R.string.account_or_password_error_input_again);
		// The refusal is a toast with this resource text; the wait ends when it becomes the latest
		// toast.
		until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserHelper.getInstance().isLogined());
	}

	@Test
	public void weChatAndQqSignInAreCancelled() throws Exception {
		click(screen, R.id.btn_weichat);
		until(() -> "Authorize cancel".equals(ShadowToast.getTextOfLatestToast()));
		// Both buttons show the same text, so without this reset the QQ wait would match the
		// WeChat toast at once.
		ShadowToast.reset();
		click(screen, R.id.btn_qq);
		until(() -> "Authorize cancel".equals(ShadowToast.getTextOfLatestToast()));
		// A cancelled authorization leaves the login screen open.
		assertFalse(screen.isFinishing());
		assertFalse(UserHelper.getInstance().isLogined());
	}
}
