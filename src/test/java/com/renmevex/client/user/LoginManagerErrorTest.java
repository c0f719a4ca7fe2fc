package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;

import com.calberio.client.CalberioApplication;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Crypto;
import standin.server.StandInServer;

/** How LoginManager maps what comes back: the states that the screens tell apart. */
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
}
