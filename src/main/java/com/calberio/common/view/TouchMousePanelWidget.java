/*
 * Forwards touches on this panel to the remote side through a shared ICommandManager, choosing a
 * handler for each event from isCommomBox and mode. Mouse mode and the common-box variants go to a
 * per-instance TouchEventHelper. The touch and one-point modes are handled here: each event
 * becomes a float[n][5] array with one row per pointer (state, mapped x, mapped y, pointer id, raw
 * action), which is sent with sendTouchMessage. Coordinates are scaled from the view's size into
 * the EreaMapEntity target rectangle, or into a fixed 1920 by 1080 range when no entity is set. A
 * TouchBollView is created hidden in every constructor and receives each event while its flag is
 * on.
 */
package com.calberio.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calberio.autoconfig.entity.EreaMapEntity;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.autoconfig.utility.TouchEventHelper;
import com.calberio.autoconfig.utility.ViewFactory;

public class TouchMousePanelWidget extends ImageButton {
    /**
     * State codes written into value[i][0]. MOVE also covers pointers that did not cause the
     * action and any action that is not recognised.
     */
    private static final int UP = 0;
    private static final int DOWN = 1;
    private static final int MOVE = 2;
    
    // 面板类型
    public static final int PANEL_TYPE_NORMAL = 240;
    public static final int PANEL_TYPE_TOUCH = 241;
    public static final int PANEL_TYPE_MOUSE = 242;
    
    /**
     * MODE_MOUSE selects the helper's mouse handling. Outside the common box, MODE_ONE_POINT_TOUCH
     * selects the single-row handler and any other value selects the multi-pointer handler.
     */
    public static final int MODE_MOUSE = 1;
    public static final int MODE_TOUCH = 2;
    public static final int MODE_ONE_POINT_TOUCH = 3;
    
    /**
     * Static, so every instance sends through the one manager obtained when the class is loaded.
     */
    private static ICommandManager commandManager = RemoteCommandManager.getInstance();
    private TouchEventHelper mTouchEventHelper = new TouchEventHelper();
    
    private int mode = MODE_MOUSE;
    private int panelType = PANEL_TYPE_NORMAL;
    /**
     * Rebuilt by the touch handlers on every event; it holds the last array sent.
     */
    private float[][] value;
    private EreaMapEntity ereaMapEntity;
    private TouchBollView bollImageView;
    private boolean isBollViewVisible = true;
    private boolean isCommomBox=false;
    public TouchMousePanelWidget(Context context, EreaMapEntity ereaMapEntity) {
        super(context);
        initView(context);
        // The entity is assigned after initView, which does not read it.
        this.ereaMapEntity = ereaMapEntity;
    }

    public TouchMousePanelWidget(Context context, int mode, EreaMapEntity ereaMapEntity) {
        super(context);
        initView(context);
        this.mode = mode;
        this.ereaMapEntity = ereaMapEntity;
    }

    public TouchMousePanelWidget(Context context, int mode) {
        super(context);
        initView(context);
        this.mode = mode;
    }

    public TouchMousePanelWidget(Context context) {
        super(context);
        initView(context);
    }

    public TouchMousePanelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TouchMousePanelWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public int getPanelType() {
        return panelType;
    }

