/*
 * Checks that AccountCalls.login turns each kind of bad answer into its own LoginManager error
 * state: an unencrypted reply, a reply that decrypts but is not JSON, a failed connection and a
 * malformed URL.
 */
package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Crypto;
import standin.server.StandInServer;

/** How LoginManager maps what comes back: the states that the screens tell apart. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerErrorTest {
	@Test
	public void failuresMapToTheirStates() throws Exception {
		StandInServer server = StandInServer.start();
		server.route("/test/plain/", req -> StandInServer.Reply.text("{\"Status\":1}"));
		// The reply is encrypted with the time key built from the request's own "time" parameter,
		// so it decrypts, but "Status=1" then fails as JSON.
		server.route("/test/notjson/", req -> StandInServer.Reply.text(Crypto.encrypt("Status=1",
				Crypto.timeKey("calberio", new Date(Long.parseLong(req.param("time"))), ""))));
		assertEquals(LoginManager.ERROR_STATE_DECRYPTION, AccountCalls.login("http://user.example/test/plain/", "a", "123456").getStatus());
		assertEquals(LoginManager.ERROR_STATE_PARSE_JSON, AccountCalls.login("http://user.example/test/notjson/", "a", "123456").getStatus());
		// The connection goes to port 1 of the local host.
		assertEquals(LoginManager.ERROR_STATE_NETWORK, AccountCalls.login("http://127.0.0.1:1/API/phone/", "a", "123456").getStatus());
		// The space makes this URL invalid.
		assertEquals(LoginManager.ERROR_STATE_UNKNOWN, AccountCalls.login("http://user.example/API phone/", "a", "123456").getStatus());
	}
}
