/*
 * Turns the vertical finger position on a tall button into remote key commands. The view's height
 * is split into five equal bands counted from the bottom. When the finger stays in a band other
 * than the last one sent for more than 50 ms, a key code derived from that band goes out through
 * RemoteCommandManager, and lifting the finger sends "20000". isEnter marks the band being timed,
 * lastKey the band last sent, and startTime when the timing began.
 */
package com.calberio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.calberio.autoconfig.control.Constants;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;

public class FocusView extends ImageButton {

    /**
     * LEVEL is the number of bands, and TIME_LIMIT is the dwell time in milliseconds.
     */
    private static final int LEVEL = 5;
    private static final int TIME_LIMIT = 50;

    private boolean[] isEnter;
    private int mHeight = 0;
    private int lastKey = 0;
    private int cellSize = 0;
    private long startTime = 0L;

    public FocusView(Context context) {
        super(context);
        init();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        isEnter = new boolean[LEVEL];
    }

    /**
     * Band i is the open interval between mHeight - cellSize*(i+1) and mHeight - cellSize*i, so
     * band 0 is at the bottom; with a height of 500 and cellSize 100, y 450 gives 0 and y 50 gives
     * 4. A y exactly on a boundary such as 400, outside the view, or in the spare top rows when
     * the height is not a multiple of 5 gives -1.
     */
    private int getPointInAreaNumber(float y) {
        for (int i = 0; i < LEVEL; ++i) {
            if (y > (mHeight - cellSize * (i + 1)) && y < (mHeight - cellSize * i)) {
                return i;
            }
        }
        return -1;
    }

    private void resetEnterFlag() {
        for (int i = 0; i < LEVEL; ++i) {
            isEnter[i] = false;
        }
    }

    /**
     * Marks only areaNum, so moving into another band restarts the timing.
     */
    private void setEnterFlagArray(int areaNum) {
        for (int i = 0; i < LEVEL; ++i) {
            if (i == areaNum) {
                isEnter[i] = true;
            } else {
                isEnter[i] = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        TL.d("autoconfig debug", "[FocusView] action:" + event.getAction());

        // The height and band size are cached on the first event that sees mHeight at 0, and
        // recomputed while getHeight still returns 0.
        if (mHeight == 0) {
            mHeight = getHeight();
            cellSize = mHeight / LEVEL;
        }

        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {

                int areaNum = getPointInAreaNumber(y);
                TL.d("autoconfig debug", "[FocusView] y:" + y + ", areaNum:" + areaNum + ", cell:" + cellSize);
                if (areaNum > -1) {
                    if (lastKey != areaNum) {
                        // The first move into a band starts the timing, and a later move in the
                        // same band sends once 50 ms have passed; lastKey then equals the band, so
                        // staying there sends nothing more.
                        if (!isEnter[areaNum]) {
                            setEnterFlagArray(areaNum);
                            startTime = System.currentTimeMillis();
                            TL.d("autoconfig debug", "[FocusView] enter area:" + areaNum);
                        }

                        if (isEnter[areaNum]) {
                            if (System.currentTimeMillis() - startTime > TIME_LIMIT) {
                                lastKey = areaNum;

                                // Band 0 at the bottom gives 5 - 0 + 21000 = 21005, and band 4 at
                                // the top gives 21001.
                                int focusKey = LEVEL - areaNum + 21000;
                                TL.d("autoconfig debug", "[FocusView] send " + focusKey);
                                RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION,
                                        String.valueOf(focusKey));
                            }
                        }
                    }
                } else {
                    // Leaving all bands clears the marks, so re-entering a band restarts its
                    // timing.
                    resetEnterFlag();
                }

                break;
            }
            case MotionEvent.ACTION_DOWN:
                resetEnterFlag();
                break;
            case MotionEvent.ACTION_UP: {
                RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "20000");
                break;
            }
        }

        // Every event is consumed so the view receives the whole gesture.
        return true;
    }
}
