/*
 * Turns touches on a direction-pad image into remote key commands. On each down it measures the
 * touch against the view's centre: within OK_BUTTON_RADIUS it picks the centre key, otherwise the
 * direction whose horizontal or vertical offset is larger. It then sends that key's down through
 * the RemoteCommandManager singleton and shows the matching pressed drawable. The chosen key is
 * kept in a field, so the up or cancel that follows acts on the same key before the normal
 * drawable returns.
 */
package com.calberio.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.server.RenmevexService;
import com.calberio.client.utils.RemoteControlKeyType;

public class DirectionPadView extends ImageView {

    /**
     * Compared directly with the touch's distance from the centre, in the same pixel units as
     * MotionEvent coordinates.
     */
    private static float OK_BUTTON_RADIUS = 120;

    /**
     * Key ids used only inside this view; sendKeyEvent maps each to the code string it sends, and
     * -1 means no key.
     */
    private static final int KEY_DPAD_LEFT = 0;
    private static final int KEY_DPAD_UP = 1;
    private static final int KEY_DPAD_RIGHT = 2;
    private static final int KEY_DPAD_DOWN = 3;
    private static final int KEY_DPAD_CENTER = 4;
    private static final int KEY_DPAD_NORMAL = -1;

    private float centerX;
    private float centerY;

    // 触点与圆心的距离
    private float distance_to_center;

    /**
     * Key chosen at the last down; up and cancel reuse it, and it is reset to KEY_DPAD_NORMAL
     * before each new classification.
     */
    private int key = KEY_DPAD_NORMAL;

    private ICommandManager commandManager;

    public DirectionPadView(Context context) {
        super(context);
        commandManager = RemoteCommandManager.getInstance();
        init(context);
    }

    public DirectionPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commandManager = RemoteCommandManager.getInstance();
        init(context);
    }

    public DirectionPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commandManager = RemoteCommandManager.getInstance();
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The centre is recomputed on every event by integer halving, so a 401 px wide view gives
        // 200.
        centerX = getWidth() >> 1;
        centerY = getHeight() >> 1;
        TL.d(CalberioApplication.TAG2, "centerX:" + centerX + ", centerY:" + centerY);


        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                float disX = x - centerX;
                float disY = y - centerY;

                this.key = KEY_DPAD_NORMAL;

                // Example: in a 400 by 400 view the centre is (200,200); a down at (230,180) is
                // about 36 px away, inside 120, so it is the centre key, while (350,260) gives
                // disX 150 and disY 60, about 162 px away, so it is the right key.
                distance_to_center =
                        (float) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
                TL.d(CalberioApplication.TAG2, "distance_to_center:" + distance_to_center);
                if (OK_BUTTON_RADIUS - distance_to_center > 0) {// 触电位于OK键的圆内
                    this.key = KEY_DPAD_CENTER;
                } else if ((disX > 0) && (disY <= 0)) {// 第一象限
                    if (disX - Math.abs(disY) > 0) {// (x2-x1)-abs(y2-y1)>0
                        this.key = KEY_DPAD_RIGHT;
                    } else {
                        this.key = KEY_DPAD_UP;
                    }
                } else if ((disX > 0) && (disY > 0)) {// 第二象限
                    if ((disX - disY) > 0) {
                        this.key = KEY_DPAD_RIGHT;
                    } else {
                        this.key = KEY_DPAD_DOWN;
                    }
                } else if ((disX <= 0) && (disY > 0)) {// 第三象限
                    if (Math.abs(disX) - disY > 0) {
                        this.key = KEY_DPAD_LEFT;
                    } else {
                        this.key = KEY_DPAD_DOWN;
                    }
                } else {// 第四象限
                    if (Math.abs(disX) - Math.abs(disY) > 0) {
                        this.key = KEY_DPAD_LEFT;
                    } else {
                        this.key = KEY_DPAD_UP;
                    }
                }
                // The down is sent before the background changes; with no IP address set the send
                // is skipped, but the pressed image still shows.
                sendKeyEvent(this.key, KeyEvent.ACTION_DOWN);
                setBackground(this.key);
                break;
            case MotionEvent.ACTION_UP:
                // Feedback runs on every up, whether or not a key up is sent.
                RenmevexService.vibrate(200);
                RenmevexService.playSound();
                // The up is sent only for devices that pass the version test; others receive only
                // the down.
                if (isSendDoubleKeyAction()) {
                    sendKeyEvent(this.key, KeyEvent.ACTION_UP);
                }
                setBackground(KEY_DPAD_NORMAL);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel sends the up without the version test or the feedback.
                sendKeyEvent(this.key, KeyEvent.ACTION_UP);
                setBackground(KEY_DPAD_NORMAL);
                break;
        }
        return true;
    }

    private boolean isSendDoubleKeyAction() {
        // Removes the dots from the connected device's version and parses the remaining digits as
        // a float; for example 3.0.3 becomes 303, far below the threshold, so only the down is
        // sent.
        String version = DeviceManager.getConnectedDevice().getVersion().replaceAll("\\.", "");
        if (Float.parseFloat(version) >= Float.parseFloat("303482000000000000000")) {
            TL.d("bt", "send key two times");
            return true;
        } else {
            TL.d("bt", "send key one times");
            return false;
        }
    }

    private void setBackground(int key) {
        switch (key) {
            // The default branch covers KEY_DPAD_NORMAL and any other value, restoring the
            // unpressed image.
            default:
                setBackgroundResource(R.drawable.bg_dpad_normal);
                break;
            case KEY_DPAD_UP:
                setBackgroundResource(R.drawable.bg_dpad_up);
                break;
            case KEY_DPAD_DOWN:
                setBackgroundResource(R.drawable.bg_dpad_down);
                break;
            case KEY_DPAD_LEFT:
                setBackgroundResource(R.drawable.bg_dpad_left);
                break;
            case KEY_DPAD_RIGHT:
                setBackgroundResource(R.drawable.bg_dpad_right);
                break;
            case KEY_DPAD_CENTER:
                setBackgroundResource(R.drawable.bg_dpad_center);
                break;
        }
    }

    private void sendKeyEvent(int key, int keyAction) {
        // No command goes out until the command manager has an IP address.
        if (commandManager.getIpAddress() == null) {
            return;
        }

        switch (key) {
            // KEY_DPAD_NORMAL sends nothing; every other key passes its code string and the given
            // action unchanged.
            case KEY_DPAD_NORMAL:
                break;
            case KEY_DPAD_UP:
                commandManager.sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "103", keyAction);
                break;
            case KEY_DPAD_DOWN:
                commandManager.sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "108", keyAction);
                break;
            case KEY_DPAD_LEFT:
                commandManager.sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "105", keyAction);
                break;
            case KEY_DPAD_RIGHT:
                commandManager.sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "106", keyAction);
                break;
            case KEY_DPAD_CENTER:
                commandManager.sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "28", keyAction);
                break;
            default:
                break;
        }
    }

}
