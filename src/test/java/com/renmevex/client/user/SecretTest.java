package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

import java.util.Date;

import org.junit.Test;

import standin.server.Crypto;

/** The 3DES rule and the time key that the program and the servers share. */
public class SecretTest {
	@Test
	public void keysOfEveryLengthInUseAgreeWithTheServer() throws Exception {
		String time = "2016:05:26#18-30-00";
		String text = "{\"Account\":\"13800000000\",\"名\":\"x\"}";
		for (String key : new String[] { "android4.2.16052626", "user" + time, "calberio" + time,
				"iapppay" + time + "SDK", "lajoinpay" + time + "key" }) {
			String sent = Secret.DESEncrypt(text, key);
			assertTrue(key, sent.endsWith("\n"));
			assertEquals(key, text, Crypto.decrypt(sent, key));
			assertEquals(key, text, Secret.DESDecrypt(Crypto.encrypt(text, key), key));
		}
		String other;
		try {
			other = Secret.DESDecrypt(Secret.DESEncrypt(text, "calberio2016:05:26#18-30-00"), "calberio2016:05:28#18-30-00");
		} catch (Exception e) {
			other = null;
		}
		assertNotEquals(text, other);
	}

	@Test
	public void keyIsTheTimeInChinaAndPasswordsAreUpperCaseMd5() {
		assertEquals("calberio1970:01:01#08-00-00", Secret.createKey(new Date(0)));
		assertEquals(Crypto.timeKey("calberio", new Date(1464258600000L), ""), Secret.createKey(new Date(1464258600000L)));
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Secret.MD5("123456"));
	}
}
