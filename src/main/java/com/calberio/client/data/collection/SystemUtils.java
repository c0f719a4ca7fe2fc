/*
 * Reads the device MAC address from the network interface files, preferring eth0 and falling back
 * to wlan0.
 */
package com.calberio.client.data.collection;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtils {
	private final static String ETH0_FILE_PATH = "sys/class/net/eth0/address";
	private final static String WLAN_FILE_PATH = "sys/class/net/wlan0/address";

	public static String getMacAddress() {
		String resultMacAddress = getMacAddressForFilePath(ETH0_FILE_PATH);
		// Falls back to wlan0 when the eth0 read gave nothing or gave the all-zero address.
		if (resultMacAddress.isEmpty() || "00:00:00:00:00:00".equals(resultMacAddress)) {
			resultMacAddress = getMacAddressForFilePath(WLAN_FILE_PATH);
		}
		return resultMacAddress;
	}

	/**
	 * Reads up to 1024 chars in one read call and returns "" when the file is missing or the read
	 * fails.
	 */
	private static String getMacAddressForFilePath(String argFilePath) {

		String mac = "";

		try {
			FileReader fr = new FileReader(new File(argFilePath));
			char[] buf = new char[1024];
			int length = fr.read(buf);
			fr.close();
			// only the chars actually read, without the trailing line break
			if (length > 0) {
				mac = new String(buf, 0, length).trim();
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
		}

		Log.i("MAC Address", "mac = " + mac.trim());
		return mac;
	}

}
