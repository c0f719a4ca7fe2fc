/*
 * A floating button that the user can drag around the visible window area and long-press.
 * onTouchEvent keeps one gesture's state in fields: the down point and time, whether a long press
 * has fired or been ruled out, and whether a drag has started. Once a drag begins, each move
 * shifts the view by the finger delta, clamps it to the screen size read at construction and lays
 * it out there. The new position is also stored in the layout margins and in preferences. Every
 * event still reaches ImageButton's own handling, so clicks keep working, and isMoved tells
 * whether the last gesture dragged.
 */
package com.calberio.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calberio.autoconfig.utility.AutoconfigSavePreferencesData;
import com.calberio.autoconfig.utility.TL;
import com.calberio.autoconfig.utility.TouchEventHelper;

public class FloatView extends ImageButton {

    public interface LongPressedListener {
        public void onLongPressed();
    }

    /**
     * Drag start thresholds: the finger must be more than 20 px from the down point and more than
     * 300 ms must have passed since the down, both at once.
     */
    private static final int MOVE_START_LIMIT = 20;
    private static final int MOVE_START_TIME_LIMIT = 300;

    private LongPressedListener mLongPressedListener;

    /**
     * Size of the visible display frame measured in initView; used as the right and bottom bounds
     * when clamping.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private boolean isMoved = false;

    /**
     * True once a long press has either fired or been ruled out for this gesture; reset on every
     * down.
     */
    private boolean isLongPressed = false;
    private float startX = 0.0f;
    private float startY = 0.0f;
    private long startTime = 0L;

    /**
     * Raw point that the next drag step is measured from; it advances only while dragging, so the
     * first drag step covers all movement since the down.
     */
    private float mLastMotionX = -1.0f;
    private float mLastMotionY = -1.0f;

    /**
     * Current position in the parent, kept equal to the margins written after each drag step.
     */
    private int left = 0;
    private int top = 0;
    private TouchEventHelper mTouchEventHelper = new TouchEventHelper();

    public FloatView(Context context) {
        super(context);
        initView(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setLongPressedListener(LongPressedListener longPressedListener) {
        mLongPressedListener = longPressedListener;
    }

    public boolean isMoved() {
        return isMoved;
    }

    private void initView(Context context) {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);

        mScreenWidth = outRect.right - outRect.left;
        mScreenHeight = outRect.bottom - outRect.top;

        TL.d("autoconfig debug", "[FloatView.initView] mScreenWidth:" + mScreenWidth + ", mScreenHeight:" + mScreenHeight);

        setClickable(true);
        mTouchEventHelper.setDisableMultiPointer(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int width = getWidth();
        final int height = getHeight();

        // The position is read from the margins on the first event while both fields are zero, and
        // the cast requires MarginLayoutParams; a view resting at 0,0 re-reads and gets the same
        // zeros.
        if (left == 0 && top == 0) {
            left = ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
            top = ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                isLongPressed = false;
                // Raw screen coordinates are used because coordinates relative to the view would
                // shift as the view moves under the finger.
                startX = event.getRawX();
                startY = event.getRawY();
                mLastMotionX = startX;
                mLastMotionY = startY;
                startTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE: {
                final float currX = event.getRawX();
                final float currY = event.getRawY();
                //long press == move
                if (!isLongPressed && (Math.abs(currX - startX) > 80.0f || Math.abs(currY - startY) > 80.0f)) {
                    isLongPressed = true;
                }

                // Otherwise the long press fires on the first move event more than 400 ms after
                // the down, because it is checked only on move events.
                if (!isLongPressed && mLongPressedListener != null) {
                    if ((System.currentTimeMillis() - startTime) > 400) {
                        mLongPressedListener.onLongPressed();
                        isLongPressed = true;
                    }
                }

                //may be intent to move
                if ((isMoved || Math.abs(currX - startX) > MOVE_START_LIMIT || Math.abs(currY - startY) > MOVE_START_LIMIT)
                        && (System.currentTimeMillis() - startTime) > MOVE_START_TIME_LIMIT) {
                    final float dx = currX - mLastMotionX;
                    final float dy = currY - mLastMotionY;
                    mLastMotionX = currX;
                    mLastMotionY = currY;

                    int l = left + (int) dx;
                    int t = top + (int) dy;
                    int r = l + width;
                    int b = t + height;

                    // Clamps the view to the range 0 to screen size minus view size while keeping
                    // its size; with a screen 1080 px wide and a view 100 px wide, l 1000 gives r
                    // 1100, which becomes r 1080 and l 980.
                    if (l < 0) {
                        l = 0;
                        r = width;
                    }
                    if (t < 0) {
                        t = 0;
                        b = height;
                    }
                    if (r > mScreenWidth) {
                        r = mScreenWidth;
                        l = mScreenWidth - width;
                    }
                    if (b > mScreenHeight) {
                        b = mScreenHeight;
                        t = mScreenHeight - height;
                    }
                    left = l;
                    top = t;

                    // layout moves the view at once; the margins are updated so that the next
                    // layout pass keeps the position, and the position is saved under
                    // FloatView_Left and FloatView_Top.
                    layout(l, t, r, b);
                    if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        TL.d("autoconfig debug", "[FloatView.initView] set LayoutParams");
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                        lp.leftMargin = l;
                        lp.topMargin = t;
                        AutoconfigSavePreferencesData.putIntegerData("FloatView_Left", l);
                        AutoconfigSavePreferencesData.putIntegerData("FloatView_Top", t);
                    }
                    isMoved = true;
                }
            }
        }
        // Passes every event on so ImageButton's press and click handling still runs.
        return super.onTouchEvent(event);
    }
}
