package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;

import com.calberio.client.utils.UserHelper;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.RemoteControlManager;
import com.renmevex.client.user.AccountCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AccountService;
import standin.tvbox.TvBox;

/** A login with a TV connected tells the service that TV's key. */
@RunWith(RobolectricTestRunner.class)
public class ChannelKeyTest {
	/**
	 * JUnit creates a new test instance for each test, so the box is started per test and reset in
	 * tearDown.
	 */
	private final TvBox box = TvBox.start();

	/**
	 * DeviceManager and RemoteControlManager are process-wide singletons, so they are destroyed
	 * and released here to keep this test's connection from reaching the next test.
	 */
	@After
	public void tearDown() {
		AccountCalls.signOut();
		DeviceManager.getInstance(RuntimeEnvironment.getApplication()).destroyInstance();
		RemoteControlManager.getInstance().release();
		box.reset();
	}

	@Test
	public void loginTellsTheConnectedTv() throws Exception {
		AccountCalls.signUp("13900000081", "secret1");
		UserHelper.getInstance().clearInfo();
		DeviceManager.getInstance(RuntimeEnvironment.getApplication()).startConnect(new DeviceEntity("", "127.0.0.1", "", 0), null, "");
		until(DeviceManager::isConnected);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.edit_account, "13900000081");
		type(screen, R.id.edit_pwd, "secret1");
		click(screen, R.id.btn_login);
		until(screen::isFinishing);
		// The key can arrive after the login screen has finished, so there is a second wait; an
		// empty field counts as not yet sent.
		until(() -> !AccountService.field("13900000081", "channelKey").isEmpty());
		assertEquals(box.key, AccountService.field("13900000081", "channelKey"));
	}
}
