package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calberio.client.CalberioApplication;

import java.util.concurrent.atomic.AtomicReference;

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

	public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
		for (int i = 0; i < 400 && answer.get() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no answer", answer.get());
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
		AtomicReference<ResponseLoginEntity> login = new AtomicReference<>();
		manager().asynLogin(CalberioApplication.URL_LOGIN, phone, password, "tiny", CalberioApplication.LOGIN_CER_PATH,
				login::set);
		assertEquals(1, await(login).getStatus());
		return login.get();
	}
}
