package com.calberio.client.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renmevex.client.R;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AwardService;
import standin.server.StandInServer;

/** The rules that the award screens rest on: error texts, a draw without the points, replies that don't decrypt. */
@RunWith(RobolectricTestRunner.class)
public class AwardRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String userKey = UUID.randomUUID().toString();
	private final String userSecret = UUID.randomUUID().toString();

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@Test
	public void eachStatusHasItsOwnTextAndOthersTheUnknownOne() {
		// The two arrays pair by index: -1 through -11 and -99 each have their own text, while 0
		// and 1 both fall to unknown_error.
		int[] statuses = { -1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -99, 0, 1 };
		int[] texts = { R.string.error_award_user_account, R.string.error_award_event_id_not_exist,
				R.string.error_award_score_illegal_time, R.string.error_award_event_not_exist,
				R.string.error_award_event_score_over_times, R.string.error_award_take_over_times,
				R.string.error_award_score_not_enough, R.string.error_award_allocation_strategy,
				R.string.error_award_not_exist, R.string.error_award_user_not_take_award, R.string.error_award_has_take,
				R.string.error_award_param, R.string.unknown_error, R.string.unknown_error };
		for (int i = 0; i < statuses.length; i++) {
			assertEquals(context.getString(texts[i]), AwardErrorManager.getErrorMessage(statuses[i], context));
		}
	}

	@Test
	public void drawWithTooFewPointsIsRefusedAndSpendsNothing() throws Exception {
		AtomicReference<Integer> state = new AtomicReference<>();
		// A new random user has no points, so the draw's status maps to the score-not-enough text.
		AwardManager.getInstance().requestLotteryDraw(context.getPackageName(), "1", userKey, userSecret, "", "",
				(s, result) -> state.set(s));
		assertEquals(context.getString(R.string.error_award_score_not_enough),
				AwardErrorManager.getErrorMessage(Replies.await(state), context));

		AtomicReference<List<AwardEntity>> prizes = new AtomicReference<>();
		// An empty prize list shows that the refused draw awarded nothing.
		AwardManager.getInstance().requestUserAwardList(userKey, userSecret, (s, list) -> prizes.set(list));
		assertTrue(Replies.await(prizes).isEmpty());
	}

	@Test
	public void plainReplyIsReadBySomePathsAndUnknownErrorForOthers() throws Exception {
		// The flag is cleared in finally, so plain replies cannot carry into other tests when an
		// assertion here fails.
		AwardService.setPlainReplies(true);
		try {
			AtomicReference<Integer> signIn = new AtomicReference<>();
			AwardManager.getInstance().requestOperateScore(userKey, userSecret, AwardManager.EVENT_CHECK_IN, signIn::set);
			// Sign-in reports the unknown error on a plain reply, while the sign-in check and the
			// event list below still read theirs.
			assertEquals(AwardManager.STATE_UNKNOW_ERROR, (int) Replies.await(signIn));

			AtomicReference<Boolean> checked = new AtomicReference<>();
			AwardManager.getInstance().checkUserSignin(userKey, userSecret, (s, isChecked) -> {
				assertEquals(AwardManager.STATE_SUCCESSED, s);
				checked.set(isChecked);
			});
			assertTrue(Replies.await(checked));

			AtomicReference<List<AwardEventEntity>> events = new AtomicReference<>();
			AwardManager.getInstance().requestAwardEventList(context.getPackageName(), (s, list) -> events.set(list));
			assertEquals("Lucky cards", Replies.await(events).get(0).getName());

			AtomicReference<Integer> score = new AtomicReference<>();
			AwardManager.getInstance().requestUserScore(userKey, userSecret, (s, result) -> score.set(s));
			assertEquals(AwardManager.STATE_UNKNOW_ERROR, (int) Replies.await(score));

			AtomicReference<Object[]> history = new AtomicReference<>();
			// Asks for page 1 with 20 rows. Status and list are packed into one array because
			// await waits for a non-null reference, and a null list alone would never count as a
			// reply.
			AwardManager.getInstance().requestUserScoreHistoricalRecord(userKey, userSecret, 1, 20,
					(s, list) -> history.set(new Object[] { s, list }));
			assertEquals(AwardManager.STATE_UNKNOW_ERROR, Replies.await(history)[0]);
			assertNull(history.get()[1]);
		} finally {
			AwardService.setPlainReplies(false);
		}
	}
}
