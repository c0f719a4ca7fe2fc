/*
 * Callback for a server-time lookup, reporting either failure or the resulting Date.
 */
package com.calberio.client.data.collection;

import java.util.Date;

public interface OnGetServerTimeListener {
	public void onGetTimeFailed();

	public void onGetTimeSuccess(Date date);

}
