package com.calberio.client.utils;

import android.annotation.SuppressLint;

import com.renmevex.client.user.DESedeCoder;
import com.renmevex.client.user.MD5Util;

/**
 * 和网站通讯的安全机制工具类
 */
public class Secret {

    /**
     * 获取秘钥
     * 
     * @return 返回秘钥
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    public static String createKey() {
    	// Returns the same constant on every call.
    	return "android4.2.16052626";
    }

    /**
     * MD5加密
     * 
     * @param plaintext 明文
     * @return 密文
     */
    @SuppressLint("DefaultLocale")
    public static String MD5(String plaintext) {
        // The digest is upper-cased with the default locale, so callers comparing hashes must
        // expect upper case.
        return MD5Util.Md5(plaintext).toUpperCase();
    }

    /**
     * 3DES加密
     * 
     * @param plaintext 明文
     * @param key 秘钥
     * @return 密文
     */
    public static String DESEncrypt(String plaintext, String key) {
        // Any encryption failure yields "" instead of an exception, so an empty result can mean
        // failure. Decryption, by contrast, lets exceptions through.
        String ciphertext = "";
        try {
			ciphertext = DESedeCoder.encrypt(plaintext, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ciphertext;
    }

    /**
     * 3DES解密
     * 
     * @param ciphertext 密文
     * @param key 秘钥
     * @return 明文
     */
    public static String DESDecrypt(String ciphertext, String key) throws Exception {
        return DESedeCoder.decrypt(ciphertext, key);
    }

}
