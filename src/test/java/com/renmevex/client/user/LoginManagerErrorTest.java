package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;

import com.calberio.client.CalberioApplication;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountService;
import standin.server.Crypto;
import standin.server.StandInServer;

/** How LoginManager maps what comes back, and the service's refusals that the screens show. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerErrorTest {
	private static ResponseLoginEntity login(String uri, String account, String password) throws Exception {
		AtomicReference<ResponseLoginEntity> answer = new AtomicReference<>();
		AccountCalls.manager().asynLogin(uri, account, password, "tiny", CalberioApplication.LOGIN_CER_PATH,
				answer::set);
		return AccountCalls.await(answer);
	}

	@Test
	public void failuresMapToTheirStates() throws Exception {
		StandInServer server = StandInServer.start();
		server.route("/test/plain/", req -> StandInServer.Reply.text("{\"Status\":1}"));
		server.route("/test/notjson/", req -> StandInServer.Reply.text(Crypto.encrypt("Status=1",
				Crypto.timeKey("calberio", new Date(Long.parseLong(req.param("time"))), ""))));
		assertEquals(LoginManager.ERROR_STATE_DECRYPTION, login("http://user.example/test/plain/", "a", "123456").getStatus());
		assertEquals(LoginManager.ERROR_STATE_PARSE_JSON, login("http://user.example/test/notjson/", "a", "123456").getStatus());
		assertEquals(LoginManager.ERROR_STATE_NETWORK, login("http://127.0.0.1:1/API/phone/", "a", "123456").getStatus());
		assertEquals(LoginManager.ERROR_STATE_UNKNOWN, login("http://user.example/API phone/", "a", "123456").getStatus());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AccountCalls.signUp("13900000001", "secret1");
		ResponseLoginEntity answer = login(CalberioApplication.URL_LOGIN, "13900000001", "secret2");
		assertEquals(0, answer.getStatus());
		assertEquals(115, answer.getErrCode());
		assertEquals("", answer.getUserKey());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		AccountCalls.signUp("13900000002", "secret1");
		AtomicReference<ResponseGeneralEntity> sent = new AtomicReference<>();
		AccountCalls.manager().asynRequestSMSVerificationCodeToFindPwd(CalberioApplication.URL_LOGIN, "13900000002",
				CalberioApplication.LOGIN_CER_PATH, sent::set);
		assertEquals(1, AccountCalls.await(sent).getStatus());
		String wrong = AccountService.smsCode("13900000002").equals("000000") ? "000001" : "000000";
		AtomicReference<ResponseGeneralEntity> checked = new AtomicReference<>();
		AccountCalls.manager().asynCheckVerifyCodeToFindPwd(CalberioApplication.URL_LOGIN, "13900000002", wrong,
				CalberioApplication.LOGIN_CER_PATH, checked::set);
		assertEquals(0, AccountCalls.await(checked).getStatus());
		assertEquals(106, checked.get().getErrCode());
	}
}
