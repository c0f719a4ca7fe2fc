/*
 * Wins one prize in setup, then checks the prize pager, one prize's detail screen and claiming the
 * prize, first with a failing network and then successfully. The pager's first page lists usable
 * prizes and the second page lists used ones. A successful claim moves the prize from the first
 * list to the second, and the server then reports its state as 1. claim presses the row's take
 * button and confirms only when the prize's category asks for it. message reads the latest
 * dialog's text.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.client.CalberioApplication;
import com.calberio.client.award.AwardEntity;
import com.calberio.client.award.AwardManager;
import com.calberio.client.award.Replies;
import com.calberio.client.award.TestUser;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.JazzyViewPager;
import com.renmevex.client.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My prizes by state, one prize's details, and claiming it. */
@RunWith(RobolectricTestRunner.class)
public class MyPrizesTest {
	private UserHelper user;

	@Before
	public void winAPrize() throws Exception {
		user = TestUser.signIn();
		AtomicReference<Integer> draw = new AtomicReference<>();
		// The draw's reply state must be 0, so every test starts with exactly one won prize.
		AwardManager.getInstance().requestLotteryDraw("com.renmevex.client", "1", user.getUserKey(),
				user.getUserSecret(), "", "", (s, result) -> draw.set(s));
		assertEquals(0, (int) Replies.await(draw));
	}

	@Test
	public void prizeIsShownByStateAndClaimedForThePhone() throws Exception {
		AwardPagerActivity prizes = Robolectric.buildActivity(AwardPagerActivity.class).setup().get();
		TextView count = prizes.findViewById(R.id.scroe_tx2);
		// The text of scroe_tx2 reaching "1" shows the pager's counts have loaded.
		Replies.until(() -> count.getText().toString().equals("1"));
		assertEquals("0", ((TextView) prizes.findViewById(R.id.scroe_tx)).getText().toString());

		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((JazzyViewPager) prizes.findViewById(R.id.award_pager)).getAdapter();
		ListView usable = pages.getItem(0).getView().findViewById(R.id.award_list);
		ListView used = pages.getItem(1).getView().findViewById(R.id.award_list);
		// Both list adapters are set only after the prize list reply.
		Replies.until(() -> usable.getAdapter() != null && used.getAdapter() != null);
		assertEquals(1, usable.getAdapter().getCount());
		assertEquals(0, used.getAdapter().getCount());
		// Kept so that the detail screen and the claim can be checked against this same prize.
		AwardEntity prize = (AwardEntity) usable.getAdapter().getItem(0);

		View row = usable.getAdapter().getView(0, null, usable);
		// The click on the usable list opens the detail screen through a started intent.
		usable.performItemClick(row, 0, 0);
		AwardDetailActivity detail = Robolectric.buildActivity(AwardDetailActivity.class,
				shadowOf(prizes).getNextStartedActivity()).setup().get();
		assertEquals(prize.getName(), ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals(prize.getCashRule(), shadowOf((WebView) detail.findViewById(R.id.rule_webview)).getLastLoadedUrl());

		// Through a proxy that does not answer, the claim gets no reply: it says the network failed.
		CalberioApplication.IMAGE_PROXY = "127.0.0.1,1";
		try {
			claim(row, prize);
			String fail = prizes.getString(R.string.hint_take_award_fail_by_network);
			Replies.until(() -> fail.equals(message()));
		} finally {
			// Reset in finally, so the second claim and any later test use no proxy even if the
			// wait fails.
			CalberioApplication.IMAGE_PROXY = "";
		}
		claim(row, prize);
		// A successful claim moves the prize to the used list.
		Replies.until(() -> usable.getAdapter().getCount() == 0 && used.getAdapter().getCount() == 1);
		assertEquals(0, usable.getAdapter().getCount());
		assertEquals(prize.getAwardId(), ((AwardEntity) used.getAdapter().getItem(0)).getAwardId());

		AtomicReference<List<AwardEntity>> list = new AtomicReference<>();
		AwardManager.getInstance().requestUserAwardList(user.getUserKey(), user.getUserSecret(), (s, l) -> list.set(l));
		assertEquals(1, Replies.await(list).get(0).getState());
	}

	/**
	 * The same row is used for both claims, so its take button works again after a failed claim.
	 */
	private static void claim(View row, AwardEntity prize) {
		row.findViewById(R.id.award_take_now).performClick();
		if (prize.getCategory() == 3) {
			// Phone data asks first, cash goes at once.
			ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
		}
	}

	/** The text of the latest dialog's message, if it has one. */
	private static String message() {
		// Returns null when the latest dialog has no message view, so the polling wait keeps
		// trying.
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.alert_content_txtview);
		return text == null ? null : text.getText().toString();
	}
}
