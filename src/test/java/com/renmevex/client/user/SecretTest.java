package com.renmevex.client.user;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import standin.server.Crypto;

/** The 3DES rule and the time key that the program and the servers share. */
public class SecretTest {
	@Test
	public void keyIsTheTimeInChinaAndPasswordsAreUpperCaseMd5() {
		assertEquals("calberio1970:01:01#08-00-00", Secret.createKey(new Date(0)));
		assertEquals(Crypto.timeKey("calberio", new Date(1464258600000L), ""), Secret.createKey(new Date(1464258600000L)));
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Secret.MD5("123456"));
	}
}
