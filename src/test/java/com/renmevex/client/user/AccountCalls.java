package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.server.AccountService;
import standin.server.StandInServer;

/** Waits for LoginManager's answers on the main looper, and signs up accounts on the stand-in. */
public final class AccountCalls {
	private AccountCalls() {
	}

	public static LoginManager manager() {
		StandInServer.start();
		return LoginManager.getInstance(null);
	}

	/**
	 * Leaves no signed-in user behind: the user helper and the saved session, which outlive a test
	 * in the program's singletons.
	 */
	public static void signOut() {
		UserHelper.getInstance().clearInfo();
		SavePreferencesData prefs = SavePreferencesData.getSavePreferencesData(RuntimeEnvironment.getApplication());
		prefs.deleteKey("arg0");
		prefs.deleteKey("arg1");
	}

	/** Types into a field of the screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Runs the main looper (its clock too) until the condition holds, for up to 10 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
		until(() -> answer.get() != null);
		return answer.get();
	}

	/** Registers phone with password by SMS code, as PhoneRegisterActivity does, and logs in. */
	public static ResponseLoginEntity signUp(String phone, String password) throws InterruptedException {
		AtomicReference<ResponseGeneralEntity> sent = new AtomicReference<>();
		manager().asynRequestSMSVerificationCodeByPhoneNumber(CalberioApplication.URL_LOGIN, phone,
				CalberioApplication.LOGIN_CER_PATH, sent::set);
		assertEquals(1, await(sent).getStatus());
		AtomicReference<ResponseGeneralEntity> bound = new AtomicReference<>();
		manager().asynOperateBindPhoneByPhoneNumber(CalberioApplication.URL_LOGIN, password, phone,
				AccountService.smsCode(phone), "", CalberioApplication.LOGIN_CER_PATH, (e, data) -> bound.set(e), null);
		assertEquals(1, await(bound).getStatus());
		ResponseLoginEntity login = login(CalberioApplication.URL_LOGIN, phone, password);
		assertEquals(1, login.getStatus());
		return login;
	}

	/** Logs in as LoginActivity does, at uri. */
	public static ResponseLoginEntity login(String uri, String account, String password) throws InterruptedException {
		AtomicReference<ResponseLoginEntity> answer = new AtomicReference<>();
		manager().asynLogin(uri, account, password, "tiny", CalberioApplication.LOGIN_CER_PATH, answer::set);
		return await(answer);
	}

	/** Signs up, then keeps the session and the user info where the screens read them. */
	public static ResponseLoginEntity signIn(String phone, String password) throws InterruptedException {
		ResponseLoginEntity login = signUp(phone, password);
		UserHelper.getInstance().setOpenId(login.getOpenId()).setUserKey(login.getUserKey())
				.setUserSecret(login.getUserSecret());
		SavePreferencesData prefs = SavePreferencesData.getSavePreferencesData(RuntimeEnvironment.getApplication());
		prefs.putStringData("arg0", login.getUserKey());
		prefs.putStringData("arg1", login.getUserSecret());
		AtomicReference<UserInfoEntity> info = new AtomicReference<>();
		manager().asynRequestUserInfo(CalberioApplication.URL_RESOURCE, login.getUserKey(), login.getUserSecret(),
				CalberioApplication.LOGIN_CER_PATH, (general, user) -> info.set(user));
		UserHelper.getInstance().setUserinfo(await(info));
		UserHelper.getInstance().setUserName(info.get().getUserName());
		return login;
	}
}
