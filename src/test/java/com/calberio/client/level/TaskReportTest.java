/*
 * Reports level tasks through LevelManager to StandInServer and checks the replies. Each of seven
 * tasks succeeds and adds experience, for 110 in total and level 2. A repeated sign-in gets status
 * 0. An unknown task id gets -2, which LevelErrorManager maps to a string resource. report turns
 * the asynchronous callback into an array of status, task info and level by way of Replies.await.
 */
package com.calberio.client.level;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calberio.client.award.Replies;
import com.renmevex.client.R;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Reporting finished tasks, as the screens and the service report them, raises the level. */
@RunWith(RobolectricTestRunner.class)
public class TaskReportTest {
	/**
	 * A new random openId for each test instance means its reports start from zero experience,
	 * which the 110 total relies on.
	 */
	private final String openId = UUID.randomUUID().toString().replace("-", "");

	@Before
	public void startServer() {
		// Every report goes to this server, so it is started before each test.
		StandInServer.start();
	}

	@Test
	public void eachTaskAddsItsExperienceOnceUpToTheNextLevel() throws Exception {
		int[] tasks = { LevelManager.TASK_LOGIN, LevelManager.TASK_SIGN_IN, LevelManager.TASK_LAUNCH_GAME,
				LevelManager.TASK_USE_ONE_HOUR, LevelManager.TASK_SHARE, LevelManager.TASK_BIND_PHONE,
				LevelManager.TASK_UPLOAD_HEAD };
		int experience = 0;
		Object[] reply = null;
		for (int task : tasks) {
			reply = report(task);
			assertEquals(LevelManager.STATE_SUCCESSED, reply[0]);
			experience += ((TaskInfoEntity) reply[1]).getExperience();
		}
		// The seven tasks' experience must sum to 110, and the last reply's level is 2.
		assertEquals(110, experience);
		assertEquals(2, reply[2]);
		// A second sign-in does not succeed; each task counts only once.
		assertEquals(0, report(LevelManager.TASK_SIGN_IN)[0]);

		AtomicReference<UserLevelEntity> level = new AtomicReference<>();
		// requestUserLevel also answers through a callback, so its data is passed out through an
		// AtomicReference and awaited.
		LevelManager.getInstance().requestUserLevel(openId, (status, data) -> level.set(data));
		assertEquals(2, Replies.await(level).getLevel());
		assertEquals(110, level.get().getExperience());
		// Level 2 spans 100 to 300 experience, and 110 lies inside that range.
		assertEquals(100, level.get().getMinExperience());
		assertEquals(300, level.get().getMaxExperience());
	}

	@Test
	public void unknownTaskIsRefusedWithItsText() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Object[] reply = report(99);
		assertEquals(-2, reply[0]);
		assertEquals(context.getString(R.string.error_award_event_id_not_exist),
				LevelErrorManager.getErrorMessage((Integer) reply[0], context));
		// Codes -1 and 0 are mapped directly, without a report, to check the other two messages; 0
		// gives the unknown-error text.
		assertEquals(context.getString(R.string.error_award_user_account), LevelErrorManager.getErrorMessage(-1, context));
		assertEquals(context.getString(R.string.unknown_error), LevelErrorManager.getErrorMessage(0, context));
	}

	private Object[] report(int task) throws Exception {
		AtomicReference<Object[]> reply = new AtomicReference<>();
		LevelManager.getInstance().reportTask(openId, task, 2,
				(status, data, level) -> reply.set(new Object[] { status, data, level }));
		return Replies.await(reply);
	}
}
