package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calberio.client.data.center.StoreTests;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.renmevex.client.user.AccountCalls;
import com.renmevex.client.user.UserInfoEntity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AccountService;

/**
 * Job 1: the first start makes an anonymous account (a random account, then a fast sign-up) and
 * refreshes its session; the next start refreshes the saved session.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@Rule
	public final StoreTests services = new StoreTests();

	private final SavePreferencesData prefs = SavePreferencesData.getSavePreferencesData(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	/** Starts the home screen and waits for the user info of the session saved under arg0. */
	private UserInfoEntity start() throws InterruptedException {
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> UserHelper.getInstance().getUserinfo() != null
				&& prefs.getStringData("arg0").equals(UserHelper.getInstance().getUserKey()));
		return UserHelper.getInstance().getUserinfo();
	}

	@Test
	public void firstStartMakesAnAccountAndTheNextRestoresIt() throws Exception {
		AccountCalls.signOut();
		prefs.deleteKey("first_open_app");
		String account = start().getAccount();
		String userKey = UserHelper.getInstance().getUserKey();
		assertFalse(prefs.getBooleanData("first_open_app", true));
		assertEquals("1", AccountService.field(account, "IsDefaultPW"));

		UserHelper.getInstance().clearInfo();
		assertEquals(account, start().getAccount());
		assertEquals(userKey, UserHelper.getInstance().getUserKey());
	}
}
