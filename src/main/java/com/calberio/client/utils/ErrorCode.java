/*
 * Maps numeric error codes to localized messages from string resources through the static
 * errorMsg, using the given Context only to reach its resources. A code with no case falls back to
 * its decimal text.
 */
package com.calberio.client.utils;

import android.content.Context;

import com.renmevex.client.R;

public class ErrorCode {

	private int response_type = 100;
	private int session_err = 101;
	private int required_parameter_missing = 501;
	private int more_then_max_times = 102;
	private int app_notexits = 103;
	private int userOrder_notexits = 104;
	private int uploadfile_notexits = 105;
	private int VerifyCodeErr = 106;
	private int PhoneNoErr = 107;
	private int NoFiles = 108;
	private int NoChangeAuthVerifyCode = 109;
	private int VerifyCode_sended = 110;
	private int PhoneNo_Exists = 111;
	private int FileNotExits = 112;
	private int userDesigned = 113;
	private int unknown_err = 999;

	/**
	 * Example: 101 returns the expired-session string and 999 the unknown-error string. Codes 114,
	 * 116 and 117 have no case and come back as "114", "116" and "117", and a negative code such
	 * as -5 comes back as "-5".
	 */
	public static String errorMsg(int err, Context context) {

		String errMsg = null;

		switch (err) {
		// 0 sits apart from the 1xx, 501 and 999 codes and maps to the network-error text.
		case 0:
			errMsg = context.getResources().getString(R.string.network_error);
			break;
		case 100:
			errMsg = context.getResources().getString(
					R.string.request_type_error);
			break;
		case 101:
			errMsg = context.getResources()
					.getString(R.string.expired_session);
			break;
		case 102:
			errMsg = context.getResources().getString(
					R.string.request_too_frequently);
			break;
		case 103:
			errMsg = context.getResources().getString(R.string.no_application);
			break;
		case 104:
			errMsg = context.getResources().getString(
					R.string.user_order_not_exist);
			break;
		case 105:
			errMsg = context.getResources().getString(
					R.string.user_not_upload_file);
			break;
		case 106:
			errMsg = context.getResources().getString(
					R.string.verification_code_error);
			break;
		case 107:
			errMsg = context.getResources().getString(
					R.string.mobile_phone_number_format_error);
			break;
		case 108:
			errMsg = context.getResources().getString(R.string.no_files);
			break;
		case 109:
			errMsg = context.getResources().getString(
					R.string.not_unbundling_application);
			break;
		case 110:
			errMsg = context.getResources().getString(
					R.string.hint_verification_code_has_been_sent);
			break;
		case 111:
			errMsg = context.getResources().getString(
					R.string.mobile_phone_number_used);
			break;
		case 112:
			errMsg = context.getResources().getString(
					R.string.error_verification_code);
			break;
		case 113:
			errMsg = context.getResources().getString(
					R.string.users_have_identity);
			break;
		case 115:
			errMsg = context.getResources().getString(R.string.pwd_error);
			break;
		case 118:
			errMsg = context.getResources().getString(
					R.string.error_change_phone_number_frequent);
			break;
		case 119:
			errMsg = context.getResources().getString(
					R.string.error_phone_number);
			break;
		case 120:
			errMsg = context.getResources().getString(
					R.string.phone_number_not_exist);
			break;
		case 121:
			errMsg = context.getResources().getString(
					R.string.error_verification_code_frequent);
			break;
		case 122:
			errMsg = context.getResources().getString(R.string.error_easy_pwd);
			break;
		case 501:
			errMsg = context.getResources().getString(
					R.string.lack_request_parameters);
			break;
		case 999:
			errMsg = context.getResources().getString(R.string.unknown_error);
			break;
		// The fallback shows the raw number, so a new code shows up as digits until a case and
		// string resource are added for it.
		default:
			errMsg = String.valueOf(err);
		}
		return errMsg;
	}

}
