package com.renmevex.client.views.tbv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class CheatSheet {
    /**
     * Estimated toast height in dips.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    /**
     * Removes the cheat sheet from the given view.
     *
     * @param view view from which the cheat sheet is removed
     */
    public static void remove(View view) {
        view.setOnLongClickListener(null);
    }

    /**
     * Sets up a cheat sheet (tool tip) for the given view.
     *
     * @param view view for which we want to show the cheat sheet
     */
    public static void setup(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The content description is read at press time, so later changes to it are shown.
                return showCheatSheet(view, view.getContentDescription());
            }
        });
    }

    /**
     * Sets up a cheat sheet (tool tip) for the given view with a custom tip text.
     *
     * @param view view for which we want to show the cheat sheet
     * @param resId text id for the tool tip
     */
    public static void setup(final View view, final int resId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The string is resolved on each press, not when the listener is set.
                return showCheatSheet(view, view.getContext().getString(resId));
            }
        });
    }

    /**
     * Sets up a cheat sheet (tool tip) for the given view with a custom tip text.
     *
     * @param view view for which we want to show the cheat sheet
     * @param text text to show on long-press.
     */
    public static void setup(final View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return showCheatSheet(view, text);
            }
        });
    }

    static boolean showCheatSheet(View view, CharSequence text) {
        // Null or empty text shows nothing and returns false, so the long click is not consumed.
        if (TextUtils.isEmpty(text)) return false;

        int[] screenPos = new int[2]; // origin is device display
        Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, 48 dips at density 2.0 gives 96 px.
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // The toast goes below only when the view's top is less than one toast height from the
        // screen top; otherwise it goes above.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        // The x offset is measured from the horizontal centre of the screen. The y offset is
        // measured from the top of the visible frame.
        if (showBelow) {
            // below the anchor view
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // above the anchor view
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }

}
