/*
 * Runs a card-based lucky draw for one award event whose id and name arrive as intent extras.
 * onCreate builds eight card holders, each with a back and front flip animation pair, and then
 * asks AwardService for the event details. Score, event details, draw results and taps come back
 * through listener classes that are given this activity. canDraw checks login and score and, when
 * both pass, starts the card animations, while requestDraw sends the draw request behind a
 * non-cancelable waiting dialog. Each card's state lives in a CardHolder and its
 * CardAnimationListener, which also reads the activity's prizes and defaultBackground.
 */
package com.renmevex.client;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.renmevex.client.award.AwardEvent;
import com.renmevex.client.award.AwardService;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.AwardResultDialog;
import com.renmevex.client.views.WaitingAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class AwardEventDetailActivity extends BaseActivity {
	final String TAG = AwardEventDetailActivity.class.getSimpleName();
	private String eventName = "";
	private String eventId = "";
	boolean isDrawing = false;
	private ImageView playbillView;
	Button switchButton;
	AwardEvent event;
	/**
	 * Indexed by a card's prize index; findPrizeIndex and the flip listener check it for null, but
	 * assignCards reads its length directly.
	 */
	AwardEvent.EventPrize[] prizes;
	private int score = 0;
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.a(R.drawable.default_icon_158_158)
			.b(R.drawable.default_icon_158_158)
			.c(R.drawable.default_icon_158_158).bitmapConfig(Bitmap.Config.RGB_565)
			.a(true).b(true).c(true).displayer(new RoundedBitmapDisplayer(10)).build();

	/**
	 * Card-back drawable that the flip listener applies when it is non-null.
	 */
	Drawable defaultBackground;
	private RelativeLayout cardContainer;
	CardHolder[] cardHolders;
	private TextView scoreView;
	TextView spendScoreView;
	private TextView luckyCounterView;
	private Random random;
	Animation selectAnimation;
	WaitingAlertDialog waitingDialog;
	private Toast toast;
	AwardResultDialog resultDialog;

	private void initActionBar() {
		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(eventName);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView, layout);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private AwardService.AwardListener dataListener = new EventScoreListener(this);

	/**
	 * Asks for the current user's score with the session's id and token; the result goes to
	 * dataListener.
	 */
	final void requestEvent() {
		AwardService.getInstance().requestUserScore(UserSession.getInstance().getUserId(),
				UserSession.getInstance().getToken(), dataListener);
	}

	private View.OnClickListener ruleClickListener = new RuleClickListener(this);

	private View.OnClickListener drawClickListener = new DrawClickListener(this);

	/**
	 * Does nothing until scoreView is bound, so it has no effect before initViews. The lucky
	 * counter shows how many draws the score pays for, by integer division: a score of 250 with a
	 * spend score of 100 shows 2. If no event is loaded, or either value is 1 or less, it shows 0.
	 */
	private void updateScore(int s) {
		if (scoreView != null) {
			score = s;

			if (event != null && event.getSpendScore() > 1 && score > 1) {
				showLuckyCounter(score / event.getSpendScore());
			} else {
				showLuckyCounter(0);
			}

			String msg = getResources().getString(
					R.string.format_current_score, score);
			SpannableStringBuilder builder = new SpannableStringBuilder(msg);
			// Colours from character 5 up to, but not including, the last character of the
			// formatted message, so the format must produce at least 6 characters for the span
			// range to be valid.
			builder.setSpan(
					new ForegroundColorSpan(Color.parseColor("#3898FB")), 5,
					msg.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			scoreView.setText(builder);
		}
	}

	/**
	 * Gives every card except displayCard a random prize index, drawn without repeats from all
	 * indexes except defaultPrize. For example, with 5 prizes and defaultPrize 2 the pool is
	 * {0,1,3,4}, so four of the seven other cards get distinct indexes from it.
	 */
	private void assignCards(int displayCard, int defaultPrize) {
		Set indexes = new HashSet();
		for (int i = 0; i < prizes.length; ++i) {
			if (i != defaultPrize) {
				indexes.add(i);
			}
		}
		Logger.log(TAG, "[randomAssignedCard] allocatedCardIndex:"
				+ displayCard + ", backgroundDrawableIndex:" + defaultPrize);

		// index starts at -1, which is never in the pool, so the first card always draws; after
		// that each removed index is no longer in the pool, so the next card draws again.
		for (int i = 0, index = -1; i < cardHolders.length; ++i) {
			if (i != displayCard) {
				// Once the pool is empty the loop is skipped and index keeps the value taken for
				// the previous card.
				while (!indexes.isEmpty() && !indexes.contains(index)) {
					index = random.nextInt(prizes.length);
				}
				indexes.remove(index);
				Logger.log(TAG, "[randomAssignedCard] i:" + i + ", index:"
						+ index);
				// The card at displayCard is skipped and keeps the index it already has, which is
				// its own position unless setPrizeIndex changed it.
				cardHolders[i].flipListener.setPrizeIndex(index);
			}
		}
	}

	private void showToast(String msg) {
		// One Toast is created and reused, so a new message replaces the text of the current toast
		// rather than queuing another toast.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		}
		toast.setText(msg);
		toast.show();
	}

	private void showResult(boolean isAward, String icon) {
		// The dialog is shown first, and then given its continue listener, its award or no-award
		// state and the icon loaded into its indicator image.
		resultDialog.show();
		resultDialog.setAwardContinueListener(new DrawContinueListener(this));
		resultDialog.setDisplay(isAward);

		BaseApplication.getImageLoader(this).displayImage(
				icon, resultDialog.getAwardInficatorImageView(),
				imageOptions);
	}

	/**
	 * Matches titles ignoring case and returns the first matching index, or -1 when prizes is null
	 * or no title matches.
	 */
	private int findPrizeIndex(String prizeTitle) {
		if (prizes != null) {
			for (int i = 0; i < prizes.length; ++i) {
				if (prizes[i].title.compareToIgnoreCase(prizeTitle) == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private void initViews() {
		// Read here, before onCreate calls initActionBar, so the title shows the event name.
		eventName = getIntent().getStringExtra("eventName");
		eventId = getIntent().getStringExtra("eventId");
		// Seeded with the current time, so the order in which prizes are spread over the cards
		// differs between runs.
		random = new Random(System.currentTimeMillis());

		resultDialog = new AwardResultDialog(this, false);

		playbillView = (ImageView) this.findViewById(R.id.playbill_url);
		switchButton = (Button) this.findViewById(R.id.award_switch);
		cardContainer = (RelativeLayout) this.findViewById(R.id.card_container);
		switchButton.setOnClickListener(drawClickListener);
		this.findViewById(R.id.award_event_rule_btn).setOnClickListener(
				ruleClickListener);

		scoreView = (TextView) this.findViewById(R.id.current_score);
		spendScoreView = (TextView) this.findViewById(R.id.event_spend_score);
		luckyCounterView = (TextView) this.findViewById(R.id.lucky_draw_counter);
		// Runs after scoreView is bound, so the score text and counter start at 0.
		updateScore(0);

		cardHolders = new CardHolder[8];

		for (int i = 0; i < 8; ++i) {
			cardHolders[i] = new CardHolder();
			// 牌的 id 连续排列
			cardHolders[i].cardView = (ImageView) this
					.findViewById(R.id.card_1 + i);
			cardHolders[i].cardView.setOnClickListener(drawClickListener);

			cardHolders[i].backAnimation = AnimationUtils.loadAnimation(this,
					R.anim.card_back_scale);
			cardHolders[i].frontAnimation = AnimationUtils.loadAnimation(this,
					R.anim.card_front_scale);
			// Each card's default prize index is its own position. The back animation's end hands
			// control to this listener, which swaps the face and then plays the front animation.
			cardHolders[i].flipListener = new CardAnimationListener(
					cardHolders[i].cardView, i, cardHolders[i].frontAnimation);
			cardHolders[i].backAnimation
					.setAnimationListener(cardHolders[i].flipListener);
		}

		selectAnimation = AnimationUtils.loadAnimation(this,
				R.anim.card_select_scale);
		// fillAfter keeps the selected card in its end state after the scale finishes.
		selectAnimation.setFillAfter(true);
		selectAnimation.setFillBefore(false);

		waitingDialog = new WaitingAlertDialog(this);

	}

	private void showLuckyCounter(int num) {
		if (luckyCounterView != null) {
			luckyCounterView.setText(String.valueOf(num));
		}
	}

	final void requestDraw(final int displayCard) {
		// The waiting dialog cannot be dismissed while the draw request is pending; the result
		// listener gets displayCard so it knows which card is the chosen one.
		waitingDialog.setCancelable(false);
		waitingDialog.show();

		AwardService.getInstance().draw(getPackageName(), eventId,
				UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(),
				new DrawResultListener(this, displayCard));
	}

	final boolean canDraw() {
		boolean ret = false;
		if (!UserSession.getInstance().isLoggedIn()) {
			showToast("还未登陆!");
		} else if (event != null && event.getSpendScore() > score) {
			showToast("积分不够!");
		} else {
			// Starting the animations is a side effect of a passing check, not only the return
			// value.
			startCardAnimations();
			ret = true;
		}
		return ret;
	}

	/**
	 * 开始抽奖: 禁用按钮, 未翻开的牌播放翻牌动画, 已翻开的牌向中心位移.
	 */
	final void startCardAnimations() {
		switchButton.setEnabled(false);

		switchButton.setBackgroundResource(R.drawable.btn_lucky_draw_disable);

		for (int i = 0; i < cardHolders.length; ++i) {
			// With looping off, the flip listener no longer installs a CardLoopListener, and
			// clearing the front listener drops any one already set, before endListener takes its
			// place below.
			cardHolders[i].flipListener.setLoopEnabled(false);
			cardHolders[i].frontAnimation.setAnimationListener(null);

			// Translates the card's centre onto the container's centre: a 600-pixel-wide container
			// and a card at x=50 that is 100 wide moves 300 - (50 + 50) = 200 pixels right. The
			// animation is built once, from the positions at the first draw, and reused
			// afterwards.
			if (cardHolders[i].moveInAnimation == null) {
				cardHolders[i].moveInAnimation = new TranslateAnimation(0, 
						(cardContainer.getWidth() >> 1)-(cardHolders[i].cardView.getX() + (cardHolders[i].cardView.getWidth() >> 1)),
						0,(cardContainer.getHeight() >> 1) - (cardHolders[i].cardView.getY() + (cardHolders[i].cardView.getHeight() >> 1)));
				cardHolders[i].moveInAnimation.setDuration(400);
				cardHolders[i].moveInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				cardHolders[i].moveInAnimation
						.setAnimationListener(new CardMoveInListener(this, i));
			}
			// The reverse move, from the container's centre back to the card's own place.
			if (cardHolders[i].moveOutAnimation == null) {
				cardHolders[i].moveOutAnimation = new TranslateAnimation(
						(cardContainer.getWidth() >> 1) - (cardHolders[i].cardView.getX() + (cardHolders[i].cardView.getWidth() >> 1)),
						0, (cardContainer.getHeight() >> 1) - (cardHolders[i].cardView.getY() + (cardHolders[i].cardView.getHeight() >> 1)), 0);
				cardHolders[i].moveOutAnimation.setDuration(400);
				cardHolders[i].moveOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			}

			if (cardHolders[i].endListener == null) {
				cardHolders[i].endListener = new CardFlipEndListener(this, i);
			}
			cardHolders[i].frontAnimation
					.setAnimationListener(cardHolders[i].endListener);

			// Cards not yet flipped play the flip, and cards already flipped move straight to the
			// centre.
			if (!cardHolders[i].flipListener.isFlipped()) {
				cardHolders[i].cardView
						.startAnimation(cardHolders[i].backAnimation);
			} else {
				cardHolders[i].cardView
						.startAnimation(cardHolders[i].moveInAnimation);
			}
		}
		// DrawStartRunnable is posted to run 800 ms later, twice the 400 ms move duration.
		switchButton.postDelayed(new DrawStartRunnable(this), 800);
	}

	/**
	 * 重置牌, 将所有已经翻转的牌 翻转到背面.
	 */
	final void resetCards() {
		switchButton.setBackgroundResource(R.drawable.btn_lucky_draw_selector);
		switchButton.setEnabled(true);

		for (int i = 0; i < cardHolders.length; ++i) {
			// Only flipped cards turn back. Clearing the front listener first means this flip-back
			// does not fire CardFlipEndListener or a loop listener.
			if (cardHolders[i].flipListener.isFlipped()) {
				cardHolders[i].frontAnimation.setAnimationListener(null);
				cardHolders[i].cardView
						.startAnimation(cardHolders[i].backAnimation);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The background is set on the content frame itself, before the layout is inflated into
		// it.
		this.findViewById(android.R.id.content).setBackgroundResource(
				R.drawable.card_container_bg);
		setContentView(R.layout.award_event_detail);
		initViews();
		initActionBar();
		// Uses the eventId set in initViews, so initViews must run before this request.
		AwardService.getInstance().requestEventDetail("com.renmevex.client", eventId,
				new EventDetailListener(this));
	}

	/**
	 * Per-card bundle; the two move animations and endListener stay null until the first
	 * startCardAnimations.
	 */
	public static class CardHolder {
		public ImageView cardView;
		public CardAnimationListener flipListener;
		public Animation.AnimationListener endListener;

		public Animation backAnimation;
		public Animation frontAnimation;

		public Animation moveInAnimation;
		public Animation moveOutAnimation;
	};

	/**
	 * Listens to a card's back animation. When it ends, this listener swaps the card face, toggles
	 * the flipped flag and starts the front animation.
	 */
	class CardAnimationListener implements Animation.AnimationListener {

		CardAnimationListener(ImageView view, int defaultPrize,
				Animation animation) {
			cardView = view;
			prizeIndex = defaultPrize;
			flipAnimation = animation;
		}

		public void setPrizeIndex(int index) {
			prizeIndex = index;
		}

		public void setLoopEnabled(boolean enabled) {
			loopEnabled = enabled;
		}

		public boolean isFlipped() {
			return flipped;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The branch taken by the current flipped value picks either the prize drawable or the
			// default background, and each is applied only when it exists.
			if (flipped) {
				// A prize index that is not below prizes.length, or a prize without a drawable,
				// leaves the current face unchanged.
				if (prizes != null && prizeIndex < prizes.length
						&& prizes[prizeIndex].drawable != null) {
					cardView.setBackgroundDrawable(prizes[prizeIndex].drawable);
				}
			} else {
				if (defaultBackground != null) {
					cardView.setBackgroundDrawable(defaultBackground);
				}
			}
			flipped = !flipped;
			// While looping is on, a fresh CardLoopListener is attached to the front animation on
			// every flip.
			if (loopEnabled) {
				flipAnimation.setAnimationListener(new CardLoopListener(this));
			}
			cardView.startAnimation(flipAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		ImageView cardView;
		private int prizeIndex;
		private Animation flipAnimation;
		private boolean flipped = false;
		private boolean loopEnabled = false;
	}

}