    public TouchMousePanelWidget setPanelType(int panelType) {
        this.panelType = panelType;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public TouchMousePanelWidget setMode(int mode) {
        this.mode = mode;
        return this;
    }
    public boolean isCommomBox() {
		return isCommomBox;
	}
	public TouchMousePanelWidget setCommomBox(boolean isCommomBox) {
		this.isCommomBox = isCommomBox;
		return this;
	}

    public static void setMouseSensitivity(int mouseSensitivity) {
        TouchEventHelper.setMouseSensitivity(mouseSensitivity);
    }

    public EreaMapEntity getEreaMapEntity() {
        return ereaMapEntity;
    }

    public TouchMousePanelWidget setEreaMapEntity(EreaMapEntity ereaMapEntity) {
        this.ereaMapEntity = ereaMapEntity;
        return this;
    }

    private void initView(Context context) {
        bollImageView = ViewFactory.createTouchBollView(context, new ColorDrawable(0x00000000));
        // Starts invisible. onTouchEvent passes it events only while isBollViewVisible is set, and
        // getTouchBollView exposes it.
        bollImageView.setVisibility(ImageView.INVISIBLE);
    }

    public TouchBollView getTouchBollView() {
        return bollImageView;
    }

    public void setBollViewVisibility(boolean isVisiable) {
        // This only controls whether events reach the ball view; the view's own visibility is not
        // changed here.
        isBollViewVisible = isVisiable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (isBollViewVisible) {
            bollImageView.autoMouse(event);
        }
        TL.d("autoconfig debug", "[TouchMousePanelWidget.onTouchEvent]: isCommomBox:"+isCommomBox());
        // Example: with isCommomBox false and mode 3, the event goes to
        // handleOnePointTouchModeTouchEvent. With isCommomBox true and mode 3, it goes to
        // handleCommomTouchEvent, because there only MODE_MOUSE is told apart.
        return ((isCommomBox()) ?
                 (mode == MODE_MOUSE ? mTouchEventHelper.handleCommomTMouseModeTouchEvent(this, event,false) : mTouchEventHelper.handleCommomTouchEvent(this, ereaMapEntity, event)) :
                 (mode == MODE_MOUSE ? mTouchEventHelper.handleTMouseModeTouchEvent(this, event,false) : ((mode == MODE_ONE_POINT_TOUCH) ? handleOnePointTouchModeTouchEvent(event) : handleTouchModeTouchEvent(event))));
    }
    

    private int pointerCount;
    private boolean handleTouchModeTouchEvent(MotionEvent event) {

        pointerCount = event.getPointerCount();
        // Id of the pointer that caused the action. For ACTION_MOVE the action index is 0, so
        // every row ends up as MOVE.
        int currentPointer = event.getPointerId(event.getActionIndex());
        // 获取覆盖的结果，每一圈一大圈覆盖所有数据。
        // value[i][0] 操作状态 1是down 0是up
        // value[i][1]是横轴数据
        // value[i][2]是纵轴数据
        // value[i][3]是pointerId
        // value[i][4]是Action
        value = new float[pointerCount][5];
        for (int i = 0; i < pointerCount; i++) {
            int pointId = event.getPointerId(i);
            // Only the acting pointer's row gets DOWN or UP. For example, lifting the second of
            // two fingers gives that finger's row UP and the other row MOVE.
            if (pointId == currentPointer) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // down操作则赋为1，执行down操作
                        value[i][0] = DOWN;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // up操作则赋为0，执行up操作
                        value[i][0] = UP;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 其他值进行移动操作
                        value[i][0] = MOVE;
                        break;
                    default:
                        value[i][0] = MOVE;
                        break;
                }

            } else {
                // 其他值进行移动操作
                value[i][0] = MOVE;
            }

            // 进行坐标转换
            if (ereaMapEntity != null) {
                // Example: x 270 on a 540-wide view, with target width 800 and offset 100, gives
                // 800 * 0.5 + 100 = 500.
                value[i][1] = ereaMapEntity.getTargetWidth() * (event.getX(i) / this.getWidth())
                        + ereaMapEntity.getTargetOffsetX();
                value[i][2] = ereaMapEntity.getTargetHeight() * (event.getY(i) / this.getHeight())
                        + ereaMapEntity.getTargetOffsetY();
            } else {
                // Without an entity, the same x 270 on a 540-wide view gives 1920 * 0.5 = 960.
                value[i][1] = 1920.0F * (event.getX(i) / this.getWidth());
                value[i][2] = 1080.0F * (event.getY(i) / this.getHeight());
            }
            value[i][3] = pointId;
            // 任意一个活动，都要刷新
            value[i][4] = event.getAction();

        }
        commandManager.sendTouchMessage(value);
        return true;
    }

    /**
     * Reports only the first pointer, always as a single row with pointer id 0, however many
     * fingers are down.
     */
    private boolean handleOnePointTouchModeTouchEvent(MotionEvent event) {
        // 获取点的数量
        int numCount = 1;
        // 获取覆盖的结果，每一圈一大圈覆盖所有数据。

        // value[i][0] 操作状态
        // value[i][1]是横轴数据
        // value[i][2]是纵轴数据
        // value[i][3]是pointerId
        // value[i][4]是Action
        value = new float[numCount][5];
        // This switches on the unmasked action, so ACTION_POINTER_DOWN and ACTION_POINTER_UP fall
        // to the default and are reported as MOVE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // down操作则赋为1，执行down操作
                value[0][0] = DOWN;
                break;
            case MotionEvent.ACTION_UP:
                // up操作则赋为0，执行up操作
                value[0][0] = UP;
                break;
            case MotionEvent.ACTION_MOVE:
                // 其他值进行移动操作
                value[0][0] = MOVE;
                break;
            default:
                value[0][0] = MOVE;
                break;
        }

        // 进行坐标转换
        if (ereaMapEntity != null) {
            value[0][1] = ereaMapEntity.getTargetWidth() * (event.getX() / this.getWidth())
                    + ereaMapEntity.getTargetOffsetX();
            value[0][2] = ereaMapEntity.getTargetHeight() * (event.getY() / this.getHeight())
                    + ereaMapEntity.getTargetOffsetY();
        } else {
            value[0][1] = 1920.0F * (event.getX() / this.getWidth());
            value[0][2] = 1080.0F * (event.getY() / this.getHeight());
        }
        value[0][3] = 0;
        // 任意一个活动，都要刷新
        value[0][4] = event.getAction();
        // The array is sent for every event, and true is returned so the view keeps receiving the
        // gesture.
        commandManager.sendTouchMessage(value);
        return true;
    }
}
