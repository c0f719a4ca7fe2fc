package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calberio.client.CalberioApplication;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first start as MainActivity.requestUserInfo makes it: a random account, a fast sign-up
 * with it, then the session refresh and the user info.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@Test
	public void anonymousAccountIsMadeAndItsSessionRefreshed() throws Exception {
		LoginManager manager = AccountCalls.manager();
		AtomicReference<ResponseRandomAccountEntity> random = new AtomicReference<>();
		manager.asynRequestRandomAccount(CalberioApplication.URL_LOGIN, "tiny", CalberioApplication.LOGIN_CER_PATH, random::set);
		String account = AccountCalls.await(random).getAccount();
		assertFalse(account.isEmpty());

		AtomicReference<ResponseFastRegisterEntity> registered = new AtomicReference<>();
		manager.asynFastSignup(CalberioApplication.URL_LOGIN, account, "", "", CalberioApplication.LOGIN_CER_PATH,
				(general, entity) -> registered.set(entity));
		ResponseFastRegisterEntity fast = AccountCalls.await(registered);
		assertFalse(fast.getUserKey().isEmpty());

		AtomicReference<UserInfoEntity> refreshed = new AtomicReference<>();
		manager.asynRefreshSession(CalberioApplication.URL_RESOURCE, fast.getUserKey(), fast.getUserSecret(),
				CalberioApplication.LOGIN_CER_PATH, (general, user) -> refreshed.set(general.getStatus() == 1 ? user : new UserInfoEntity()));
		assertEquals(fast.getUserKey(), AccountCalls.await(refreshed).getUserKey());

		AtomicReference<UserInfoEntity> info = new AtomicReference<>();
		manager.asynRequestUserInfo(CalberioApplication.URL_RESOURCE, fast.getUserKey(), fast.getUserSecret(),
				CalberioApplication.LOGIN_CER_PATH, (general, user) -> info.set(general.getStatus() == 1 ? user : new UserInfoEntity()));
		assertEquals(account, AccountCalls.await(info).getAccount());
		assertEquals(1, info.get().getIsDefaultPwd());
	}
}
