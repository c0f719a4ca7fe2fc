/*
 * Vibrates the device through the system vibrator service, either once for a given length or in a
 * pattern, keeping the last vibrator so stop can cancel it.
 */
package com.calberio.client.utils;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {
	private static Vibrator vibrator=null;
	
	public static void vSimple(Context context,int iVibrate){
		vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE); 
		vibrator.vibrate(iVibrate); 
	}
	public static void vComplicated(Context context,long[] iVibrateList,int repeate){
		vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE); 
		vibrator.vibrate(iVibrateList,repeate); 
	}
	/**
	 * Does nothing until a vibrate method has run, because only those fetch the vibrator.
	 */
	public static void stop(){
		if(vibrator!=null)
			vibrator.cancel();
	}
}
