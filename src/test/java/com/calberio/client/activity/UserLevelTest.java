package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.client.award.Replies;
import com.calberio.client.level.LevelManager;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.LevelProgressBar;
import com.renmevex.client.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The level and its progress from the user centre, the task lists and the level rules. */
@RunWith(RobolectricTestRunner.class)
public class UserLevelTest {
	@Before
	public void earnExperience() throws Exception {
		StandInServer.start();
		// A random open id per run means the reports start from zero experience for a user the
		// server has not seen.
		UserHelper.getInstance().setOpenId(UUID.randomUUID().toString().replace("-", ""));
		// 50 + 20 + 5 + 10 + 10 + 10 = 105 experience: level 2, which spans 100 to 300.
		for (int task : new int[] { LevelManager.TASK_BIND_PHONE, LevelManager.TASK_UPLOAD_HEAD, LevelManager.TASK_LOGIN,
				LevelManager.TASK_SIGN_IN, LevelManager.TASK_USE_ONE_HOUR, LevelManager.TASK_SHARE }) {
			AtomicReference<Integer> state = new AtomicReference<>();
			// Each report is awaited before the next, so the six arrive in order and each one's
			// status is checked for success.
			LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), task, 2,
					(status, data, level) -> state.set(status));
			assertEquals(LevelManager.STATE_SUCCESSED, (int) Replies.await(state));
		}
	}

	@Test
	public void levelProgressTasksAndRules() throws Exception {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		TextView level = center.findViewById(R.id.tv_user_level);
		// The label becomes clickable only after the level reply has filled it, so its text is
		// read after this wait.
		Replies.until(() -> level.isClickable());
		assertEquals("LV2", level.getText().toString());
		level.performClick();

		UserLevelCenterActivity levels = Robolectric.buildActivity(UserLevelCenterActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		assertEquals("LV2", ((TextView) levels.findViewById(R.id.user_current_level)).getText().toString());
		LevelProgressBar bar = levels.findViewById(R.id.user_level_bar);
		// Level 2 spans 100 to 300, so the bar's maximum is 300 - 100 = 200 and its progress is
		// 105 - 100 = 5.
		assertEquals(200, bar.getMax());
		assertEquals(5, bar.getProgress());

		ListView daily = levels.findViewById(R.id.task2_list);
		Replies.until(() -> daily.getAdapter() != null);
		assertEquals("Daily tasks", ((TextView) levels.findViewById(R.id.tv_task2)).getText().toString());
		ListAdapter tasks = daily.getAdapter();
		assertEquals(5, tasks.getCount());
		// Row 1 carries the finished mark and row 2 does not; which daily rows count as done
		// follows from the six reports made before the test.
		assertEquals(View.VISIBLE, tasks.getView(1, null, daily).findViewById(R.id.img_finish).getVisibility());
		assertEquals(View.GONE, tasks.getView(2, null, daily).findViewById(R.id.img_finish).getVisibility());

		levels.findViewById(R.id.layout_new_user_task).performClick();
		TaskDetailActivity newUser = Robolectric.buildActivity(TaskDetailActivity.class,
				shadowOf(levels).getNextStartedActivity()).setup().get();
		assertEquals("New-user tasks", ((TextView) newUser.findViewById(R.id.tv_task_title)).getText().toString());
		ListView list = newUser.findViewById(R.id.task_list);
		assertEquals(2, list.getAdapter().getCount());
		// The first new-user row shows 50, the bind-phone share in the 105 summed above.
		assertEquals("50", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_task_experience))
				.getText().toString());

		levels.findViewById(R.id.layout_check_exp_rules).performClick();
		UserLevelRulesActivity rules = Robolectric.buildActivity(UserLevelRulesActivity.class,
				shadowOf(levels).getNextStartedActivity()).setup().get();
		String page = shadowOf((WebView) rules.findViewById(R.id.content_view)).getLastLoadedUrl();
		assertEquals("http://portal.example/html/userLevel.html", page);
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("LV2: 100 to 300 experience"));
		}
	}
}
