/*
 * Lays out one on-screen joystick and up to fifteen text buttons over the screen, and turns the
 * touches on them into coordinate messages for the command manager. addJoystick and addNormalStick
 * must run before touches do anything: they scale the configured geometry into joystickParam and
 * buttonParam, add the views and load their images in the background. Each touch event goes
 * onTouchEvent → sendTouchEvent, which finds the pointer steering the joystick and clamps its
 * position to the allowed travel. sendTouchEvent then redraws the ball and button highlights
 * through setSticksBackground and maps each pointer on a control to a target point.
 * correctionSendValue sends the rows and uses lastSentValue to emit a lift for any pointer that
 * went away.
 */
package com.calberio.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.autoconfig.entity.JoystickEntity;
import com.calberio.autoconfig.entity.PointMapEntity;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.NinePatchDrawableFactory;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.autoconfig.utility.TL;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class JoystickPanelWidget extends RelativeLayout {
	/**
	 * Action codes written into column 0 of each row sent; every other action is reported as MOVE.
	 */
	private static final int UP = 0x00;
	private static final int DOWN = 0x01;
	private static final int MOVE = 0x02;
	private Context context;
	private ICommandManager commandManager = RemoteCommandManager.getInstance();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageView joystickBg;
	private ImageView bollImageView;
	private TextView[] btnV;
	private boolean isJoystickPanelVisible = true;

	/**
	 * x0/y0 hold the live joystick center, x1/y1 the pointer being examined, and adjustX/adjustY
	 * that pointer after clamping to the ball's range; clearParam zeroes all but the center at the
	 * start of each event.
	 */
	float x0;
	float y0;
	float x1;
	float y1;
	float adjustX;
	float adjustY;
	double distance;
	/**
	 * Zero means the size is unknown; then the center is clamped only against the top and left
	 * edges, and a touch anywhere counts as the left half.
	 */
	private int topViewWidth;
	private int topViewHeight;
	/**
	 * Center set by addJoystick; modifyCenterLocation measures its margin shifts from it, and
	 * resetCenterLocation restores x0/y0 to it.
	 */
	private int originCenterX;
	private int originCenterY;

	/**
	 * Index 0 is the idle background, 1 the pressed background and 2 the ball.
	 */
	private Drawable[] joystickBgDrawable = new Drawable[3];
	/* 按钮背景以及高亮的绘图，0号元素表示没有高亮的绘图，1号元素表示高亮的绘图 */
	private Drawable[][] buttonBg;

	private int joystickBgOriginLeftMargin;
	private int joystickBgOriginTopMargin;
	private int bollOriginLeftMargin;
	private int bollOriginTopMargin;
	/**
	 * These defaults apply only until addJoystick overwrites rows 0–5; row 1 holds the touch
	 * radius that claims a pointer and the ball's travel limit.
	 */
	private int[][] joystickParam = new int[][] {
			// 0中心点坐标x，y
			{ 200, 550 },
			// 1响应距离，摇杆活动的范围
			{ 400, 170 },
			// 2背景的宽度和高度
			{ 300, 300 },
			// 3图片的宽度和高度
			{ 300, 300 },
			// 4位移偏移左上角像素距离
			{ 135, 650 },
			// 5要发送的位移偏移宽度和高度
			{ 305, 270 } };

	/**
	 * 每个按钮的参数：0：中心点x 1：中心点y 2：宽度 3：高度 4：按钮按下位移的偏移量x 5：按钮按下位移的偏移量y 6：标示是否为正在使用
	 */
	private int[][] buttonParam = new int[][] {
			// 0
			{ 845, 445, 220, 220, 1525, 975, 0 },
			// 1
			{ 1090, 430, 220, 220, 1550, 810, 0 },
			// 2
			{ 810, 670, 220, 220, 1660, 680, 0 },
			// 3
			{ 1070, 670, 240, 240, 1775, 888, 0 },
			// 4
			{ 1070, 670, 240, 240, 1775, 888, 0 },
			// 5
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 6
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 7
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 8
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 9
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 10
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 11
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 12
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 13
			{ 0, 0, 0, 0, 0, 0, 0 },
			// 14
			{ 0, 0, 0, 0, 0, 0, 0 }, };

	/**
	 * When it returns true, the hit test and the clamping use a rectangle half the background's
	 * width and height around the center instead of the two radii.
	 */
	private boolean isSpecialJoystick() {
		boolean result = false;
		// 摇杆小球尺寸过小时按特殊摇杆处理，摇杆大小等同于响应范围
		if (joystickParam[3][0] < 10 || joystickParam[3][1] < 10) {
			result = true;
		}
		return result;
	}

	/**
	 * When true, a fresh touch can move the joystick to where the finger lands, and the final lift
	 * moves it back.
	 */
	private boolean isShouldAdjustJoystichCenter = false;

	public void setShouldAdjustJoystichCenter(
			boolean isShouldAdjustJoystichCenter) {
		this.isShouldAdjustJoystichCenter = isShouldAdjustJoystichCenter;
	}

	/**
	 * Must be called once before touch handling starts, because it creates joystickBg and
	 * bollImageView; calling it again adds more views and replaces the references.
	 */
	public void addJoystick(JoystickEntity joystickEntity, String baseUri,
			float scaleW, float scaleH) {
		// The smaller scale keeps the images' aspect ratio, while position still uses each axis's
		// own scale.
		float scale = scaleW > scaleH ? scaleH : scaleW;
		joystickParam[2][0] = (int) (joystickEntity.getSourceWidth() * scale + 0.5F);
		joystickParam[2][1] = (int) (joystickEntity.getSourceHeight() * scale + 0.5F);

		if (joystickEntity.getBollWidth() >= 0) {
			joystickParam[3][0] = (int) (joystickEntity.getBollWidth() * scale + 0.5F);
			TL.d("autoconfig debug", "boll width:" + joystickParam[3][0]);
		}
		if (joystickEntity.getBollHeight() >= 0) {
			joystickParam[3][1] = (int) (joystickEntity.getBollHeight() * scale + 0.5F);
			TL.d("autoconfig debug", "boll height:" + joystickParam[3][1]);
		}

		// Center is the scaled left edge plus half the scaled width; e.g. sourceLeft 100 at scaleW
		// 1.5 gives 150, and a 200-wide source at scale 1.2 gives width 240, so centerX = 150 +
		// 120 = 270.
		int centerX = (int) (joystickEntity.getSourceLeft() * scaleW + 0.5F)
				+ (joystickParam[2][0] >> 1);
		int centerY = (int) (joystickEntity.getSourceTop() * scaleH + 0.5F)
				+ (joystickParam[2][1] >> 1);
		x0 = centerX;
		y0 = centerY;

		TL.d("autoconfig debug", "ResponseDistance:"
				+ joystickEntity.getResponseDistance() + ", BollLimitDistance:"
				+ joystickEntity.getBollLimitDistance() + ", BollWidth:"
				+ joystickEntity.getBollWidth() + ", BollHeight:"
				+ joystickEntity.getBollHeight());

		joystickParam[0][0] = centerX;
		joystickParam[0][1] = centerY;

		originCenterX = centerX;
		originCenterY = centerY;

		// Negative values keep the defaults; both radii are capped at half the background width,
		// so with width 240 a configured radius of 400 becomes 120.
		if (joystickEntity.getResponseDistance() >= 0) {
			joystickParam[1][0] = joystickEntity.getResponseDistance();
			if (joystickParam[1][0] > joystickParam[2][0] >> 1) {
				joystickParam[1][0] = joystickParam[2][0] >> 1;
			}
		}
		if (joystickEntity.getBollLimitDistance() >= 0) {
			joystickParam[1][1] = joystickEntity.getBollLimitDistance();
			if (joystickParam[1][1] > joystickParam[2][0] >> 1) {
				joystickParam[1][1] = joystickParam[2][0] >> 1;
			}
		}

		joystickParam[4][0] = joystickEntity.getTargetOffsetX();
		joystickParam[4][1] = joystickEntity.getTargetOffsetY();
		joystickParam[5][0] = joystickEntity.getTargetWidth();
		joystickParam[5][1] = joystickEntity.getTargetHeight();

		// The fields joystickLP and bollLP are kept so that later moves and resets change these
		// same objects.
		joystickLP = new LayoutParams(joystickParam[2][0],
				joystickParam[2][1]);
		bollLP = new LayoutParams(joystickParam[3][0],
				joystickParam[3][1]);

		// All three slots start as one shared transparent drawable, so the views show nothing if
		// the image loads fail or are skipped.
		joystickBgDrawable[2] = joystickBgDrawable[1] = joystickBgDrawable[0] = new ColorDrawable(
				0x00000000);

		ImageView iv = new ImageView(context);
		iv.setBackgroundDrawable(joystickBgDrawable[0]);
		joystickLP.leftMargin = (int) (joystickEntity.getSourceLeft() * scaleW + 0.5F);
		joystickLP.topMargin = (int) (joystickEntity.getSourceTop() * scaleH + 0.5F);
		joystickLP.addRule(ALIGN_PARENT_LEFT);
		joystickLP.addRule(ALIGN_PARENT_TOP);
		this.addView(iv, joystickLP);
		this.joystickBg = iv;
		joystickBgOriginLeftMargin = joystickLP.leftMargin;
		joystickBgOriginTopMargin = joystickLP.topMargin;

		bollImageView = new ImageView(context);
		bollImageView.setBackgroundDrawable(joystickBgDrawable[2]);
		bollLP.leftMargin = joystickParam[0][0]
				- (joystickParam[3][0] >> 1);
		bollLP.topMargin = joystickParam[0][1]
				- (joystickParam[3][1] >> 1);
		bollLP.addRule(ALIGN_PARENT_LEFT);
		bollLP.addRule(ALIGN_PARENT_TOP);
		// The ball stays hidden until a touch inside the response radius sets isDownLegal.
		bollImageView.setVisibility(View.INVISIBLE);
		this.addView(bollImageView, bollLP);

		// Original margins are stored so the views can be shifted by the center's offset and later
		// put back.
		bollOriginLeftMargin = bollLP.leftMargin;
		bollOriginTopMargin = bollLP.topMargin;

		String[] bgUrl = joystickEntity.getBackgroundUrlArray();
		// Without three URLs the transparent placeholders stay in place, but the geometry above is
		// already set.
		if (bgUrl == null || bgUrl.length < 3) {
			return;
		}
		TL.d("autoconfig debug", "loading joystick background!\n baseUri:"
				+ baseUri + "\nbgUrl[0]:" + bgUrl[0] + "\nbgUrl[1]:" + bgUrl[1]
				+ "\nbgUrl[2]:" + bgUrl[2]);
		// Loads finish asynchronously and in any order; indexes 0 and 2 update their views at
		// once, but index 1 is only stored and is shown on the next pressed event.
		for (int i = 0; i < 3; i++) {
			final int mark = i;
			imageLoader.loadImage(baseUri + bgUrl[i],
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								joystickBgDrawable[mark] = new BitmapDrawable(
										context.getResources(), loadedImage);
								TL.d("autoconfig debug",
										"loaded joystick background mark:"
												+ mark);
								if (mark == 2) {
									bollImageView
											.setBackgroundDrawable(joystickBgDrawable[2]);
								} else if (mark == 0) {
									joystickBg
											.setBackgroundDrawable(joystickBgDrawable[0]);
								}
							}
						}
					});
		}
	}

	LayoutParams joystickLP;
	LayoutParams bollLP;

	/**
	 * Fills the first slot whose in-use flag is 0. Because slots are filled in order and never
	 * freed, used slots always form a run from index 0; once all fifteen are used, the call adds
	 * nothing.
	 */
	public void addNormalStick(final PointMapEntity pointMapEntity,
			String baseUri, float scaleW, float scaleH) {
		for (int i = 0; i < buttonParam.length; i++) {
			// 跳过已被占用的按钮槽位，只占用第一个空闲槽位
			if (buttonParam[i][6] != 0) {
				continue;
			}
			TL.d("autoconfig debug", "[addNormalStick] i:" + i);
			buttonParam[i][6] = 1;
			// 设置宽高
			buttonParam[i][2] = (int) (pointMapEntity.getSourceWidth()
					* scaleW + 0.5F);
			buttonParam[i][3] = (int) (pointMapEntity.getSourceHeight()
					* scaleH + 0.5F);
			// Unlike the joystick, width and height scale on separate axes; center = scaled left +
			// half width, e.g. left 400 at scaleW 2 with width 110 gives 800 + 55 = 855.
			buttonParam[i][0] = (int) (pointMapEntity.getSourceLeft()
					* scaleW + 0.5F)
					+ (buttonParam[i][2] >> 1);
			buttonParam[i][1] = (int) (pointMapEntity.getSourceTop()
					* scaleH + 0.5F)
					+ (buttonParam[i][3] >> 1);
			// Only the first target offset pair is used as the point sent when this button is
			// touched.
			buttonParam[i][4] = pointMapEntity.getTargetOffsetXArray()[0];
			buttonParam[i][5] = pointMapEntity.getTargetOffsetYArray()[0];

			final TextView iv = new TextView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					buttonParam[i][2], buttonParam[i][3]);
			lp.leftMargin = (int) (pointMapEntity.getSourceLeft() * scaleW + 0.5F);
			lp.topMargin = (int) (pointMapEntity.getSourceTop() * scaleH + 0.5F);
			int textSize = pointMapEntity.getTextSize();
			if (textSize != 0) {
				iv.setTextSize(textSize);
			}
			String textColor = pointMapEntity.getTextColor();
			if (StringUtil.isNotEmpty(textColor)) {
				iv.setTextColor(Color.parseColor(textColor));
			}
			iv.setGravity(Gravity.CENTER);
			iv.setText(pointMapEntity.getText());

			// btnV[i] is set at the same index as buttonParam[i], which setButtonHighlight and
			// toggleJoystickPanelVisible rely on.
			addView(iv, lp);
			btnV[i] = iv;
			final int iMark = i;
			// Only the first background URL is loaded; its effect type decides whether the image
			// becomes one drawable or a normal/highlight pair.
			String uri = baseUri + pointMapEntity.getBackgroundUrlArray()[0];
			TL.d("autoconfig debug", "[addNormalStick] uri:" + uri);
			imageLoader.loadImage(uri, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						Drawable normalDrawable;
						Drawable highlightDrawable;
						String effectType = pointMapEntity.getEffectType();
						TL.d("autoconfig debug",
								"[addNormalStick] effectType:" + effectType);
						Resources res = btnV[iMark].getResources();
						// With "slice" the image is split into left and right halves, left for
						// normal and right for highlight; a 200×80 image gives two 100×80 halves,
						// each turned into a nine-patch when ".9" is also present.
						if (effectType.contains(".9")
								&& effectType.contains("slice")) {
							int sliceWidth = loadedImage.getWidth() >> 1;
							int sliceHeight = loadedImage.getHeight();
							TL.d("autoconfig debug",
									"[addNormalStick] .9.slice iMark:" + iMark
											+ " sliceWidth:" + sliceWidth
											+ " sliceHeight:" + sliceHeight);
							normalDrawable = NinePatchDrawableFactory
									.convertBitmap(
											res,
											Bitmap.createBitmap(loadedImage, 0,
													0, sliceWidth, sliceHeight),
											null);
							highlightDrawable = NinePatchDrawableFactory
									.convertBitmap(
											res,
											Bitmap.createBitmap(loadedImage,
													sliceWidth, 0, sliceWidth,
													sliceHeight), null);
							buttonBg[iMark][0] = normalDrawable;
							buttonBg[iMark][1] = highlightDrawable;
						} else if (effectType.contains("slice")) {
							int sliceWidth = loadedImage.getWidth() >> 1;
							int sliceHeight = loadedImage.getHeight();
							TL.d("autoconfig debug",
									"[addNormalStick] slice iMark:" + iMark
											+ " sliceWidth:" + sliceWidth
											+ " sliceHeight:" + sliceHeight);
							normalDrawable = new BitmapDrawable(res,
									Bitmap.createBitmap(loadedImage, 0, 0,
											sliceWidth, sliceHeight));
							highlightDrawable = new BitmapDrawable(
									res,
									Bitmap.createBitmap(loadedImage,
											sliceWidth, 0, sliceWidth,
											sliceHeight));
							buttonBg[iMark][0] = normalDrawable;
							buttonBg[iMark][1] = highlightDrawable;
						} else if (effectType.contains(".9")) {
							normalDrawable = NinePatchDrawableFactory
									.convertBitmap(res, loadedImage, null);
							// Without "slice" one drawable serves both states, so a touch shows no
							// visible change.
							buttonBg[iMark][0] = buttonBg[iMark][1] = normalDrawable;
						} else {
							normalDrawable = new BitmapDrawable(res,
									Bitmap.createBitmap(loadedImage, 0, 0,
											loadedImage.getWidth(),
											loadedImage.getHeight()));
							buttonBg[iMark][0] = buttonBg[iMark][1] = normalDrawable;
						}
						btnV[iMark].setBackgroundDrawable(normalDrawable);
					}
				}
			});
			// Stops after taking one slot, so each call adds at most one button.
			break;
		}
	}

	public JoystickPanelWidget(Context context) {
		super(context);
		// Both arrays match the fifteen rows of buttonParam, and index i in each refers to the
		// same button.
		buttonBg = new Drawable[buttonParam.length][2];
		btnV = new TextView[buttonParam.length];
		this.context = context;
	}

	public JoystickPanelWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		buttonBg = new Drawable[buttonParam.length][2];
		btnV = new TextView[buttonParam.length];
		this.context = context;
	}

	public JoystickPanelWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buttonBg = new Drawable[buttonParam.length][2];
		btnV = new TextView[buttonParam.length];
		this.context = context;
	}

	/**
	 * Used as the screen bounds when the joystick center moves; leaving it at 0 turns off the
	 * right-edge clamp.
	 */
	public void setTopViewWidth(int topViewWidth) {
		this.topViewWidth = topViewWidth;
	}

	public void setTopViewHeight(int topViewHeight) {
		this.topViewHeight = topViewHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until addJoystick has run, touches are consumed but nothing is sent.
		if (joystickBg == null || bollImageView == null) {
			return true;
		}
		sendTouchEvent(event);
		return true;
	}

	/**
	 * Pointer ID currently steering the joystick; −1 means none. It starts at 0 and is set to −1
	 * on each first touch.
	 */
	int joystickPointerId = 0;

	/**
	 * Restores x0/y0 and both views' margins; joystickParam[0], which positions the sent
	 * coordinates, is left as it is.
	 */
	private void resetCenterLocation() {
		x0 = originCenterX;
		y0 = originCenterY;

		if (joystickLP != null) {
			joystickLP.leftMargin = joystickBgOriginLeftMargin;
			joystickLP.topMargin = joystickBgOriginTopMargin;
			joystickBg.setLayoutParams(joystickLP);
		}
		if (bollLP != null) {
			bollLP.leftMargin = bollOriginLeftMargin;
			bollLP.topMargin = bollOriginTopMargin;
			bollImageView.setLayoutParams(bollLP);
		}
	}

	/* 允许玩家在有限范围内改变摇杆的中心位置 */
	private void modifyCenterLocation(MotionEvent event) {
		// A touch that lands on a used button leaves the joystick where it is.
		int x = (int) event.getX();
		int y = (int) event.getY();
		for (int j = 0; j < btnV.length; j++) {
			if (buttonParam[j][6] == 1
					&& Math.abs(x - buttonParam[j][0]) <= buttonParam[j][2] >> 1
					&& Math.abs(y - buttonParam[j][1]) <= buttonParam[j][3] >> 1) {
				return;
			}
		}
		// Only touches in the left half of the view move the joystick.
		if (topViewWidth <= 0 || x <= (topViewWidth >> 1)) {
			// 中间点为可动摇杆
			x0 = event.getX();
			y0 = event.getY();
			// Keeps the whole background on screen; with a 300-wide background, a touch at x = 100
			// is moved to x = 150.
			if (x0 < joystickParam[2][0] >> 1) {
				x0 = joystickParam[2][0] >> 1;
			} else if (topViewWidth > 0
					&& x0 > topViewWidth - (joystickParam[2][0] >> 1)) {
				x0 = topViewWidth - (joystickParam[2][0] >> 1);
			}
			if (y0 < joystickParam[2][1] >> 1) {
				y0 = joystickParam[2][1] >> 1;
			} else if (topViewHeight > 0
					&& y0 > topViewHeight - (joystickParam[2][1] >> 1)) {
				y0 = topViewHeight - (joystickParam[2][1] >> 1);
			}
			// 设置摇杆中心位置
			joystickParam[0][0] = (int) x0;
			joystickParam[0][1] = (int) y0;
			// Both views move by the same delta from their original margins, so repeated moves do
			// not add up.
			int dx = joystickParam[0][0] - originCenterX;
			int dy = joystickParam[0][1] - originCenterY;
			if (joystickLP != null) {
				joystickLP.leftMargin = joystickBgOriginLeftMargin + dx;
				joystickLP.topMargin = joystickBgOriginTopMargin + dy;
				joystickBg.setLayoutParams(joystickLP);
			}
			if (bollLP != null) {
				bollLP.leftMargin = bollOriginLeftMargin + dx;
				bollLP.topMargin = bollOriginTopMargin + dy;
				bollImageView.setLayoutParams(bollLP);
			}
		}
	}

	/**
	 * Always returns true. A row is built for each pointer, holding action code, target x, target
	 * y, pointer ID and the raw action; only rows that hit a control are sent.
	 */
	private boolean sendTouchEvent(MotionEvent event) {
		clearParam();

		// A first finger starts a new gesture: forget the joystick pointer and the last frame, and
		// optionally move the center.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			joystickPointerId = -1;
			lastSentValue = null;
			if (isShouldAdjustJoystichCenter) {
				modifyCenterLocation(event);
			}
		}
		int pointerCount = event.getPointerCount();
		int actionPointerId = event.getPointerId(event.getActionIndex());
		// 点是否处在摇杆区域范围内判断
		boolean isSetCurrentPointerId = false;
		// The first pointer inside the joystick's area takes control; if none is inside, x1/y1 and
		// distance are left from the last pointer checked.
		for (int i = 0; i < pointerCount; i++) {
			x1 = event.getX(i);
			y1 = event.getY(i);
			adjustX = x1;
			adjustY = y1;
			if (isSpecialJoystick()) {
				if (Math.abs(joystickParam[0][0] - x1) < joystickParam[2][0] >> 1
						&& Math.abs(joystickParam[0][1] - y1) < joystickParam[2][1] >> 1) {
					// 判断摇杆id
					joystickPointerId = event.getPointerId(i);
					isSetCurrentPointerId = true;
					break;
				}
			} else {
				// Straight-line distance from the current center, compared against the response
				// radius in row 1.
				distance = Math.pow(Math.pow(Math.abs(x1 - x0), 2)
						+ Math.pow(Math.abs(y1 - y0), 2), 0.5);
				if (distance <= joystickParam[1][0]) {
					// 判断摇杆id
					joystickPointerId = event.getPointerId(i);
					isSetCurrentPointerId = true;
					break;
				}
			}
		}

		// If no pointer is inside the area but one was already steering, that pointer keeps
		// control even outside the radius, so dragging past the edge still moves the stick.
		if (!isSetCurrentPointerId && joystickPointerId > -1) {
			for (int i = 0; i < pointerCount; i++) {
				if (joystickPointerId == event.getPointerId(i)) {
					x1 = event.getX(i);
					y1 = event.getY(i);
					adjustX = x1;
					adjustY = y1;
					distance = Math.pow(Math.pow(Math.abs(x1 - x0), 2)
							+ Math.pow(Math.abs(y1 - y0), 2), 0.5D);
					break;
				}
			}
		}

		// Only a down event inside the radius turns the ball and pressed background on; moves
		// alone never do.
		if (isSetCurrentPointerId && distance <= joystickParam[1][0]) { // 点距离小于响应距离范围
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN // 如果鼠标第一次按下
					|| event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN // 如果是多点触控情况
			) {
				isDownLegal = true;
			}
		}

		// Rectangle mode clamps each axis on its own to half the background's size.
		if (isSpecialJoystick()) {
			if (Math.abs(x1 - x0) > joystickParam[2][0] >> 1) {
				if (x1 - x0 > 0) {
					adjustX = x0 + (joystickParam[2][0] >> 1);
				} else {
					adjustX = x0 - (joystickParam[2][0] >> 1);
				}
			}
			if (Math.abs(y1 - y0) > joystickParam[2][1] >> 1) {
				if (y1 - y0 > 0) {
					adjustY = y0 + (joystickParam[2][1] >> 1);
				} else {
					adjustY = y0 - (joystickParam[2][1] >> 1);
				}
			}
		} else {
			// Scales the offset vector down to the travel limit; center (200,550), pointer
			// (300,550), limit 60 gives distance 100 and adjustX = 200 + 60·100/100 = 260, adjustY
			// = 550.
			if (distance > joystickParam[1][1]) { // 点距离大于小球活动范围
				// 修正adjustX adjustY
				float x, y;
				x = (float) (joystickParam[1][1] * Math.abs(x1 - x0) / distance);
				y = (float) (joystickParam[1][1] * Math.abs(y1 - y0) / distance);
				adjustX = x1 - x0 < 0 ? x0 - x : x0 + x;
				adjustY = y1 - y0 < 0 ? y0 - y : y0 + y;
			}
		}

		// Visuals are updated before the rows are built, using the clamped adjustX/adjustY.
		setSticksBackground(event);

		// 摇杆背景绘制左上角坐标点
		int l = joystickParam[0][0] - (joystickParam[2][0] >> 1);
		int t = joystickParam[0][1] - (joystickParam[2][1] >> 1);
		TL.d("autoconfig debug", "[JoystickPanelWidget] l:" + l + ", t:" + t
				+ ", adjustX:" + adjustX + ", adjustY:" + adjustY);
		int legalCount = 0;
		// A new array is made for each event, because lastSentValue keeps a reference to the
		// previous one.
		value = new float[pointerCount][5];
		for (int i = 0; i < pointerCount; i++) {
			int pointerId = event.getPointerId(i);
			if (pointerId == actionPointerId) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					value[i][0] = UP;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					value[i][0] = UP;
					break;
				case MotionEvent.ACTION_DOWN:
					value[i][0] = DOWN;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					value[i][0] = DOWN;
					break;
				case MotionEvent.ACTION_MOVE:
					value[i][0] = MOVE;
					break;
				default:
					value[i][0] = MOVE;
				}
			} else {
				value[i][0] = MOVE;
			}
			TL.d("autoconfig debug", "[JoystickPanelWidget] joystickPointerId:"
					+ joystickPointerId + ", pointerId:" + pointerId);
			TL.d("autoconfig debug", "j_w:" + joystickParam[2][0] + ", j_h:"
					+ joystickParam[2][1]);
			// A pointer not on the joystick gets the target of the first used button containing
			// it; pointers on no button keep zeros and are not counted.
			if (joystickPointerId != pointerId) { // 非摇杆坐标点
				float x = event.getX(i);
				float y = event.getY(i);
				for (int j = 0; j < btnV.length; j++) {
					// Stopping at the first unused slot is enough, since used slots sit together
					// from index 0.
					if (buttonParam[j][6] != 1) {
						break;
					}
					if (Math.abs(x - buttonParam[j][0]) <= buttonParam[j][2] >> 1
							&& Math.abs(y - buttonParam[j][1]) <= buttonParam[j][3] >> 1) {
						value[i][1] = buttonParam[j][4];
						value[i][2] = buttonParam[j][5];
						legalCount++;
						break;
					}
				}
			} else { // 摇杆坐标点
				if (isSpecialJoystick()) {
					value[i][1] = joystickParam[5][0] * (adjustX - l)
							/ joystickParam[2][0] + joystickParam[4][0];
					value[i][2] = joystickParam[5][1] * (adjustY - t)
							/ joystickParam[2][1] + joystickParam[4][1];
				} else {
					// The first touch always sends the center of the target area, wherever the
					// finger landed.
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						value[i][1] = joystickParam[5][0] * 0.5F
								+ joystickParam[4][0];
						value[i][2] = joystickParam[5][1] * 0.5F
								+ joystickParam[4][1];
					} else {
						// Linear map from the background box into the target area; width 300, l =
						// 50, adjustX = 200 and target width 305 with offset 135 give 305·150/300
						// + 135 = 287.5.
						value[i][1] = joystickParam[5][0] * (adjustX - l)
								/ joystickParam[2][0] + joystickParam[4][0];
						value[i][2] = joystickParam[5][1] * (adjustY - t)
								/ joystickParam[2][1] + joystickParam[4][1];
					}
				}
				legalCount++;
			}
			value[i][3] = pointerId;
			value[i][4] = event.getAction();
		}

		// When some pointers missed every control, only rows with a nonzero target are kept, in
		// their original order.
		if (legalCount > 0) {
			if (legalCount != pointerCount) {
				float[][] tempValue = new float[legalCount][5];

				for (int i = 0, j = 0; i < value.length && j < legalCount; i++) {
					// A row whose target is exactly (0,0) is dropped here even when it came from
					// the joystick.
					if (value[i][1] == 0 && value[i][2] == 0) {
						continue;
					}
					tempValue[j][0] = value[i][0];
					tempValue[j][1] = value[i][1];
					tempValue[j][2] = value[i][2];
					tempValue[j][3] = value[i][3];
					tempValue[j][4] = value[i][4];
					j++;
				}

				correctionSendValue(tempValue);
			} else {
				correctionSendValue(value);
			}
		} else {
			// When no point lands on a control, the first row of the last frame is sent once as a
			// lift. Setting its action to UP stops the same lift from being sent again.
			if (lastSentValue != null && lastSentValue[0][0] != UP) {
				lastSentValue[0][0] = UP;
				commandManager.sendTouchMessage(lastSentValue);
			}
		}

		return true;
	}

	private float[][] lastSentValue;

	/* 矫正，处理点抬起操作问题 */
	private void correctionSendValue(float[][] value) {
		// 如果上一次发送的长度比这一次的发送长度要长，则需要进行检测，有抬起的位移发送下去，提交给服务器端进行响应
		if (lastSentValue != null && lastSentValue.length > value.length) {
			// When the frame has fewer rows than the last one, only the previous frame is resent,
			// with the first missing, not-yet-lifted pointer marked UP; the new rows are not sent
			// this time, but they become lastSentValue.
			for (int i = 0; i < lastSentValue.length; i++) {
				boolean hasThisPointId = false;
				for (int j = 0; j < value.length; j++) {
					if (lastSentValue[i][3] != value[j][3]) {
						continue;
					}
					hasThisPointId = true;
					break;
				}
				if (!hasThisPointId) {
					if (lastSentValue[i][0] != UP) {
						lastSentValue[i][0] = UP;
						commandManager.sendTouchMessage(lastSentValue);
						break;
					}
				}
			}
		} else {
			// Same or more rows than before: the frame is sent as it is.
			commandManager.sendTouchMessage(value);
		}
		lastSentValue = value;
	}

	/**
	 * 处理按钮区域的高亮效果。
	 * 
	 * @param event
	 */
	private void setButtonHighlight(MotionEvent event) {
		// Only the pointer that caused this event is checked, and only if it is not the joystick
		// pointer; each used button shows its highlight if that pointer is inside it, and its
		// normal image if not.
		if (joystickPointerId <= -1
				|| joystickPointerId != event.getPointerId(event
						.getActionIndex())) {
			int x = (int) event.getX(event.getActionIndex());
			int y = (int) event.getY(event.getActionIndex());
			for (int j = 0; j < btnV.length; j++) {
				if (buttonParam[j][6] != 1) {
					break;
				}
				if (Math.abs(x - buttonParam[j][0]) <= buttonParam[j][2] >> 1
						&& Math.abs(y - buttonParam[j][1]) <= buttonParam[j][3] >> 1) {
					if (buttonBg[j][1] != null) {
						btnV[j].setBackgroundDrawable(buttonBg[j][1]);
					}
				} else {
					if (buttonBg[j][0] != null) {
						btnV[j].setBackgroundDrawable(buttonBg[j][0]);
					}
				}
			}
		}
	}

	/* 处理按钮点击时的高亮效果,以及摇杆和图片的状态显示 */
	private void setSticksBackground(MotionEvent event) {
		// 根据事件类型设置摇杆及按键背景、背景状态
		int l = (int) adjustX - (joystickParam[3][0] >> 1);
		// Ball rectangle centered on the clamped point; ball 60×60 at adjustX 260 gives l = 230
		// and r = 290.
		int t = (int) adjustY - (joystickParam[3][1] >> 1);
		int r = l + joystickParam[3][0];
		int b = t + joystickParam[3][1];
		TL.d("autoconfig debug", "l:" + l + " t:" + t + " r:" + r + " b:" + b);
		// Downs and moves show the ball and pressed background only when isDownLegal is set;
		// button highlights are updated either way.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (isDownLegal) {
				bollImageView.layout(l, t, r, b);
				bollImageView.setVisibility(View.VISIBLE);
				joystickBg.setBackgroundDrawable(joystickBgDrawable[1]);
			}
			setButtonHighlight(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int x = (int) event.getX(event.getActionIndex());
			int y = (int) event.getY(event.getActionIndex());
			// A lifted finger inside the response radius is taken as the joystick finger leaving,
			// and the ball is hidden.
			double d = Math.pow(Math.pow(Math.abs(x - x0), 2)
					+ Math.pow(Math.abs(y - y0), 2), 0.5);
			if (d <= joystickParam[1][0]) {
				isDownLegal = false;
				bollImageView.setLayoutParams(bollLP);
				bollImageView.setVisibility(View.INVISIBLE);
				joystickBg.setBackgroundDrawable(joystickBgDrawable[0]);
			}
			for (int j = 0; j < btnV.length; j++) {
				if (buttonParam[j][6] != 1) {
					break;
				}
				if (Math.abs(x - buttonParam[j][0]) <= buttonParam[j][2] >> 1
						&& Math.abs(y - buttonParam[j][1]) <= buttonParam[j][3] >> 1) {
					if (buttonBg[j][0] != null) {
						btnV[j].setBackgroundDrawable(buttonBg[j][0]);
					}
				}
			}
			break;
		// The last finger leaving hides the ball and puts every loaded button back to its normal
		// image.
		case MotionEvent.ACTION_UP:
			if (isDownLegal) {
				bollImageView.setLayoutParams(bollLP);
				bollImageView.setVisibility(View.INVISIBLE);
				joystickBg.setBackgroundDrawable(joystickBgDrawable[0]);
			}
			isDownLegal = false;
			for (int i = 0; i < btnV.length; i++) {
				if (buttonBg[i][0] != null) {
					btnV[i].setBackgroundDrawable(buttonBg[i][0]);
				}
			}
			break;
		}

		// Only the final lift puts an adjusted joystick back at its original spot.
		if (isShouldAdjustJoystichCenter
				&& event.getActionMasked() == MotionEvent.ACTION_UP) {
			resetCenterLocation();
		}
	}

	private boolean isDownLegal = false;
	private float[][] value;

	/**
	 * 每次事件进行时候的变量消除处理
	 */
	private void clearParam() {
		// Resets the per-event pointer values so nothing left over from the previous event is
		// reused.
		y1 = x1 = 0;
		adjustX = adjustY = 0;
		distance = 0;
	}

	/**
	 * The ball is hidden either way; it shows again on the next legal down, even while the panel
	 * is toggled off.
	 */
	public void toggleJoystickPanelVisible() {
		isJoystickPanelVisible = !isJoystickPanelVisible;
		if (joystickBg != null) {
			if (isJoystickPanelVisible) {
				joystickBg.setVisibility(View.VISIBLE);
			} else {
				joystickBg.setVisibility(View.INVISIBLE);
			}
		}
		if (bollImageView != null) {
			bollImageView.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < btnV.length; i++) {
			// 未使用的按钮槽位没有视图
			if (btnV[i] == null) {
				continue;
			}
			if (isJoystickPanelVisible) {
				btnV[i].setVisibility(View.VISIBLE);
			} else {
				btnV[i].setVisibility(View.INVISIBLE);
			}
		}
	}

}
