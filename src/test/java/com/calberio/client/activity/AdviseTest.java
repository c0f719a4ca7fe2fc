/*
 * Types feedback into the advise screen as a user with a set openId and sends it. It waits for the
 * screen to finish, then checks that the last entry AccountService recorded pairs that openId with
 * the text.
 */
package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;

import com.calberio.client.utils.UserHelper;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountService;
import standin.server.StandInServer;

/** Sending feedback through the store's action 2860. */
@RunWith(RobolectricTestRunner.class)
public class AdviseTest {
	/**
	 * Signing out after the test means the next test does not start with this test's account in
	 * place.
	 */
	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	@Test
	public void sendsTheFeedback() throws Exception {
		StandInServer.start();
		UserHelper.getInstance().setOpenId("open-advise");
		AdviseActivity screen = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		type(screen, R.id.edit_advise, "More racing games, please");
		click(screen, R.id.btn_refer);
		until(screen::isFinishing);
		// The last element is read because entries pile up across tests; index 0 holds the openId
		// and index 1 the text.
		String[] last = AccountService.feedback.get(AccountService.feedback.size() - 1);
		assertEquals("open-advise", last[0]);
		assertEquals("More racing games, please", last[1]);
	}
}
