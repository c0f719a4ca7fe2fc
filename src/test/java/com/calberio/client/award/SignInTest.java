/*
 * Signs a fresh random user in through requestOperateScore with EVENT_CHECK_IN and checks the
 * state around it. The user is not signed in before and is signed in after. Current, total and
 * today's score are all 10, and a second sign-in the same day gets status -5. Each helper wraps
 * one callback in an AtomicReference and waits on it with Replies.await.
 */
package com.calberio.client.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The daily sign-in and its state, through AwardManager as MainActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private final String userKey = UUID.randomUUID().toString();
	private final String userSecret = UUID.randomUUID().toString();

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@Test
	public void signingInGivesPointsOnceADay() throws Exception {
		assertFalse(checkSignedIn());
		assertEquals(AwardManager.STATE_SUCCESSED, signIn());

		AtomicReference<ScoreRequestResultEntity> score = new AtomicReference<>();
		AwardManager.getInstance().requestUserScore(userKey, userSecret, (state, result) -> score.set(result));
		assertEquals(10, Replies.await(score).getCurrentScore());
		assertEquals(10, score.get().getTotalScore());
		assertEquals(10, score.get().getTodayScore());

		assertTrue(checkSignedIn());
		// Status -5 answers a repeat sign-in the same day; AwardErrorManager maps it to
		// error_award_event_score_over_times.
		assertEquals(-5, signIn());
	}

	private boolean checkSignedIn() throws Exception {
		AtomicReference<Boolean> checked = new AtomicReference<>();
		AwardManager.getInstance().checkUserSignin(userKey, userSecret, (state, isChecked) -> {
			// This assertion runs inside the callback, on the main looper that await keeps idling.
			assertEquals(AwardManager.STATE_SUCCESSED, state);
			checked.set(isChecked);
		});
		return Replies.await(checked);
	}

	private int signIn() throws Exception {
		AtomicReference<Integer> state = new AtomicReference<>();
		AwardManager.getInstance().requestOperateScore(userKey, userSecret, AwardManager.EVENT_CHECK_IN, state::set);
		return Replies.await(state);
	}
}
