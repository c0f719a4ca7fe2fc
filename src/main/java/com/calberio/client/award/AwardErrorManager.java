/*
 * Maps a numeric award status code to a localized, user-facing error message from the app's string
 * resources. It is a single static lookup that needs the Context only to resolve strings.
 */
package com.calberio.client.award;

import android.content.Context;

import com.renmevex.client.R;

public class AwardErrorManager {
    /**
     * Codes -1 through -11 and -99 each have their own message. Any other value, including 0 or a
     * positive code, falls to the generic unknown-error string, so every input maps to some
     * resource string. A new status code needs both a case here and a matching string resource.
     */
    public static String getErrorMessage(int status, Context localContext) {
        String str = null;
        switch (status) {
            case -1:
                str = localContext.getString(R.string.error_award_user_account);
                break;
            case -2:
                str = localContext.getString(R.string.error_award_event_id_not_exist);
                break;
            case -3:
                str = localContext.getString(R.string.error_award_score_illegal_time);
                break;
            case -4:
                str = localContext.getString(R.string.error_award_event_not_exist);
                break;
            case -5:
                str = localContext.getString(R.string.error_award_event_score_over_times);
                break;
            case -6:
                str = localContext.getString(R.string.error_award_take_over_times);
                break;
            case -7:
                str = localContext.getString(R.string.error_award_score_not_enough);
                break;
            case -8:
                str = localContext.getString(R.string.error_award_allocation_strategy);
                break;
            case -9:
                str = localContext.getString(R.string.error_award_not_exist);
                break;
            case -10:
                str = localContext.getString(R.string.error_award_user_not_take_award);
                break;
            case -11:
                str = localContext.getString(R.string.error_award_has_take);
                break;
            case -99:
                str = localContext.getString(R.string.error_award_param);
                break;
            default:
                str = localContext.getString(R.string.unknown_error);
        }
        return str;
    }
}
