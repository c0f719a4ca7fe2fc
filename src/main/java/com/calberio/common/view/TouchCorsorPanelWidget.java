/*
 * Turns touches on this panel into remote commands: the right third of the view works as a shot
 * button and the left two thirds as a relative cursor pad. An ACTION_DOWN in the right third sends
 * sendShotMessage(false) and sets isDownShot. The matching sendShotMessage(true) is sent on
 * ACTION_UP, or earlier on a left-side move more than 200 ms after the down. Left-side moves send
 * the offset from mPosX/mPosY, which are refreshed after each event whose x lies in the left two
 * thirds. Secondary fingers send shot false on press and true on release.
 */
package com.calberio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.calberio.autoconfig.entity.EreaMapEntity;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.autoconfig.utility.TouchEventHelper;

/**
 * use 触控板类 model
 */

public class TouchCorsorPanelWidget extends ImageButton {
	/**
	 * Last x seen in the left two thirds; it is the origin for the next cursor offset.
	 */
	private float mPosX;
	private float mPosY;
	/**
	 * Time of the last ACTION_DOWN; ACTION_MOVE compares it with endTime to decide when a held
	 * shot is released.
	 */
	private long startTime;
	private long endTime;
	private boolean isCommomBox=false;
	public static final int MODE_MOUSE = 1;
    public static final int MODE_TOUCH = 2;
    public static final int MODE_ONE_POINT_TOUCH = 3;

    private EreaMapEntity ereaMapEntity;
    public TouchCorsorPanelWidget(Context context, int mode, EreaMapEntity ereaMapEntity) {
        super(context);
        this.ereaMapEntity = ereaMapEntity;
    }
	public  TouchCorsorPanelWidget(Context context, int mode) {
        super(context);
    }
	
    public TouchCorsorPanelWidget(Context context) {
        super(context);
    }

    public TouchCorsorPanelWidget(Context context, EreaMapEntity ereaMapEntity) {
        super(context);
        this.ereaMapEntity = ereaMapEntity;
    }
    public boolean isCommomBox() {
		return isCommomBox;
	}
	public TouchCorsorPanelWidget setCommomBox(boolean isCommomBox) {
		this.isCommomBox = isCommomBox;
		return this;
	}


	public TouchCorsorPanelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TouchCorsorPanelWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public static void setMouseSensitivity(int mouseSensitivity) {
        TouchEventHelper.setMouseSensitivity(mouseSensitivity);
    }
    
    public EreaMapEntity getEreaMapEntity() {
        return ereaMapEntity;
    }

    public TouchCorsorPanelWidget setEreaMapEntity(EreaMapEntity ereaMapEntity) {
        this.ereaMapEntity = ereaMapEntity;
        return this;
    }
    /**
     * True between a right-third ACTION_DOWN and the sendShotMessage(true) that releases it, so
     * each press sends its release at most once.
     */
    private boolean isDownShot =false;
	private float distanceX;
	private float distanceY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored; returning true below keeps the later events of the
        // gesture coming to this view.
        super.onTouchEvent(event);
        
        // The split uses integer division: a width of 1000 gives 666, so x = 666.5 already counts
        // as the shot area.
        int width = this.getWidth();
        int num = event.getPointerCount();
		System.out.println("触控动作---->" + event.getAction());
		System.out.println("取触控点的数量--->" + event.getPointerCount());
		Log.d("num", "触控点的数量--->" + num);

		
        float x = event.getX();
        float y = event.getY();
        try {
			// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for any secondary finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
	
			/** 单指触控按下 **/
			case MotionEvent.ACTION_DOWN:
				TL.d("shot", "---ACTION_DOWN---sendShotMessage(false)");
				
				startTime = System.currentTimeMillis();//判断点击事件还是触控
				if (x > (width * 2 / 3)) {
					isDownShot = true;
					RemoteCommandManager.getInstance().sendShotMessage(false);
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				// Moves whose x lies in the right third are skipped, so dragging on the shot area
				// never moves the cursor.
				if (x < (width * 2 / 3)) {
					distanceX = (x - mPosX);
					distanceY = (y - mPosY);
					endTime = System.currentTimeMillis();

					if ((endTime - startTime) < 100 && Math.abs(distanceX) < 30 && Math.abs(distanceY) < 30) {
					}
					// A move after 200 ms releases a shot still held from the down, before the
					// cursor offset is sent.
					if ((endTime - startTime) > 200) {
						if (isDownShot) {
							TL.d("shot", "---ACTION_MOVE---  > 200ms  ---sendShotMessage(true)");
							RemoteCommandManager.getInstance().sendShotMessage(true);
							isDownShot = false;
						}
					}

					// Example: previous position (100, 50) and current position (130, 40) send the
					// offset (30, -10).
					RemoteCommandManager.getInstance().sendCursor(distanceX, distanceY);
					mPosX = x;
					mPosY = y;
				}
				break;
	
			/** 单指触控抬起 **/
			case MotionEvent.ACTION_UP:
				endTime = System.currentTimeMillis();
				TL.d("shot", "---ACTION_UP---sendShotMessage(true)");
				// Releases a right-third press, unless a late move has already released it.
				if (isDownShot) {
					RemoteCommandManager.getInstance().sendShotMessage(true);
					isDownShot = false;
				}
				break;
	
			/** 多指触控按下 **/
			case MotionEvent.ACTION_POINTER_DOWN:
	
				TL.d("shot", "---ACTION_POINTER_DOWN---sendShotMessage(false)");
				// Sent on every secondary press without checking or changing isDownShot.
				RemoteCommandManager.getInstance().sendShotMessage(false);
				break;
			/** 多指触控抬起 **/
			case MotionEvent.ACTION_POINTER_UP:
				TL.d("shot", "---ACTION_POINTER_UP---sendShotMessage(true)");
				RemoteCommandManager.getInstance().sendShotMessage(true);

				break;

			}
		} catch (Exception e) {
			// Exceptions from the remote calls are printed and swallowed, so the position update
			// below still runs and the event is still consumed.
			e.printStackTrace();
		}
        
        // This also runs on ACTION_DOWN, so the first move's offset is measured from the
        // touch-down point and not from where the previous gesture ended.
        if (x < (width * 2 / 3)) {
			mPosX = x;
			mPosY = y;
		}

        return true;
    }

    /**
     * Prints each pointer's id, position and pressure, and the time from down to this event, to
     * standard output.
     */
    private void printEventinfo(MotionEvent event) {
        System.out.println("触控动作---->" + event.getAction());
        System.out.println("取触控点的数量--->" + event.getPointerCount());
        int num = event.getPointerCount();
        for (int i = 0; i < num; i++) {
            System.out.println("索引-->" + event.getPointerId(i));
            System.out.println("第i个触控点的x位置-->" + event.getX(i));
            System.out.println("第i个触控点的y位置-->" + event.getY(i));
            System.out.println("手指压力-->" + event.getPressure(i));
        }
        System.out.println("开始时间" + event.getDownTime());
        System.out.println(" 事件结束时间" + event.getEventTime());
        System.out.println("总共按下时花费时间" + (event.getEventTime() - event.getDownTime()));
    }
    
}
