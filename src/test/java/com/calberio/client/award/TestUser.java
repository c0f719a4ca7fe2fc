package com.calberio.client.award;

import static org.junit.Assert.assertEquals;

import com.calberio.client.utils.UserHelper;
import com.renmevex.client.user.UserInfoEntity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/** A new user with a bound phone, who has signed in today for the points of EVENT_CHECK_IN. */
public final class TestUser {
	private TestUser() {
	}

	public static UserHelper signIn() throws InterruptedException {
		StandInServer.start();
		UserHelper user = UserHelper.getInstance();
		// Random UUIDs give each call a key and secret unlike earlier tests' users.
		user.setUserKey(UUID.randomUUID().toString()).setUserSecret(UUID.randomUUID().toString());
		UserInfoEntity info = new UserInfoEntity();
		info.setPhone("13800000000");
		user.setUserinfo(info);
		AtomicReference<Integer> state = new AtomicReference<>();
		AwardManager.getInstance().requestOperateScore(user.getUserKey(), user.getUserSecret(),
				AwardManager.EVENT_CHECK_IN, state::set);
		// Replies.await runs the main looper until the callback sets the state, failing after 10
		// s.
		assertEquals(AwardManager.STATE_SUCCESSED, (int) Replies.await(state));
		return user;
	}
}
