/*
 * Stand-in for ViewFlow, the paging view that the older version's FlowIndicator follows (the
 * tree names it but does not hold it). Only the types that FlowIndicator names; nothing calls
 * a member of either.
 */
package com.renmevex.client.views.viewflow;

import android.content.Context;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	public ViewFlow(Context context) {
		super(context);
	}

	public interface ViewSwitchListener {
	}
}
