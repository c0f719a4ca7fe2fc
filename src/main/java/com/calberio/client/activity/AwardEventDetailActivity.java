/*
 * Runs a card lottery screen: it loads one event's poster, cost, card-back image and prize images,
 * shows the user's score, and lets the user draw by tapping one of eight cards. The draw button
 * calls checkThenContinueAward, which checks preconditions and then calls closeAllCard.
 * closeAllCard flips every card to its back, slides each card to the container centre and back,
 * and sets isReady after a delay. A card tap then calls openTheCard, which asks AwardManager for
 * the draw result. The result fixes the won item on the tapped card and shuffles the other items
 * onto the remaining cards. openAllCard then turns the rest face up and a result dialog appears.
 * The shared state is isReady, awardItems, cardBg and each card's CardAnimationListener, whose
 * isBack flag records which face is showing.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import com.renmevex.client.R;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.award.AwardErrorManager;
import com.calberio.client.award.AwardEventEntity;
import com.calberio.client.award.AwardManager;
import com.calberio.client.award.LotteryDrawResultEntity;
import com.calberio.client.award.ScoreRequestResultEntity;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.AwardResultDialog;
import com.calberio.client.view.WaitingAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import greendroid.app.GDActivity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class AwardEventDetailActivity extends GDActivity {
	private final String TAG = AwardEventDetailActivity.class.getSimpleName();
	private Random rand;
	private Drawable cardBg;
	private String eventName = "";
	private String eventId = "";
	private Animation mCardSelectedAnimation;
	private ImageView mPlaybill;
	private Toast mToast;
	private Button mAwardSwitch;
	private RelativeLayout mCardContainer;
	/**
	 * Becomes true 800 ms after closeAllCard and false as soon as a card is tapped, so only one
	 * draw runs per shuffle. While it is false, late-arriving prize images are still painted onto
	 * the cards.
	 */
	private boolean isReady = false;
	private WaitingAlertDialog mWaitingAlertDialog;

	/**
	 * One holder per card, so its length is always CARD_COUNTS, whatever the number of award
	 * items.
	 */
	private ImageViewAnimationHolder[] mImageViewAnimationHolders;
	private AwardEventEntity.AwardItem[] awardItems;
	private AwardResultDialog mAwardResultDialog;
	/**
	 * Stays null until the event request succeeds; checks against it treat null as "no cost
	 * known".
	 */
	private AwardEventEntity mAwardEventEntity;
	private TextView mCurrentScoreTxtV;
	private TextView mEventSpendScoreTxtV;
	private TextView mLuckyDrawCounterTxtV;
	/**
	 * Updated only through setCurrentScore and compared against the event's spend score before
	 * each draw.
	 */
	private int mCurrentScore = 0;

	private static final int CARD_COUNTS = 8;
	private static final int DURATION_TURN_CARD = 400;
	private static final int DURATION_CHARGE_CARD = 150;
	private static final int DURATION_WAIT_ANIMATION = 100;


	/**
	 * Overwritten in onCreate with the running app's package name before any request uses it.
	 */
	String packageName = "com.renmevex.client";

	/**
	 * Shared by the poster and the result dialog's indicator image. The same placeholder is used
	 * for loading, empty and failed URLs, images are cached in memory and on disk, and corners are
	 * rounded with radius 10.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon_158_158)
			.showImageForEmptyUri(R.drawable.default_icon_158_158)
			.showImageOnFail(R.drawable.default_icon_158_158)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(10)).extraForDownloader(CalberioApplication.IMAGE_PROXY).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(android.R.id.content).setBackgroundResource(R.drawable.card_container_bg);
		setActionBarContentView(R.layout.award_event_detail);
		setTitle("活动页面");
		initView();
		packageName = this.getApplicationInfo().packageName;//包名
		// eventId comes from the launching intent in initView, which is why initView must run
		// first.
		AwardManager
				.getInstance()
				.requestAwardEventInfo(packageName, eventId,
						new AwardManager.RequestAwardEventInfoListener() {

							@Override
							public void onRequestAwardEventInfo(int state,
																AwardEventEntity awardEvent) {
								TL.d(CalberioApplication.TAG3, "AwardEventDetailActivity state:" + state);
								// The score is refreshed on every reply, even a failed one, so the
								// score line and draw counter update independently of the event
								// data.
								refreshScore();
								// Only state 0 with an entity fills the page; otherwise awardItems
								// and cardBg stay null, and isResourceLoaded blocks every draw.
								if (state == 0
										&& awardEvent != null) {
									mAwardEventEntity = awardEvent;
									TL.d(CalberioApplication.TAG3, "AwardEventDetailActivity PlaybillUrl:" + awardEvent.getPlaybillUrl());
									CalberioApplication.getImageLoader(AwardEventDetailActivity.this).displayImage(
											awardEvent.getPlaybillUrl(),
											mPlaybill,
											defaultOptions);
									if(mEventSpendScoreTxtV != null)
									{
										String str = getResources().getString(R.string.format_event_spend_score, awardEvent.getSpendScore());
										SpannableStringBuilder style = new SpannableStringBuilder(str);
										// Colours from index 5 up to, but not including, the last
										// character, so the formatted string must have at least
										// six characters or setSpan throws.
										style.setSpan(new ForegroundColorSpan(0xFFC34513), 5, str.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
										mEventSpendScoreTxtV.setText(style);
									}
									awardItems = awardEvent.getAwardItem();

									// The card back is loaded without a target view and only
									// stored; it is applied later when a card is flipped to its
									// back in CardAnimationListener.
									CalberioApplication.getImageLoader(AwardEventDetailActivity.this).loadImage(
											awardEvent.getCardBgUrl(),
											new SimpleImageLoadingListener(){
												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
													if(loadedImage != null){
														cardBg  = new BitmapDrawable(loadedImage);
													}
												}
											});

									// Each prize image loads asynchronously, and mark pins the
									// item index for its callback, since callbacks can arrive in
									// any order.
									if (awardItems != null) {
										for (int i = 0; i < awardItems.length; ++i) {
											final int mark = i;
											CalberioApplication.getImageLoader(AwardEventDetailActivity.this).loadImage(
													awardItems[i].itemUrl,
													new SimpleImageLoadingListener() {
														@Override
														public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
															if(loadedImage != null){
																awardItems[mark].cardPositiveDrawable = new BitmapDrawable(loadedImage);
															}
															// Items beyond the eight cards keep their drawable
															// but are never painted initially. After a shuffle
															// has made isReady true, late images no longer
															// repaint card faces.
															if (mark < mImageViewAnimationHolders.length && !isReady) {
																mImageViewAnimationHolders[mark].view.setBackgroundDrawable(awardItems[mark].cardPositiveDrawable);
															}
														}
													});
										}
									}
								}
							}

						});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//开始计时
        sendBroadcast(new Intent("com.renmevex.start.timer"));
	}

	//断开计时
    @Override
    protected void onStop() {
        super.onStop();
        // The timer-stop broadcast is sent only when isAppOnForeground reports false, so moving to
        // another screen of the app keeps timing.
        if (!isAppOnForeground()) {
            sendBroadcast(new Intent("com.renmevex.stop.timer"));
        }
    }

	/**
	 * Returns true only when the item list, the card back and every item's face drawable are all
	 * present; a single missing face returns false early.
	 */
	private boolean isResourceLoaded() {
		boolean result = true;
		if (awardItems == null || cardBg == null) {
			result = false;
		} else if (awardItems != null) {
			for (int i = 0; i < awardItems.length; ++i) {
				if (awardItems[i].cardPositiveDrawable == null) {
					return false;
				}
			}
		}
		return result;
	}

	/**
	 * Any state other than 0, or a null result, leaves the displayed score unchanged.
	 */
	private AwardManager.RequestUserScoreListener mRequestUserScoreListener = new AwardManager.RequestUserScoreListener() {
		@Override
		public void onRequestUserScore(int state, ScoreRequestResultEntity scoreResult) {
			if(state == 0 && scoreResult != null)
			{
				TL.d(CalberioApplication.TAG3, "ScoreRequestResultEntity:" + scoreResult);
				setCurrentScore(scoreResult.getCurrentScore());
			}
		}
	};

	/**
	 * Reply arrives in mRequestUserScoreListener, which pushes the score through setCurrentScore
	 * and so also recomputes the draw counter.
	 */
	private void refreshScore() {
		AwardManager.getInstance().requestUserScore(UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), mRequestUserScoreListener);
	}

	/**
	 * Shows the dialog first and then configures it, rebinding both button listeners on every
	 * call.
	 */
	private void showAwardDialog(boolean isAward, String picIndicatorUrl, int type){
		mAwardResultDialog.show();
		// Types 0 and 1 hide the take-now button; every other type shows it. A non-award result is
		// always passed as type 0, so its button is hidden.
		if(type == 0 || type == 1)
		{
			mAwardResultDialog.showAwardTakeNowButton(false);
		}
		else
		{
			mAwardResultDialog.showAwardTakeNowButton(true);
		}

		mAwardResultDialog.setAwardContinueListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAwardResultDialog.dismiss();
			}
		});

		mAwardResultDialog.setAwardTakeNowListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAwardResultDialog.dismiss();
				// The flag makes the prize page start as a new task.
				startActivity(new Intent(AwardEventDetailActivity.this, AwardPagerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});

		mAwardResultDialog.setDisplay(isAward);
		CalberioApplication.getImageLoader(this).displayImage(picIndicatorUrl, mAwardResultDialog.getAwardInficatorImageView(), defaultOptions);
	}

	/**
	 * Nothing is stored when the score view is missing, so mCurrentScore only changes while that
	 * view exists.
	 */
	private void setCurrentScore(int currentScore)
	{
		if(mCurrentScoreTxtV != null)
		{
			mCurrentScore = currentScore;
			if(mAwardEventEntity != null && mAwardEventEntity.getSpendScore() > 0 && mCurrentScore > 0)
			{
				// Integer division gives the number of draws the score pays for: 250 / 100 = 2.
				// Spend or score of 0 or less shows 0, which also keeps a zero spend from
				// dividing.
				setLuckyDrawCounter(mCurrentScore / mAwardEventEntity.getSpendScore());
			}
			else
			{
				setLuckyDrawCounter(0);
			}
			String str = getResources().getString(R.string.format_current_score, mCurrentScore);
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// Same span rule as the spend text: index 5 up to the last character, so the formatted
			// string needs at least six characters.
			style.setSpan(new ForegroundColorSpan(0xFF3898FB), 5, str.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mCurrentScoreTxtV.setText(style);
		}
	}

	/**
	 * Must run before any request, because it reads eventId from the intent and creates the views
	 * and animations that the callbacks use.
	 */
	private void initView() {
		eventName = getIntent().getStringExtra("eventName");
		eventId = getIntent().getStringExtra("eventId");
		rand=new Random(System.currentTimeMillis());
		mAwardResultDialog = new AwardResultDialog(this, false);
		mPlaybill = (ImageView) findViewById(R.id.playbill_url);
		mAwardSwitch = (Button) findViewById(R.id.award_switch);
		mCardContainer = (RelativeLayout)findViewById(R.id.card_container);
		mAwardSwitch.setOnClickListener(mCardClicked);
		findViewById(R.id.award_event_rule_btn).setOnClickListener(mBtnClickedListener);
		mCurrentScoreTxtV = (TextView)findViewById(R.id.current_score);
		mEventSpendScoreTxtV = (TextView)findViewById(R.id.event_spend_score);
		mLuckyDrawCounterTxtV = (TextView)findViewById(R.id.lucky_draw_counter);
		// Shows a zero score and a zero draw counter until the first score reply arrives.
		setCurrentScore(0);

		mImageViewAnimationHolders = new ImageViewAnimationHolder[CARD_COUNTS];
		for (int i = 0; i < CARD_COUNTS; ++i) {
			mImageViewAnimationHolders[i] = new ImageViewAnimationHolder();
			// Relies on the eight card ids being consecutive integers starting at award_item_1;
			// the click handler subtracts the same base to get the card index.
			mImageViewAnimationHolders[i].view = (ImageView) findViewById(R.id.award_item_1 + i);
			mImageViewAnimationHolders[i].view.setOnClickListener(mCardClicked);

			mImageViewAnimationHolders[i].animationBack = AnimationUtils.loadAnimation(this, R.anim.card_back_scale);
			mImageViewAnimationHolders[i].animationFront = AnimationUtils.loadAnimation(this, R.anim.card_front_scale);
			// Each card's back animation ends by swapping its background and then starting that
			// card's front animation, which makes the two halves of a flip.
			mImageViewAnimationHolders[i].animationListener = new CardAnimationListener(mImageViewAnimationHolders[i].view, i, mImageViewAnimationHolders[i].animationFront);
			mImageViewAnimationHolders[i].animationBack.setAnimationListener(mImageViewAnimationHolders[i].animationListener);
		}
		// Fill-after keeps the card at its selected scale after the animation ends, until another
		// animation replaces it.
		mCardSelectedAnimation = AnimationUtils.loadAnimation(this, R.anim.card_select_scale);
		mCardSelectedAnimation.setFillAfter(true);
		mCardSelectedAnimation.setFillBefore(false);
		mWaitingAlertDialog = new WaitingAlertDialog(this);
	}

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private void showText(String s) {
		if (mToast == null) {
			mToast = Toast.makeText(this, s, Toast.LENGTH_LONG);
		}
		mToast.setText(s);
		mToast.show();
	}

	private void showText(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
		}
		mToast.setText(resId);
		mToast.show();
	}

	private void setLuckyDrawCounter(int count)
	{
		if(mLuckyDrawCounterTxtV != null)
		{
			mLuckyDrawCounterTxtV.setText(String.valueOf(count));
		}
	}

	/**
	 * Matches ignoring case and returns the first hit; it returns -1 when nothing matches or the
	 * items are not loaded.
	 */
	private int getCardIndexByAwardId(String awardId)
	{
		int index = -1;
		if(awardItems != null)
		{
			for(int i = 0; i < awardItems.length; ++i)
			{
				if(awardItems[i].awardId.compareToIgnoreCase(awardId) == 0)
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Gives every card except the tapped one an item index for its face after flipping. Example:
	 * with 8 items and a won index of 3, the pool holds the seven other indexes, and each of the
	 * seven other cards gets a distinct one.
	 */
	private void randomAssignedCard(int allocatedCardIndex, int backgroundDrawableIndex){
		Set<Integer> allocatedCardSet = new HashSet<Integer>();
		// Building the pool without the won item means it can appear only on the tapped card, as
		// long as the pool lasts. With a single item the pool starts empty, so every card keeps
		// index 0.
		for(int i = 0; i < awardItems.length; ++i)
		{
			if(i != backgroundDrawableIndex)
			{
				allocatedCardSet.add(i);
			}
		}

		TL.d(TAG, "[randomAssignedCard] allocatedCardIndex:" + allocatedCardIndex + ", backgroundDrawableIndex:" + backgroundDrawableIndex);

		int index = backgroundDrawableIndex;
		for(int i = 0; i < mImageViewAnimationHolders.length; ++i)
		{
			if(i != allocatedCardIndex)
			{
				// Rejection sampling: draw indexes until one still in the pool comes up. It starts
				// at the won index, which is never in the pool, so each card draws fresh. Once the pool is
				// empty the loop is skipped and the card reuses the last index.
				while(!allocatedCardSet.isEmpty() && allocatedCardSet.contains(index) == false)
				{
					index = rand.nextInt(awardItems.length);
				}
				// Removing the chosen index keeps it from repeating. Once the pool is used up,
				// remove does nothing and the last index repeats on the remaining cards.
				allocatedCardSet.remove(index);
				TL.d(TAG, "[randomAssignedCard] i:" + i + ", index:" + index);
				mImageViewAnimationHolders[i].animationListener.setIndex(index);
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: resources, then login, then
	 * bound phone, then score. Only a full pass shuffles the cards.
	 */
	private boolean checkThenContinueAward()
	{
		boolean result = true;
		if(!isResourceLoaded())
		{
			result = false;
			showText(R.string.hint_award_resource_not_loaded);
		}
		else if(!UserHelper.getInstance().isLogined())
		{
			result = false;
			showText(R.string.hint_award_no_login);
		}
		else if(UserHelper.getInstance().getUserinfo() == null || UserHelper.getInstance().getUserinfo().getPhone().equals(""))
		{
			result = false;
			showText(R.string.hint_award_no_bind_phone);
		}
		else if(mAwardEventEntity != null && mAwardEventEntity.getSpendScore() > mCurrentScore)
		{
			result = false;
			showText(R.string.hint_award_no_enough_score);
		}

		if(result)
		{
			// Shuffling leads to isReady turning true, which is what lets a card tap go through.
			closeAllCard();
		}
		return result;
	}

	/**
	 * index is the tapped card's position from 0 to 7. isReady was cleared by the caller, so no
	 * second draw can start until closeAllCard runs again.
	 */
	private void openTheCard(final int index)
	{
		// The non-cancelable waiting dialog blocks further input until the draw reply dismisses
		// it.
		mWaitingAlertDialog.setCancelable(false);
		mWaitingAlertDialog.show();
		AwardManager.getInstance().requestLotteryDraw(packageName, eventId, UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), "", SavePreferencesData.getSavePreferencesData(this).getLastConnectedKey(),
				new AwardManager.RequestLotteryDrawListener() {
					@Override
					public void onRequestLotteryDraw(int state, LotteryDrawResultEntity lotteryDrawResult) {
						TL.d(TAG, "state:" + state + ", lotteryDrawResult:" + lotteryDrawResult);
						mWaitingAlertDialog.dismiss();
						if (state == 0 && lotteryDrawResult != null) {
							SavePreferencesData.getSavePreferencesData(AwardEventDetailActivity.this).setShouldShowCurrentScoreIndicator(true);
							refreshScore();
							// Maps the server's award id back to a position in awardItems so that
							// the tapped card can show the won item.
							int awardIndex = getCardIndexByAwardId(lotteryDrawResult.getAwardId());
							String awardImageUrl = "";
							TL.d(TAG, "[onRequestLotteryDraw] awardIndex:" + awardIndex);
							// If the id is unknown, the tapped card keeps its earlier index, the
							// others are not reshuffled, and the dialog gets an empty image URL.
							if (awardItems != null && awardIndex >= 0 && awardIndex < awardItems.length) {
								mImageViewAnimationHolders[index].animationListener.setIndex(awardIndex);
								awardImageUrl = awardItems[awardIndex].winUrl;
								randomAssignedCard(index, awardIndex);
							}

							// Starting the flip and then setting the flag still works, because
							// CardAnimationListener reads the flag only when the flip ends. The
							// tapped card then plays the selected scale after its front half.
							mImageViewAnimationHolders[index].view.startAnimation(mImageViewAnimationHolders[index].animationBack);
							mImageViewAnimationHolders[index].animationListener.setShowSeletedAnimation(true);

							// After 300 ms the button is re-enabled and every card still showing
							// its back is turned over to reveal the other items.
							mAwardSwitch.postDelayed(new Runnable() {
								@Override
								public void run() {
									openAllCard();
								}
							}, 300);
							// Only a winning result passes the server's type through; that type
							// decides whether the take-now button appears.
							if (lotteryDrawResult.isAward()) {
								showAwardDialog(true, awardImageUrl, lotteryDrawResult.getType());
							} else {
								showAwardDialog(false, awardImageUrl, 0);
							}

						}
						else
						{
							// On failure the cards are shuffled again, so isReady returns after
							// the usual delay and the user can tap another card.
							showText(AwardErrorManager.getErrorMessage(state, AwardEventDetailActivity.this));
							closeAllCard();
						}
					}
				});
	}

	/**
	 * Card taps start a draw only after a shuffle has set isReady. The draw button always goes
	 * through the precondition checks.
	 */
	private View.OnClickListener mCardClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.award_item_1:
			case R.id.award_item_2:
			case R.id.award_item_3:
			case R.id.award_item_4:
			case R.id.award_item_5:
			case R.id.award_item_6:
			case R.id.award_item_7:
			case R.id.award_item_8:
				if (isReady) {
					if (UserHelper.getInstance().isLogined()) {
						isReady = false;
						// Clearing isReady before the request means a quick second tap falls
						// through, and it keeps late prize images from repainting faces during the
						// draw.
						openTheCard(id - R.id.award_item_1);
					} else {
						showText("还未登陆!");
					}
				}
				break;
			case R.id.award_switch:
				checkThenContinueAward();
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener mBtnClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.award_event_rule_btn:
				if(mAwardEventEntity != null && StringUtil.isNotEmpty(mAwardEventEntity.getRule()))
				{
					startActivity(new Intent(AwardEventDetailActivity.this, AwardEventRuleActivity.class).putExtra("ruleUrl", mAwardEventEntity.getRule()));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Drives a card's two-part flip. When the back animation ends, the listener swaps the face,
	 * toggles isBack and starts the front animation. index selects which item's face to show, and
	 * the shuffle changes it.
	 */
	class CardAnimationListener implements Animation.AnimationListener {
		/**
		 * false means the prize face is showing, which is the state before the first shuffle; true
		 * means cardBg is showing.
		 */
		private boolean isBack = false;
		private boolean isShowSeletedAnimation = false;
		private ImageView view;
		private int index;
		private Animation animation;
		CardAnimationListener(ImageView view, int index, Animation animation)
		{
			this.view = view;
			this.index = index;
			this.animation = animation;
		}
		public void setData(ImageView view, int index)
		{
			this.view = view;
			this.index = index;
		}
		public boolean isBack() {
			return isBack;
		}
		public void setBack(boolean isBack) {
			this.isBack = isBack;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public Animation getAnimation() {
			return animation;
		}
		public void setAnimation(Animation animation) {
			this.animation = animation;
		}
		public boolean isShowSeletedAnimation() {
			return isShowSeletedAnimation;
		}
		public void setShowSeletedAnimation(boolean isShowSeletedAnimation) {
			this.isShowSeletedAnimation = isShowSeletedAnimation;
		}


		@Override
		public void onAnimationEnd(Animation ani) {
			if(isBack)
			{
				if(awardItems != null && index < awardItems.length && awardItems[index].cardPositiveDrawable != null)
				{
					view.setBackgroundDrawable(awardItems[index].cardPositiveDrawable);
				}
			}
			else
			{
				if(cardBg != null)
				{
					view.setBackgroundDrawable(cardBg);
				}
			}
			isBack = !isBack;
			// Replaces the front animation's listener so that the tapped card ends on the selected
			// scale. closeAllCard resets the flag and the listener before the next round.
			if(isShowSeletedAnimation)
			{
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation ani) {
					}
					@Override
					public void onAnimationRepeat(Animation ani) {
					}
					@Override
					public void onAnimationEnd(Animation ani) {
						view.startAnimation(mCardSelectedAnimation);
					}
				});
			}
			view.startAnimation(animation);
		}
		@Override
		public void onAnimationRepeat(Animation ani) {

		}
		@Override
		public void onAnimationStart(Animation ani) {

		}
	};

	/**
	 * Disables the draw button and sends each card through a chain of animations. A face-up card
	 * flips to its back; the front half of that flip starts the slide to the centre, and the
	 * slide's end starts the slide back out. A card already on its back starts straight at the
	 * slide.
	 */
	private void closeAllCard() {
		mAwardSwitch.setEnabled(false);
		mAwardSwitch.setBackgroundResource(R.drawable.btn_lucky_draw_disable);
		for (int i = 0; i < mImageViewAnimationHolders.length; ++i) {
			mImageViewAnimationHolders[i].animationListener.setShowSeletedAnimation(false);
			// Clearing and then reattaching the front listener discards any selected-scale
			// listener left from the previous round.
			mImageViewAnimationHolders[i].animationFront.setAnimationListener(null);
			final int mark = i;
			if(mImageViewAnimationHolders[i].animationCloseCard == null)
			{
				// The offset moves the card's centre onto the container's centre. Example:
				// container width 600 and a card at x 50 with width 100 give dx = 300 - (50 + 50)
				// = 200. The offset is computed from the layout at the first call and reused
				// afterwards.
				mImageViewAnimationHolders[i].animationCloseCard = new TranslateAnimation(0, (mCardContainer.getWidth() >> 1) - (mImageViewAnimationHolders[i].view.getX() + (mImageViewAnimationHolders[i].view.getWidth() >> 1)), 0, (mCardContainer.getHeight() >> 1) - (mImageViewAnimationHolders[i].view.getY() + (mImageViewAnimationHolders[i].view.getHeight() >> 1)));
				mImageViewAnimationHolders[i].animationCloseCard.setDuration(DURATION_TURN_CARD);
				mImageViewAnimationHolders[i].animationCloseCard.setInterpolator(new AccelerateDecelerateInterpolator());
				mImageViewAnimationHolders[i].animationCloseCard.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation ani) {

					}

					@Override
					public void onAnimationRepeat(Animation ani) {

					}

					@Override
					public void onAnimationEnd(Animation ani) {
						// The reverse translation returns the card to its own place, so the cards
						// appear to gather and then spread.
						mImageViewAnimationHolders[mark].view.startAnimation(mImageViewAnimationHolders[mark].animationOpenCard);
					}
				});
			}

			if(mImageViewAnimationHolders[i].animationOpenCard == null)
			{
				mImageViewAnimationHolders[i].animationOpenCard = new TranslateAnimation((mCardContainer.getWidth() >> 1) - (mImageViewAnimationHolders[i].view.getX() + (mImageViewAnimationHolders[i].view.getWidth() >> 1)), 0, (mCardContainer.getHeight() >> 1) - (mImageViewAnimationHolders[i].view.getY() + (mImageViewAnimationHolders[i].view.getHeight() >> 1)), 0);
				mImageViewAnimationHolders[i].animationOpenCard.setDuration(DURATION_TURN_CARD);
				mImageViewAnimationHolders[i].animationOpenCard.setInterpolator(new AccelerateDecelerateInterpolator());
			}

			if(mImageViewAnimationHolders[i].animationFrontListener  == null)
			{
				mImageViewAnimationHolders[i].animationFrontListener  = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation ani) {

					}

					@Override
					public void onAnimationRepeat(Animation ani) {

					}

					@Override
					public void onAnimationEnd(Animation ani) {
						mImageViewAnimationHolders[mark].view.startAnimation(mImageViewAnimationHolders[mark].animationCloseCard);
					}
				};
			}
			mImageViewAnimationHolders[i].animationFront.setAnimationListener(mImageViewAnimationHolders[i].animationFrontListener);
			// A card still showing its face must flip first, so that it gathers showing its back.
			if(!mImageViewAnimationHolders[i].animationListener.isBack())
			{
				mImageViewAnimationHolders[i].view.startAnimation(mImageViewAnimationHolders[i].animationBack);
			}
			else
			{
				mImageViewAnimationHolders[i].view.startAnimation(mImageViewAnimationHolders[i].animationCloseCard);
			}
		}
		// 800 ms equals the slide-in plus slide-out time (2 × 400). Card taps are ignored until
		// this runs.
		mAwardSwitch.postDelayed(new Runnable() {
			@Override
			public void run() {
				isReady = true;
			}
		}, 800);
	}

	/**
	 * Re-enables the draw button and flips only the cards that show their back. Each of these
	 * cards gets the face chosen for it by the shuffle.
	 */
	private void openAllCard() {
		mAwardSwitch.setBackgroundResource(R.drawable.btn_lucky_draw_selector);
		mAwardSwitch.setEnabled(true);
		for (int i = 0; i < mImageViewAnimationHolders.length; ++i) {
			if(mImageViewAnimationHolders[i].animationListener.isBack())
			{
				// Removing the front listener stops this flip from starting the gather slide that
				// closeAllCard attached.
				mImageViewAnimationHolders[i].animationFront.setAnimationListener(null);
				mImageViewAnimationHolders[i].view.startAnimation(mImageViewAnimationHolders[i].animationBack);
			}
		}
	}

	/**
	 * Holds one card's view with its animations; the slide animations and the front listener are
	 * created lazily on the first closeAllCard and then reused.
	 */
	public static class ImageViewAnimationHolder
	{
		public ImageView view;
		public Animation animationBack;
		public Animation animationFront;
		public Animation animationCloseCard;
		public Animation animationOpenCard;
		public CardAnimationListener animationListener;
		public Animation.AnimationListener animationFrontListener;
	}
}
