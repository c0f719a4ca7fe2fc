/*
 * Image view that works as a five-way pad. On touch-down it picks left, up, right, down or center
 * from where the finger lands relative to the view's middle, and switches to the matching pressed
 * image. On release it sends that key as a KEY_EVENT command through the JoystickCalibration from
 * CalibrationFactory and restores the normal image. The numeric code sent depends on whether
 * DeviceManager reports an Android target. The key field carries the choice from the down event to
 * the up event.
 */
package com.renmevex.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.service.RenmevexService;
import com.renmevex.client.utils.Logger;
import com.calberio.sdk.command.CalibrationFactory;
import com.calberio.sdk.command.JoystickCalibration;
import com.calberio.sdk.command.type.CommandType;

public class DirectionPadView extends ImageView {

    /**
     * Local region codes plus a released state; they only pick branches here and are translated to
     * the sent codes in sendKeyEvent.
     */
    private static final int KEY_DPAD_NORMAL = -1;
    private static final int KEY_DPAD_LEFT   = 0;
    private static final int KEY_DPAD_UP     = 1;
    private static final int KEY_DPAD_RIGHT  = 2;
    private static final int KEY_DPAD_DOWN   = 3;
    private static final int KEY_DPAD_CENTER = 4;

    /**
     * Measured in pixels and compared directly with the touch distance, with no density scaling.
     */
    private static float OK_BUTTON_RADIUS = 120;

    private Context mContext;
    private int     key;
    private float   centerX;
    private float   centerY;
    private float   distance_to_center;

    private JoystickCalibration commandManager = CalibrationFactory.getCalibration();
    private DeviceManager mDeviceManager;
    
    public DirectionPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

        key = KEY_DPAD_NORMAL;
    }

    public DirectionPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        key = KEY_DPAD_NORMAL;
    }

    public DirectionPadView(Context context) {
        super(context);
        init(context);

        key = KEY_DPAD_NORMAL;
    }

    private void init(Context context) {
        this.mContext = context;
        mDeviceManager = DeviceManager.getInstance(mContext);
    }

    // Android key codes for Android targets, Linux input codes otherwise
    private void sendKeyEvent(int keyCode) {
          
        // A key of KEY_DPAD_NORMAL matches no case, so nothing is sent for it.
        if(commandManager.getCurrentConnection() != null) {
            switch (keyCode) {
            case KEY_DPAD_LEFT :
                if(mDeviceManager.isAndroidTarget()) {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "21");
                }else {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "105");
                } 
                break;
            case KEY_DPAD_RIGHT :
                if(mDeviceManager.isAndroidTarget()) {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "22");
                }else {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "106");
                }
                break;
            case KEY_DPAD_UP :
                if(mDeviceManager.isAndroidTarget()) {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "19");
                }else {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "103");
                }
                break;
            case KEY_DPAD_DOWN :
                if(mDeviceManager.isAndroidTarget()) {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "20");
                }else {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "108");
                }
                break;
            case KEY_DPAD_CENTER :
                if(mDeviceManager.isAndroidTarget()) {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "66");
                }else {
                    commandManager.sendCommand(CommandType.KEY_EVENT, "28");
                }
                break;
            }
        }
    }

    private void setBackground(int keyCode) {
        switch (keyCode) {
        case KEY_DPAD_LEFT:
            setBackgroundResource(R.drawable.bg_dpad_left);
            break;
        case KEY_DPAD_RIGHT:
            setBackgroundResource(R.drawable.bg_dpad_right);
            break;
        case KEY_DPAD_UP:
            setBackgroundResource(R.drawable.bg_dpad_up);
            break;
        case KEY_DPAD_DOWN:
            setBackgroundResource(R.drawable.bg_dpad_down);
            break;
        case KEY_DPAD_CENTER :
            setBackgroundResource(R.drawable.bg_dpad_center);
            break;
        default:
            setBackgroundResource(R.drawable.bg_dpad_normal);
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Recomputed on every event from the current size and halved by an integer shift; a width
        // of 401 gives 200.
        centerX = (getWidth()  >> 1);
        centerY = (getHeight() >> 1);
        Logger.log("small","centerX:" + centerX + ", centerY:"+centerY);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN :
            float eventX = event.getX();
            float eventY = event.getY();

            float offsetX = eventX - centerX;
            float offsetY = eventY - centerY;

            key = KEY_DPAD_NORMAL;
            
            distance_to_center = (float) Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2));
            Logger.log("small", "distance_to_center:" + distance_to_center);
            // Inside the center radius the key is always CENTER; otherwise the two diagonals split
            // the pad into four triangles. Screen y grows downward, so a negative offsetY means
            // above the center. Example on a 400 by 400 view: a touch at (350, 180) has offsets
            // (150, -20) and a distance of about 151, which is past 120. It falls in the upper
            // right, and since 150 > 20, the key is RIGHT.
            if (OK_BUTTON_RADIUS - distance_to_center > 0) {
                key = KEY_DPAD_CENTER;
            } else if (offsetX > 0 && offsetY <= 0) {
                // When the two offsets are equal the difference is not positive, so on a diagonal
                // every branch picks UP or DOWN.
                if(offsetX - Math.abs(offsetY) > 0){
                    key = KEY_DPAD_RIGHT;
                }else {
                    key = KEY_DPAD_UP;
                }
            } else if (offsetX > 0 && offsetY > 0) {
                if(offsetX - offsetY > 0){
                    key = KEY_DPAD_RIGHT;
                }else {
                    key = KEY_DPAD_DOWN;
                }
            } else if (offsetX <= 0 && offsetY > 0) {
                if(Math.abs(offsetX) - offsetY > 0){
                    key = KEY_DPAD_LEFT;
                }else {
                    key = KEY_DPAD_DOWN;
                }
            } else {
                if (Math.abs(offsetX) - Math.abs(offsetY) > 0) {
                    key = KEY_DPAD_LEFT;
                } else {
                    key = KEY_DPAD_UP;
                }
            }
            setBackground(key);
            break;
        case MotionEvent.ACTION_UP:
            // This feedback runs on every release, even when no key was picked or no connection
            // exists.
            RenmevexService.vibrate(200L);
            RenmevexService.playSound();
          
            // Sends the key chosen at touch-down, not one recomputed from the release point, so
            // sliding into another region before lifting still sends the first key.
            sendKeyEvent(key);
            setBackground(KEY_DPAD_NORMAL);
            
            break;
        // Cancel only restores the image; key keeps its value until the next touch-down overwrites
        // it.
        case MotionEvent.ACTION_CANCEL:
            setBackground(KEY_DPAD_NORMAL);
            break;
        }

        // Returning true for every event, ACTION_DOWN included, is what lets this view receive the
        // later UP and CANCEL events.
        return true;
    }

}
