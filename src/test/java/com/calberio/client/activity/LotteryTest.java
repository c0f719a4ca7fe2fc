/*
 * Follows a signed-in user from the home banners to the event web page and to the lottery screen,
 * draws a card, checks the prize on the server and opens the rules. Each screen is built from the
 * intent its predecessor started, since Robolectric only records started activities. Replies.until
 * polls the views because scores, banners and pictures load asynchronously. The openId set in
 * signIn is read back in the event page's URL.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.client.award.AwardEntity;
import com.calberio.client.award.AwardManager;
import com.calberio.client.award.Replies;
import com.calberio.client.award.TestUser;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.AwardResultDialog;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPager;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmevex.client.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home banners of the events; open an event page, and the lottery: draw a card, read its rules. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {
	private UserHelper user;

	@Before
	public void signIn() throws Exception {
		user = TestUser.signIn();
		// A random openId per run, so the URL assertion checks the value passed through rather
		// than a fixed one.
		user.setOpenId(UUID.randomUUID().toString());
	}

	@Test
	public void bannersOpenAnEventPageAndTheLotteryThenADrawAndItsRules() throws Exception {
		// not the first start, which would sign up a new anonymous user in place of this one
		SavePreferencesData.getSavePreferencesData(RuntimeEnvironment.getApplication()).putBooleanData("first_open_app", false);
		HomeScreen home = HomeScreen.open();
		AutoScrollViewPager pager = (AutoScrollViewPager) home.activity.findViewById(R.id.auto_scroll_view_pager);
		// The banner adapter appears only after the banner list loads.
		Replies.until(() -> pager.getAdapter() != null);
		// After the store's four banners: banner 4 is the lottery, banner 5 the event page.
		View lottery = (View) pager.getAdapter().instantiateItem(pager, 4);
		View eventPage = (View) pager.getAdapter().instantiateItem(pager, 5);
		// The banner views exist before their click listeners are attached, so the clicks wait for
		// both.
		Replies.until(() -> lottery.hasOnClickListeners() && eventPage.hasOnClickListeners());
		eventPage.performClick();
		H5Activity h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(home.activity).getNextStartedActivity())
				.setup().get();
		// The page URL carries the user's phone and openId, with an empty name.
		assertEquals("http://act.award-service.example/lottery/page/2?phone=13800000000&openId=" + user.getOpenId()
				+ "&name=", shadowOf((WebView) h5.findViewById(R.id.content_view)).getLastLoadedUrl());

		lottery.performClick();
		AwardEventDetailActivity event = Robolectric.buildActivity(AwardEventDetailActivity.class,
				shadowOf(home.activity).getNextStartedActivity()).setup().get();
		// The home screen is closed once both of its started intents have been read.
		home.close();
		TextView current = event.findViewById(R.id.current_score);
		// Before the draw the score is 10 and one draw is available.
		Replies.until(() -> current.getText().toString().equals(event.getString(R.string.format_current_score, 10)));
		assertEquals("1", ((TextView) event.findViewById(R.id.lucky_draw_counter)).getText().toString());

		// The round starts once the card pictures have loaded; until then a tap only shows a hint.
		Button draw = event.findViewById(R.id.award_switch);
		// Each tap before the card pictures load only shows a hint; the tap that starts the round
		// disables the button and ends the loop.
		Replies.until(() -> {
			draw.performClick();
			return !draw.isEnabled();
		});
		// Lets the main looper run what is posted within the next 800 ms before a card is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		event.findViewById(R.id.award_item_1).performClick();
		Replies.until(() -> ShadowDialog.getLatestDialog() instanceof AwardResultDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the prize's picture shows at its own size, not as a dot
		ImageView picture = ((AwardResultDialog) ShadowDialog.getLatestDialog()).getAwardInficatorImageView();
		// The picture is checked once the image loader has replaced it with its rounded drawable.
		Replies.until(() -> picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertTrue(picture.getWidth() > 1);
		// After the draw the score falls from 10 to 0.
		Replies.until(() -> current.getText().toString().equals(event.getString(R.string.format_current_score, 0)));

		AtomicReference<List<AwardEntity>> prizes = new AtomicReference<>();
		AwardManager.getInstance().requestUserAwardList(user.getUserKey(), user.getUserSecret(),
				(state, list) -> prizes.set(list));
		// The server now lists exactly one prize for this user.
		assertEquals(1, Replies.await(prizes).size());
		assertTrue(Arrays.asList("flow30", "flow100", "cash2").contains(prizes.get().get(0).getAwardId()));

		event.findViewById(R.id.award_event_rule_btn).performClick();
		Intent rules = shadowOf(event).getNextStartedActivity();
		AwardEventRuleActivity rule = Robolectric.buildActivity(AwardEventRuleActivity.class, rules).setup().get();
		WebView page = rule.findViewById(R.id.award_event_rule_webview);
		assertEquals("http://act.award-service.example/lottery/page/rule-1", shadowOf(page).getLastLoadedUrl());
	}
}
