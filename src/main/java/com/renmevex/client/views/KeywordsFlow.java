/*
 * Lays out up to fifteen keywords as TextViews with random colour, size and position inside a
 * frame, animating the new set in while the previous set animates out. Callers add words with
 * feedKeyword and then call go2Show. go2Show throttles requests by the animation duration, picks
 * the in/out animation pair, sets enableShow, animates the old children out through disapper and
 * builds new ones through show. show needs a measured size, and onGlobalLayout repeats it whenever
 * the size changes, so a go2Show made before layout takes effect at the first layout.
 */
package com.renmevex.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmevex.client.R;

import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

public class KeywordsFlow extends FrameLayout implements
		ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Indices into the int[4] stored as each text's tag: x, y, measured width and vertical
	 * distance from the centre.
	 */
	public static final int IDX_Y = 1;// XY Index
	public static final int IDX_X = 0;// XY Index
	public static final int IDX_TXT_LENGTH = 2;// text length
	public static final int IDX_DIS_Y = 3;// distance to center on y axis
	public static final int TEXT_SIZE_MIN = 15;
	public static final int TEXT_SIZE_MAX = 18;
	public static final int MAX = 15;
	public static final int OUTSIDE_TO_LOCATION = 1; // text move from outside
														// to its location
	public static final int LOCATION_TO_OUTSIDE = 2; // text move out screen
	public static final int CENTER_TO_LOCATION = 3; // text move from center to its location
	public static final int LOCATION_TO_CENTER = 4; // text move to center
	public static final long ANIM_DURATION = 800;// default duration
	/**
	 * Arguments to go2Show; each one selects an in/out pair from the four movement types above.
	 */
	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;
	private int width;
	private int height;
	private int txtAnimInType;// keywords show in
	private int txtAnimOutType;// keywords show out
	/**
	 * Set by go2Show and cleared by show, so layout callbacks only build texts after a go2Show
	 * request.
	 */
	private boolean enableShow;// whether to trigger -show-
	/**
	 * Compared with animDuration in go2Show to refuse requests while the last show animation is
	 * still running.
	 */
	private long lastStartAnimationTime;// time the last show animation started
	private long animDuration;
	private Vector vecKeywords;
	private Random random;
	private OnClickListener itemClickListener;
	/**
	 * The animation objects are static and every instance's init recreates them; getAnimationSet
	 * adds these same objects to each set it builds.
	 */
	private static Interpolator interpolator;
	private static AlphaAnimation animAlpha2Opaque;
	private static AlphaAnimation animAlpha2Transparent;
	private static ScaleAnimation animScaleLarge2Normal;
	private static ScaleAnimation animScaleNormal2Large;
	private static ScaleAnimation animScaleNormal2Zero;
	private static ScaleAnimation animScaleZero2Normal;

	public KeywordsFlow(Context context) {
		super(context);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Adds one half-screen group of texts and starts their in-animations, moving each text
	 * vertically toward centreY unless a text nearer the centre on the same side overlaps it
	 * horizontally within minGapY.
	 */
	private void attach2Screen(LinkedList vecView, int centerX, int centerY,
			int minGapY) {
		FrameLayout.LayoutParams lp;
		int length = vecView.size();
		// Nearest to the centre first, so each text is compared only with texts already placed
		// closer to the centre.
		sortXYList(vecView, length);
		for (int i = 0; i < length; i++) {
			TextView txt = (TextView) vecView.get(i);
			int xy[] = (int[]) txt.getTag();
			int disYCenter = Math.abs(xy[IDX_Y] - centerY);
			int disYTxts = disYCenter;
			// Scans the texts already placed and stops at the first one on the same side of centre
			// whose horizontal span overlaps; the sign product is positive only when both lie
			// above the centre or both lie below it.
			for (int j = i - 1; j >= 0; j--) {
				TextView aboveTxt = (TextView) vecView.get(j);
				int aboveXY[] = (int[]) aboveTxt.getTag();
				int aboveX = aboveXY[IDX_X];
				if ((aboveXY[IDX_Y] - centerY) * (xy[IDX_Y] - centerY) > 0
						&& isXMixed(aboveX, aboveX + aboveXY[IDX_TXT_LENGTH],
								xy[IDX_X], xy[IDX_X] + xy[IDX_TXT_LENGTH])) {
					disYTxts = Math.abs(xy[IDX_Y] - aboveXY[IDX_Y]);
					if (disYTxts > minGapY) {
						break;
					} else if (disYCenter > 0) {// already close to the text above, leave it in place
						disYTxts = 0;
						break;
					}
					disYTxts = disYCenter;
					break;
				}

			}
			// Example: centreY 250, y 20, no overlap, minGapY 83 gives a gap of 230 and 147 spare.
			// middleGap is at least 73 and at most 146, say 100. The sign of 20-250 makes it -100,
			// so y becomes 120 and its distance 130.
			if (disYTxts > minGapY) {
				int middleGap = (disYTxts - minGapY) >> 1;
				middleGap = Math.max(random.nextInt(disYTxts - minGapY),
						middleGap);
				// Gives the shift the sign of the offset from centre, so subtracting it moves the
				// text toward the centre; the divisor is nonzero because a gap above minGapY means
				// y differs from centreY.
				middleGap = middleGap * (xy[IDX_Y] - centerY)
						/ Math.abs(xy[IDX_Y] - centerY);
				xy[IDX_Y] -= middleGap;
				xy[IDX_DIS_Y] = Math.abs(xy[IDX_Y] - centerY);
				// Re-sorts the prefix already processed because this text's distance changed,
				// keeping later overlap scans in order.
				sortXYList(vecView, i + 1);
			}
			// add to framelayout.
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins count from the top-left corner, so xy holds the text's top-left position.
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = xy[IDX_X];
			lp.topMargin = xy[IDX_Y];
			addView(txt, lp);
			AnimationSet animSet = getAnimationSet(xy, centerX, centerY,
					txtAnimInType);
			txt.startAnimation(animSet);
		}
	}

	/**
	 * Runs from the last child down so that removals do not shift indices still to be visited.
	 * Texts hidden by an earlier call are removed; the rest start the out-animation and are hidden
	 * when it ends.
	 */
	private void disapper() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final TextView txt = (TextView) getChildAt(i);
			if (txt.getVisibility() == GONE) {
				removeView(txt);
			} else {
				LayoutParams lp = (FrameLayout.LayoutParams) txt
						.getLayoutParams();
				// Only three entries, because getAnimationSet never reads the distance.
				int[] xy = { lp.leftMargin, lp.topMargin, txt.getWidth() };
				AnimationSet animSet = getAnimationSet(xy, width >> 1,
						height >> 1, txtAnimOutType);
				txt.startAnimation(animSet);
				animSet.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					// Stops clicks on the faded text and marks it GONE so the next disapper
					// removes it.
					public void onAnimationEnd(Animation arg0) {
						txt.setOnClickListener(null);
						txt.setClickable(false);
						txt.setVisibility(GONE);
					}
				});
			}
		}
	}

	/**
	 * Width and height stay zero until the first layout callback, and show does nothing until
	 * then.
	 */
	private void init() {
		lastStartAnimationTime = 0;
		animDuration = ANIM_DURATION;
		random = new Random();
		vecKeywords = new Vector(MAX);
		getViewTreeObserver().addOnGlobalLayoutListener(this);

		interpolator = AnimationUtils.loadInterpolator(getContext(),
				android.R.anim.decelerate_interpolator);
		animAlpha2Opaque = new AlphaAnimation(0.0F, 1.0F);
		animAlpha2Transparent = new AlphaAnimation(1.0F, 0.0F);
		// The four-argument ScaleAnimation pivots at the view's top-left corner.
		animScaleLarge2Normal = new ScaleAnimation(2.0F, 1.0F, 2.0F, 1.0F);
		animScaleNormal2Large = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F);
		animScaleZero2Normal = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
		animScaleNormal2Zero = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F);
	}

	/**
	 * True when the spans [lx1,rx1] and [lx2,rx2] share any point, edges included; for example
	 * 0..50 and 50..90 count as overlapping.
	 */
	private boolean isXMixed(int lx1, int rx1, int lx2, int rx2) {
		return (lx2 >= lx1 && lx2 <= rx1) || (rx2 >= lx1 && rx2 <= rx1)
				|| (lx1 >= lx2 && lx1 <= rx2) || (rx1 >= lx2 && rx1 <= rx2);
	}

	/**
	 * Takes one x slot and one y slot at random and removes both, so no two texts share a column
	 * start or a row start.
	 */
	private int[] randomXY(Random random, LinkedList vecX, LinkedList vecY,
			int rangeX) {
		int xy[] = new int[4];
		int idx = random.nextInt(vecX.size());
		xy[IDX_X] = (Integer) vecX.remove(idx);
		idx = random.nextInt(vecY.size());
		xy[IDX_Y] = (Integer) vecY.remove(idx);
		return xy;
	}

	/**
	 * Example: width 600, height 500 and five keywords give stepX 100, stepY 83 and lineGap 20,
	 * with x slots 0,100,200,300,400 and y slots 20,103,186,269,352.
	 */
	private boolean show() {
		if (width > 0 && height > 0 && vecKeywords != null
				&& vecKeywords.size() > 0 && enableShow) {
			enableShow = false;
			lastStartAnimationTime = System.currentTimeMillis();
			int centerX = width >> 1;
			int centerY = height >> 1;
			int len = vecKeywords.size();
			int stepX = width / (len + 1);
			int stepY = height / (len + 1);
			LinkedList vecX = new LinkedList();
			LinkedList vecY = new LinkedList();
			int[] xy;
			int lineGap = stepY >> 2;
			for (int i = 0; i < len; i++) {
				vecX.add(i * stepX);
				vecY.add(i * stepY + lineGap);
			}
			LinkedList arrHighY = new LinkedList();
			LinkedList arrLowY = new LinkedList();
			for (int i = 0; i < len; i++) {
				// Each colour gets a full alpha byte OR-ed in, so it is always opaque; text size
				// runs from 15 to 18 sp because nextInt(4) returns 0 to 3.
				String temp = (String) vecKeywords.get(i);
				TextView txt;
				// random text color
				int color = random.nextInt(0x0077FFFF) | 0xff000000;
				// random text position(x,y) (x,y,txtLength,disY)
				xy = randomXY(random, vecX, vecY, stepX);
				// random text size
				int txtSize = TEXT_SIZE_MIN + random.nextInt(4);
				txt = new TextView(getContext());

				txt.setOnClickListener(itemClickListener);
				txt.setText(temp);
				txt.setTextColor(color);
				txt.setBackgroundResource(R.drawable.hot_word_bg);
				txt.setPadding(5, 5, 5, 5);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
				txt.setShadowLayer(1F, 1F, 1F, 0xdd696969);
				txt.setGravity(Gravity.CENTER);
				// Measured after setTextSize so the width matches the chosen size; the 10 covers
				// the left and right padding of 5 each.
				int txtW = (int) Math.ceil(txt.getPaint().measureText(temp)) + 10;
				xy[IDX_TXT_LENGTH] = txtW;
				// A text that runs past half a step from the right edge is moved left so that it
				// ends between one step and half a step before that edge; a text in column 0 moves
				// right by at least a third of a step.
				if (xy[IDX_X] + txtW > width - (stepX >> 1)) {
					xy[IDX_X] = width - txtW - stepX + random.nextInt(stepX >> 1);
				} else if (xy[IDX_X] == 0) {
					xy[IDX_X] = Math.max(random.nextInt(stepX), stepX / 3);
				}
				xy[IDX_DIS_Y] = Math.abs(xy[IDX_Y] - centerY);
				txt.setTag(xy);
				// Texts exactly on centreY go into the upper group.
				if (xy[IDX_Y] > centerY)
					arrLowY.add(txt);
				else
					arrHighY.add(txt);
			}
			attach2Screen(arrHighY, centerX, centerY, stepY);
			attach2Screen(arrLowY, centerX, centerY, stepY);
			return true;
		}
		return false;
	}

	/**
	 * Exchange sort of the first len entries by ascending distance from the centre; entries past
	 * len stay where they are.
	 */
	private void sortXYList(LinkedList vecList, int len) {
		int[] xyPrev, xyNext;
		Object oTemp;
		for (int i = 0; i < len - 1; i++) {
			for (int j = i + 1; j < len; j++) {
				xyNext = (int[]) ((TextView) vecList.get(j)).getTag();
				xyPrev = (int[]) ((TextView) vecList.get(i)).getTag();
				if (xyNext[IDX_DIS_Y] < xyPrev[IDX_DIS_Y]) {
					oTemp = vecList.get(i);
					vecList.set(i, vecList.get(j));
					vecList.set(j, oTemp);
				}
			}
		}
	}

	/**
	 * Rejects duplicates, compared by equals, and any keyword once fifteen are stored; returns
	 * whether the keyword was added.
	 */
	public boolean feedKeyword(String keyword) {
		if (vecKeywords.size() < MAX && !vecKeywords.contains(keyword)) {
			return vecKeywords.add(keyword);
		}
		return false;

	}

	/**
	 * For the outside types the translate covers twice the offset of the text's horizontal middle
	 * and top edge from the centre. For example, x 100, width 80 and centreX 300 give (140-300)*2
	 * = -320 px. The centre types move the top-left corner exactly to the centre. Any other type
	 * gives a set that holds only the duration.
	 */
	public AnimationSet getAnimationSet(int xy[], int centerX, int centerY,
			int type) {
		// true makes every child animation use this set's interpolator.
		AnimationSet as = new AnimationSet(true);
		as.setInterpolator(interpolator);
		if (type == OUTSIDE_TO_LOCATION) {
			as.addAnimation(animAlpha2Opaque);
			as.addAnimation(animScaleLarge2Normal);
			// Shift binds more loosely than subtraction, so the y term is (y - centreY) * 2.
			as.addAnimation(new TranslateAnimation(
					(xy[IDX_X] + (xy[IDX_TXT_LENGTH] >> 1) - centerX) << 1,
					0, xy[IDX_Y] - centerY << 1, 0));

		} else if (type == LOCATION_TO_OUTSIDE) {
			as.addAnimation(animAlpha2Transparent);
			as.addAnimation(animScaleNormal2Large);
			as.addAnimation(new TranslateAnimation(0,
					(xy[IDX_X] + (xy[IDX_TXT_LENGTH] >> 1) - centerX) << 1,
					0, xy[IDX_Y] - centerY << 1));
		} else if (type == LOCATION_TO_CENTER) {
			as.addAnimation(animAlpha2Transparent);
			as.addAnimation(animScaleNormal2Zero);
			as.addAnimation(new TranslateAnimation(0, -xy[IDX_X] + centerX, 0,
					-xy[IDX_Y] + centerY));
		} else if (type == CENTER_TO_LOCATION) {
			as.addAnimation(animAlpha2Opaque);
			as.addAnimation(animScaleZero2Normal);
			as.addAnimation(new TranslateAnimation(-xy[IDX_X] + centerX, 0,
					-xy[IDX_Y] + centerY, 0));

		}
		as.setDuration(animDuration);
		return as;
	}

	public long getDuration() {
		return animDuration;
	}

	/**
	 * Returns the live list, so changes made through it skip feedKeyword's checks.
	 */
	public Vector getKeywords() {
		return vecKeywords;
	}

	/**
	 * ANIMATION_IN brings new texts in from outside while old ones shrink into the centre,
	 * ANIMATION_OUT does the reverse, and any other value keeps the previous types. Returns
	 * whether show built a new set.
	 */
	public boolean go2Show(int animType) {
		boolean result = false;
		if ((System.currentTimeMillis() - lastStartAnimationTime) > animDuration) {
			enableShow = true;
			if (animType == ANIMATION_IN) {
				txtAnimInType = OUTSIDE_TO_LOCATION;
				txtAnimOutType = LOCATION_TO_CENTER;
			} else if (animType == ANIMATION_OUT) {
				txtAnimInType = CENTER_TO_LOCATION;
				txtAnimOutType = LOCATION_TO_OUTSIDE;
			}
			disapper();
			result = show();
		}
		return result;
	}

	/**
	 * Runs after every layout pass but acts only when the size changed; it then tries show with
	 * any pending enableShow.
	 */
	public void onGlobalLayout() {
		int w = getWidth();
		int h = getHeight();
		if (width != w || height != h) {
			width = w;
			height = h;
			show();
		}
	}

	/**
	 * Drops all texts at once, without out-animations.
	 */
	public void rubAllViews() {
		this.removeAllViews();
	}

	public void rubKeywords() {
		vecKeywords.clear();
	}

	/**
	 * Also sets how long go2Show refuses new requests after a show.
	 */
	public void setDuration(long duration) {
		animDuration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}
}
