/*
 * A two-state switch drawn from three bitmaps: an on background, an off background and a sliding
 * knob. The view is its own touch listener. onTouch writes the finger position, the slide flag and
 * the committed state into shared fields, then calls invalidate. onDraw reads those fields to pick
 * a background and an x position for the knob. A release snaps the state to on or off, a short tap
 * toggles it, and the registered onChangeListener hears about the new state.
 */
package com.calberio.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renmevex.client.R;
import com.calberio.client.utils.ViewHelper;

public class SwitchButton extends View implements View.OnTouchListener {

    /**
     * Committed state, true meaning on; written by setCheck and by the release and cancel branches
     * of onTouch.
     */
    private boolean nowChoose = false;
    /**
     * True from an accepted down until up or cancel; while it is set, onDraw keeps the knob under
     * the finger instead of at a resting edge.
     */
    private boolean onSlip = false;
    /**
     * nowX is the latest finger x in view pixels, and the release and cancel branches rewrite it
     * to a knob position.
     */
    private float downX, nowX;
    /**
     * Set by SetOnChangedListener; the drag-release and cancel branches test this flag rather than
     * the listener reference.
     */
    private boolean hasChangeListener = false;
    private Bitmap onBitmap, offBitmap, slipBitmap;
    private Rect onRect, offRect;
    private int slipTop = 0;
    /**
     * Converted to pixels on every draw and used as an inset from both ends when the knob position
     * is clamped.
     */
    private int padding_left_right = 2;// status_on和status_off差不多的在左右留些空间的情况,单位dp

    private onChangeListener changeListener;

