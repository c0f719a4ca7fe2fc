/*
 * Stand-in for MenuDrawer (net.simonvt.menudrawer) with its fork's addSlideButton(), written from
 * the app's callers: a menu that slides over the window's content from the left, opened and
 * closed by calls, by a drag from the edge (or anywhere, in full screen touch mode), by the slide
 * button, and closed by a tap on the content beside it.
 */
package net.simonvt.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.sybevo.android.greendroid.R;

public class MenuDrawer extends FrameLayout {
	public static final int STATE_CLOSED = 0;
	public static final int STATE_DRAGGING = 2;
	public static final int STATE_OPEN = 8;

	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_BEZEL = 1;
	public static final int TOUCH_MODE_FULLSCREEN = 2;

	/** The drawer takes the whole window, the activity's content included. */
	public static final int MENU_DRAG_WINDOW = 1;

	public enum Type {
		OVERLAY
	}

	public interface OnDrawerStateChangeListener {
		void onDrawerStateChange(int oldState, int newState);

		void onDrawerSlide(float openRatio, int offsetPixels);
	}

	/** Tells whether a view under a drag wants the drag for itself. */
	public interface OnInterceptMoveEventListener {
		boolean isViewDraggable(View v, int dx, int x, int y);
	}

	private final Activity mActivity;
	private final FrameLayout mContentContainer;
	private final View mOverlay;
	private final FrameLayout mMenuContainer;
	private ImageButton mSlideButton;
	private int mMenuSize;
	private int mState = STATE_CLOSED;
	private int mTouchMode = TOUCH_MODE_BEZEL;
	private int mTouchBezelSize;
	private final int mTouchSlop;
	private Drawable mDropShadow;
	private boolean mDropShadowEnabled = true;
	private boolean mDrawOverlay = true;
	private Drawable mSlideDrawable;
	private OnDrawerStateChangeListener mStateListener;
	private OnInterceptMoveEventListener mInterceptListener;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private int mDragFrom;
	private final int mDropShadowSize;

