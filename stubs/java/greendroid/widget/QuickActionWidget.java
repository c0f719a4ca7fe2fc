/*
 * Stand-in for the GreenDroid fork's QuickActionWidget, written from QuickActionList: a popup
 * window showing quick actions beside an anchor view; the subclass fills and places it.
 */
package greendroid.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context mContext;
	private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mListener;
	private int mPopupY;
	private boolean mOnTop;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public Context getContext() {
		return mContext;
	}

	public void setContentView(int layoutResId) {
		setContentView(LayoutInflater.from(mContext).inflate(layoutResId, null));
	}

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	public OnQuickActionClickListener getOnQuickActionClickListener() {
		return mListener;
	}

	public boolean getDismissOnClick() {
		return true;
	}

	/** -1: the side of the anchor with more room (0 would be above, 1 below). */
	public int getShowYValue() {
		return -1;
	}

	protected int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	protected int getScreenHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	/** How far the popup overlaps its anchor. */
	protected int getArrowOffsetY() {
		return 0;
	}

	/** The popup's top edge, and whether it sits above the anchor. */
	protected void setWidgetSpecs(int top, boolean onTop) {
		mPopupY = top;
		mOnTop = onTop;
	}

	/** Pops down from below the anchor, or up from above it. */
	protected void setAnimation(boolean animated) {
		setAnimationStyle(animated ? (mOnTop ? android.R.style.Animation_Dialog : android.R.style.Animation_Toast) : 0);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		populateQuickActions(mQuickActions);
		onMeasureAndLayout(anchorRect, getContentView());
		showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, anchorRect.left, mPopupY);
	}

	protected abstract void populateQuickActions(List<QuickAction> quickActions);

	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);
}
