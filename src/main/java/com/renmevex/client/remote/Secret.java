/*
 * Static helpers that build time-based key strings, hash with MD5 and encrypt or decrypt through
 * DESedeCoder. SimpleRemoteControl uses createPayKey and DESEncrypt for payment messages.
 */
package com.renmevex.client.remote;

import android.annotation.SuppressLint;

import com.renmevex.client.user.DESedeCoder;
import com.renmevex.client.user.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p/> 密钥相关方法
 */
class Secret {

    /**
     * The key is a fixed prefix, then the date formatted to the second, then a fixed suffix; a
     * null date means now. Dates within the same second give the same key.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    static String createKey(Date date) {
        if (null == date) {
            date = new Date();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd#HH-mm-ss");
        // The fixed zone makes the key independent of the device's time zone setting.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return "iapppay" + dateFormat.format(date) + "SDK";
    }
    
    /**
     * Same layout as createKey, but with a different prefix and suffix.
     */
    @SuppressLint("SimpleDateFormat")
    static String createPayKey(Date date) {
    	 if (null == date) {
             date = new Date();
         }
    	 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd#HH-mm-ss");
         dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
         return "lajoinpay" + dateFormat.format(date) + "key";
    }

    @SuppressLint("DefaultLocale")
    public static String MD5(String str) {
        // Uppercases what MD5Util.Md5 returns, using the default locale.
        return MD5Util.Md5(str).toUpperCase();
    }

    public static String DESEncrypt(String term, String key){
        // Failures are printed and "" is returned, so callers cannot tell a failure from an empty
        // result; DESDecrypt instead throws.
        String encryptTerm = "";
        try {
            encryptTerm = DESedeCoder.encrypt(term, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptTerm;
    }
    
    public static String DESDecrypt(String term, String key) throws Exception {
		return DESedeCoder.decrypt(term, key);
    	
    }
}