	/**
	 * Type, position and dragMode are ignored here: the drawer is always an overlay sliding from
	 * the left, and it replaces the activity's whole content view. The MenuDrawer library builds a
	 * drawer of the requested type and side.
	 */
	public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
		MenuDrawer drawer = new MenuDrawer(activity);
		activity.setContentView(drawer);
		return drawer;
	}

	MenuDrawer(Activity activity) {
		super(activity);
		mActivity = activity;
		float density = getResources().getDisplayMetrics().density;
		mMenuSize = (int) (240 * density);
		mTouchBezelSize = (int) (24 * density);
		mDropShadowSize = (int) (6 * density);
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		mContentContainer = new FrameLayout(activity);
		addView(mContentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mOverlay = new View(activity);
		mOverlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		addView(mOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenuContainer = new FrameLayout(activity);
		mMenuContainer.setClickable(true);
		addView(mMenuContainer, new LayoutParams(mMenuSize, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		setMenuOffset(0);
	}

	public void setContentView(int layoutResId) {
		mContentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mContentContainer);
	}

	public void setContentView(View view) {
		mContentContainer.removeAllViews();
		mContentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenuView(int layoutResId) {
		mMenuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenuContainer);
	}

	public void setMenuSize(int size) {
		mMenuSize = size;
		mMenuContainer.getLayoutParams().width = size;
		mMenuContainer.requestLayout();
		setMenuOffset(mState == STATE_OPEN ? size : 0);
	}

	public void setDropShadow(int drawableResId) {
		mDropShadow = getResources().getDrawable(drawableResId);
		invalidate();
	}

	public void setDropShadowEnabled(boolean enabled) {
		mDropShadowEnabled = enabled;
		invalidate();
	}

	/** Whether the content beside the open menu is dimmed. */
	public void setDrawOverlay(boolean drawOverlay) {
		mDrawOverlay = drawOverlay;
	}

	public void setTouchMode(int mode) {
		mTouchMode = mode;
	}

	public void setTouchBezelSize(int size) {
		mTouchBezelSize = size;
	}

	/** The indicator drawn in the activity's own action bar, where it has one, and the slide button's face. */
	public void setSlideDrawable(int drawableResId) {
		mSlideDrawable = getResources().getDrawable(drawableResId);
		if (mSlideButton != null) {
			mSlideButton.setImageDrawable(mSlideDrawable);
		}
	}

	public void setDrawerIndicatorEnabled(boolean enabled) {
		android.app.ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(enabled ? mSlideDrawable : null);
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		mStateListener = listener;
	}

	public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
		mInterceptListener = listener;
	}

	/** The fork's member: a button on the window's edge that opens and closes the menu. */
	public void addSlideButton(Context context) {
		mSlideButton = new ImageButton(context);
		mSlideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMenuVisible()) {
					closeMenu();
				} else {
					openMenu();
				}
			}
		});
		addView(mSlideButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT
				| Gravity.CENTER_VERTICAL));
		setMenuOffset(mState == STATE_OPEN ? mMenuSize : 0);
	}

	public boolean isMenuVisible() {
		return mState == STATE_OPEN;
	}

	/**
	 * The menu jumps straight open and only STATE_OPEN is reported. The library's openMenu()
	 * animates the menu and passes through STATE_OPENING first.
	 */
	public void openMenu() {
		setMenuOffset(mMenuSize);
		setState(STATE_OPEN);
	}

	/**
	 * The menu jumps straight shut and only STATE_CLOSED is reported. The library's closeMenu()
	 * animates the menu and passes through STATE_CLOSING first.
	 */
	public void closeMenu() {
		setMenuOffset(0);
		setState(STATE_CLOSED);
	}

	private void setState(int state) {
		int oldState = mState;
		mState = state;
		if (oldState != state && mStateListener != null) {
			mStateListener.onDrawerStateChange(oldState, state);
		}
	}

	/** Shows this many pixels of the menu (0: closed). */
	private void setMenuOffset(int offset) {
		mMenuContainer.setTranslationX(offset - mMenuSize);
		mMenuContainer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		mOverlay.setVisibility(offset > 0 ? VISIBLE : GONE);
		mOverlay.setBackgroundColor(mDrawOverlay ? Color.argb(255 * offset / Math.max(1, mMenuSize) / 2, 0, 0, 0) : 0);
		if (mSlideButton != null) {
			boolean open = offset == mMenuSize;
			mSlideButton.setTranslationX(offset);
			mSlideButton.setBackgroundResource(open ? R.drawable.btn_slidemenu_close_bg : R.drawable.btn_slidemenu_open_bg);
			if (mSlideDrawable != null) {
				mSlideButton.setImageDrawable(mSlideDrawable);
			} else {
				mSlideButton.setImageResource(open ? R.drawable.slidemenu_arrow_left : R.drawable.slidemenu_arrow_right);
			}
		}
		if (mStateListener != null) {
			mStateListener.onDrawerSlide((float) offset / mMenuSize, offset);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDropShadowEnabled && mDropShadow != null && mState != STATE_CLOSED) {
			int right = (int) (mMenuContainer.getTranslationX() + mMenuSize);
			mDropShadow.setBounds(right, 0, right + mDropShadowSize, getHeight());
			mDropShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getX() - mDownX);
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
				boolean fromEdge = mTouchMode == TOUCH_MODE_FULLSCREEN
						|| mTouchMode == TOUCH_MODE_BEZEL && mDownX <= mTouchBezelSize;
				boolean canOpen = mState == STATE_CLOSED && dx > 0 && fromEdge;
				boolean canClose = mState == STATE_OPEN && dx < 0;
				if ((canOpen || canClose) && !isDraggable(this, dx, (int) mDownX, (int) mDownY)) {
					mDragging = true;
					mDragFrom = canClose ? mMenuSize : 0;
					setState(STATE_DRAGGING);
				}
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	/** Asks the listener about each view under the finger, deepest last. */
	private boolean isDraggable(View view, int dx, int x, int y) {
		if (mInterceptListener != null && mInterceptListener.isViewDraggable(view, dx, x, y)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int left = child.getLeft() + (int) child.getTranslationX();
				if (child.getVisibility() == VISIBLE && x >= left && x < left + child.getWidth()
						&& y >= child.getTop() && y < child.getBottom()) {
					return isDraggable(child, dx, x - left, y - child.getTop());
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mDragging) {
			return super.onTouchEvent(event);
		}
		int offset = Math.max(0, Math.min(mMenuSize, mDragFrom + (int) (event.getX() - mDownX)));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setMenuOffset(offset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// On release the menu settles open or closed by whether it is past half its width, and
			// the drag's speed is ignored. The library also uses the drag's velocity, so a quick
			// fling can open or close the menu.
			if (offset > mMenuSize / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
