/*
 * Stand-in server's side of the program's 3DES rule: ECB with PKCS5 padding, Base64 text, and
 * a key of any length made into 24 bytes (its first 24 UTF-8 bytes, padded with zeros). The
 * time keys are the ones that the program derives from a request's time (GMT+8).
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
	private Crypto() {
	}

	public static String encrypt(String text, String key) throws Exception {
		return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
				.doFinal(text.getBytes(StandardCharsets.UTF_8))) + "\n";
	}

	public static String decrypt(String text, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)),
				StandardCharsets.UTF_8);
	}

	/** prefix + the time as yyyy:MM:dd#HH-mm-ss in GMT+8 + suffix. */
	public static String timeKey(String prefix, Date time, String suffix) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy:MM:dd#HH-mm-ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return prefix + f.format(time) + suffix;
	}

	/** Upper-case hex MD5, as the program sends passwords. */
	public static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = new byte[24];
		byte[] given = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(given, 0, k, 0, Math.min(given.length, k.length));
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c;
	}
}
