/*
 * Turns an award request status code into a localized message through the Context: -1 and -2 get
 * their own strings, and any other value gets the unknown-error string.
 */
package com.calberio.client.level;

import android.content.Context;

import com.renmevex.client.R;

public class LevelErrorManager {
	
	public static String getErrorMessage(int state,Context mContext){
		String errorMessage;
		switch (state) {

		case -1:
			errorMessage = mContext.getString(R.string.error_award_user_account);
			break;
		case -2:
			errorMessage = mContext.getString(R.string.error_award_event_id_not_exist);
			break;
		default:
			errorMessage = mContext.getString(R.string.unknown_error);
			break;
		}
		return errorMessage;
	}
	
}
