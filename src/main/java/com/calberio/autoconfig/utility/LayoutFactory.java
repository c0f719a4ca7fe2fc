/*
 * Builds RelativeLayout parameters that give a child view a fixed size and a left/top offset in
 * one call.
 */
package com.calberio.autoconfig.utility;

import android.widget.RelativeLayout;

public final class LayoutFactory {
    public static RelativeLayout.LayoutParams getRelativeLayoutParams(int
                                                                              width,
                                                                      int
                                                                              height, int marginLeft, int marginTop) {
        // Width and height pass straight through, so RelativeLayout size constants work as well as
        // pixels; right and bottom margins stay zero.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        return layoutParams;
    }
}