    public interface onChangeListener {
        void OnChanged(boolean isChecked);
    }

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // All later geometry, including the half-width on/off threshold and the clamp bounds,
        // comes from the pixel sizes of these bitmaps.
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_switch_open);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_switch_off);
        slipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch);
        // onRect is a knob-sized box at the left edge and offRect is the same box at the right
        // edge of the off background; only their left values are read, as the resting knob x for
        // off and for on.
        onRect = new Rect(0, 0, slipBitmap.getWidth(), slipBitmap.getHeight());
        offRect = new Rect(offBitmap.getWidth() - slipBitmap.getWidth(), 0, offBitmap.getWidth(),
                slipBitmap.getHeight());

        // Subtraction binds tighter than >>, so this is (background height - knob height) / 2,
        // which centres the knob vertically; heights of 60 and 40 give 10.
        slipTop = offBitmap.getHeight() - slipBitmap.getHeight() >> 1;

        setOnTouchListener(this);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        float x = 0;// 方块X坐标

        // The knob x is chosen in stages, and each later stage may override it: first the side the
        // finger is on, then sliding versus resting, then the one-shot isChecked flag, and last
        // the clamp.
        if (nowX < (onBitmap.getWidth() / 2)) {// 按钮向左拉动时
            canvas.drawBitmap(offBitmap, matrix, paint);// 画出关闭时的背景
            x = nowX - slipBitmap.getWidth() / 2;
        } else {// 按钮向右拉动时
            canvas.drawBitmap(onBitmap, matrix, paint);// 画出打开时的背景
            x = onBitmap.getWidth() - slipBitmap.getWidth() / 2;
        }

        // isUp is true between a release or cancel and the next down, so the background is redrawn
        // from the committed state rather than from the side the finger was last on.
        if (isUp) {
            if (nowChoose) {// 按钮放开后开的状态
                canvas.drawBitmap(onBitmap, matrix, paint);// 画出打开时的背景
            } else {// 按钮放开后关的状态
                canvas.drawBitmap(offBitmap, matrix, paint);// 画出关闭时的背景
            }
        }

        // While sliding, the knob is centred on the finger; at rest it sits at onRect.left when
        // off or at offRect.left when on.
        if (onSlip) {// 是否是在滑动状态,
            if (nowX >= onBitmap.getWidth())// 按钮滑动到最右边
                x = onBitmap.getWidth() - slipBitmap.getWidth() / 2;// 减去方块的一半宽度，也就是滑动的位置
            else if (nowX < 0)// 按钮滑动到最左边
                x = 0;
            else
                x = nowX - slipBitmap.getWidth() / 2;
        } else {
            if (nowChoose) {// 根据最后的状态来绘制滑块
                x = offRect.left;
                canvas.drawBitmap(onBitmap, matrix, paint);// 画出打开时的背景
            } else {
                x = onRect.left;
            }
        }

        // setCheck sets isChecked, and it is cleared here after one draw, so setCheck(true) forces
        // the on picture for the next frame only; later frames follow nowChoose.
        if (isChecked) {
            canvas.drawBitmap(onBitmap, matrix, paint);// 画出打开时的背景
            x = offRect.left;

            isChecked = !isChecked;
        }

        int padding_left_right_px = ViewHelper.dpToPx(padding_left_right, getContext());

        // Keeps the knob inside the background minus the padding; a 100 px background, a 40 px
        // knob and 4 px of padding give a range of 4 to 56, so an offRect.left of 60 is drawn at
        // 56.
        if (x < padding_left_right_px)
            x = padding_left_right_px;
        else if (x > onBitmap.getWidth() - slipBitmap.getWidth() - padding_left_right_px)
            x = onBitmap.getWidth() - slipBitmap.getWidth() - padding_left_right_px;
        // The knob is drawn last so it sits on top of whichever backgrounds were drawn.
        canvas.drawBitmap(slipBitmap, x, slipTop, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every branch that does not return early falls through to invalidate, so onDraw always
        // sees the fields this switch has just written.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                break;
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                // A touch that starts outside the background bounds is refused: returning false
                // leaves the event unconsumed, skips invalidate and leaves onSlip false.
                if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight())
                    return false;
                onSlip = true;
                downX = event.getX();
                nowX = downX;
                // The down time lets the up branch tell a tap from a drag.
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL: {
                onSlip = false;

                isUp = true;

                // Cancel snaps by the last finger x against half the background width, with no tap
                // check; with a 100 px background, nowX 60 snaps on and nowX becomes 100 minus
                // half the knob width.
                boolean choose = nowChoose;
                if (nowX >= (onBitmap.getWidth() / 2)) {
                    nowX = onBitmap.getWidth() - slipBitmap.getWidth() / 2;
                    nowChoose = true;
                } else {
                    nowX = nowX - slipBitmap.getWidth() / 2;
                    nowChoose = false;
                }
                // hasChangeListener is only set together with the listener. On cancel the listener
                // is told only when the state actually changed.
                if (hasChangeListener && choose != nowChoose)
                    changeListener.OnChanged(nowChoose);
                break;
            }
            case MotionEvent.ACTION_UP:
                onSlip = false;

                isUp = true;

                // A release within 300 ms of the down counts as a tap: it toggles whatever the
                // position and reports through any non-null listener. A slower release snaps by
                // release x, so on a 100 px background 60 gives on and 40 gives off, and the
                // listener hears only of a change.
                if ((System.currentTimeMillis() - startTime) < 300) {
                    nowChoose = nowChoose ? false : true;

                    if (changeListener != null)
                        changeListener.OnChanged(nowChoose);
                } else {
                    boolean LastChoose = nowChoose;
                    if (event.getX() >= (onBitmap.getWidth() / 2)) {
                        nowX = onBitmap.getWidth() - slipBitmap.getWidth() / 2;
                        nowChoose = true;
                    } else {
                        nowX = nowX - slipBitmap.getWidth() / 2;
                        nowChoose = false;
                    }
                    if (hasChangeListener)// 如果上次和本次状态不一样
                    {
                        if (LastChoose != nowChoose)
                            changeListener.OnChanged(nowChoose);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Starts true so the first draw follows the committed state.
     */
    private boolean isUp = true;
    /**
     * Time of the last accepted down, in milliseconds.
     */
    private long startTime = 0L;

    /**
     * 为SwitchButton绑定监听，用于获取状态值
     *
     * @param l
     */
    public void SetOnChangedListener(onChangeListener l) {
        // The drag and cancel paths check hasChangeListener before calling the listener.
        hasChangeListener = true;
        changeListener = l;
    }

    /**
     * One-shot flag read and cleared by onDraw.
     */
    private boolean isChecked;

    /**
     * 设置初始值，不调用该方法，默认为关
     *
     * @param isChecked
     */
    public void setCheck(boolean isChecked) {
        // No invalidate is requested here, so the new state shows at the next draw; nowChoose
        // drives the touch logic, and isChecked forces the on picture once.
        this.isChecked = isChecked;
        nowChoose = isChecked;
    }
}
