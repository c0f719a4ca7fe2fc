/*
 * Runs a checkout screen for one order. It decrypts the order carried in the launching intent,
 * using a key built from the intent's timestamp, then shows either a plain or a discounted price
 * summary and preselects a payment channel by currency. OK passes the channel id, the order and
 * the engine callback to PayChannelMan. PayPal results come back in onActivityResult, where the
 * order is looked up on the server and its status becomes a callback code. Leaving through the
 * exit dialog reports code 2. Order ids, the chosen channel, the current instance and two loading
 * dialogs are shared through static fields: onCreate resets the ids and onDestroy clears the
 * instance and dialogs.
 */
package com.calberio.cashier.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.cashier.R;
import com.calberio.cashier.PayCashierEngine;
import com.calberio.cashier.callback.HttpRequestListener;
import com.calberio.cashier.callback.CalbeRioCallBackInside;
import com.calberio.cashier.channel.PayChannelMan;
import com.calberio.cashier.entity.CalberioPayEntity;
import com.calberio.cashier.http.HttpCenter;
import com.calberio.cashier.util.JsonUtil;
import com.calberio.cashier.util.LogUtil;
import com.calberio.cashier.util.Secret;
import com.calberio.cashier.util.StringUtil;
import com.calberio.cashier.view.ConfirmCallDialog;
import com.calberio.cashier.view.ExitPayDialog;
import com.calberio.cashier.view.LoadingDialog;
import com.lajoindata.sdk.LDataCenter;
import com.lajoindata.sdk.entity.PayEventEntity;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PayCenterActivity
 * @Description: 支付中心
 *
 */
public class PayCenterActivity extends Activity implements OnClickListener {
	
	/**
	 * Set in onCreate. onDestroy clears it only while it still points at the instance being
	 * destroyed, so an older instance's teardown never wipes a newer one. DestroyAct finishes
	 * whatever instance it holds.
	 */
	private static Activity mActivity;
	
	private PayChannelMan payChannelMan;
	/**
	 * One analytics event shared by every instance. onCreate overwrites its order fields only when
	 * the order parses, and then sets payResult to 3.
	 */
	public static PayEventEntity payEventEntity = new PayEventEntity("normalPay");
	
	private CalberioPayEntity mCalberioPayEntity;
	/**
	 * Filled from the decrypted order. cpOrderId goes with the PayPal query and cancel requests,
	 * searchId with the cancel request in onBackPress.
	 */
	public static  String cpOrderId = null;
	/**
	 * Set to a default in initViews and then by the radio listener. onClick refuses to pay while
	 * it is null, and onDestroy stops the PayPal service when it is "2003".
	 */
	public static  String payChannelId = null;
	public static  String searchId = null;
	/**
	 * Total to charge as a string in hundredths; the display divides it by 100.
	 */
	public static  String needPayPrice = null;
	
	/**
	 * Both dialogs are created in onCreate and nulled in onDestroy. The searching dialog covers
	 * the PayPal order query.
	 */
	public static Dialog payingLoadingDialog;
	public static Dialog searchingLoadingDialog;

	private CalbeRioCallBackInside calbeRioCallBack;
	/** 折扣布局 */
	private LinearLayout lltDiscount; 
	/** 无折扣布局 */
	private RelativeLayout rltNoDiscount; 
	
	/** 商品名字 */
	private TextView tvGoodsName; 
	/** 联系电话 */
	private TextView tvTel; 
	/** 应付金额 */
	private TextView payPrice; 
	/** 无打折原价 */ 
	private TextView noDiscountGoodsPrice; 
	/** 有打折 -原价*/
	private TextView discountGoodsPrice; 
	/** 有打折 -折扣*/
	private TextView goodsDiscount; 
	/** 有打折 -打折应付*/
	private TextView discountPrice; 
	/** 返回按钮*/
	private ImageButton ibPayBack; 
	/** 单选组*/
	private RadioGroup  rgPayMethod;
	/** 微信*/
	private RadioButton rbWechat;
	/** 支付宝*/
	private RadioButton rbAliPay;
	/** PayPal*/
	private RadioButton rbPayPal;
	/** 确定 */
	private Button okButton; 
	
	/**
	 * Built in onCreate but attached only at the end of initViews, so the default check set there
	 * never runs through it.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener;



	/**
	 * Forces portrait on every resume and re-enables OK, so that coming back from a payment app
	 * allows another attempt.
	 */
	protected void onResume() {
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		
		bOKButtonClickable = true;
	}

	/**
	 * Blocks repeated taps on OK. It is cleared when a payment starts and set again on create, on
	 * resume and on a channel change.
	 */
	private boolean bOKButtonClickable= true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bOKButtonClickable = true;
		
        // Must run before setContentView, because Android refuses window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_pay_center);
		
		mActivity = this;
		payingLoadingDialog = LoadingDialog.createLoadingDialog(this, R.string.calberio_cashier_paying);
		searchingLoadingDialog = LoadingDialog.createLoadingDialog(this, R.string.calberio_cashier_searching);
		payChannelMan = PayChannelMan.getInstance(mActivity);
		calbeRioCallBack = PayCashierEngine.mCalbeRioCallBack;
		//初始化一批状态
		cpOrderId = null;
		searchId = null;
		mCalberioPayEntity = buildCalberioPayEntity();
		if (mCalberioPayEntity != null) {
			payEventEntity.goodsId = mCalberioPayEntity.strCalberioGoodsId;
			payEventEntity.currency = mCalberioPayEntity.strCurrency;
			payEventEntity.count = String.valueOf(mCalberioPayEntity.iCount);
			// A discounted total of "0" means no discount. For example, TotalPrice "600" with
			// DiscountTotalPrice "480" records a price of "480"; with "0" it records "600".
			if (mCalberioPayEntity.strDiscountTotalPrice.equals("0")) {
				payEventEntity.price = mCalberioPayEntity.strTotalPrice;
			} else {
				payEventEntity.price = mCalberioPayEntity.strDiscountTotalPrice;
			}
			payEventEntity.time = LDataCenter.getCurrentTime();
			payEventEntity.orderId = mCalberioPayEntity.strCPOrderId;
			payEventEntity.payResult = 3;
		}
		//以下代码放在rgPayMethod.setOnCheckedChangeListener(checkedChangeListener);之前执行;
		checkedChangeListener = new RadioGroup.OnCheckedChangeListener(){
			// Each radio button maps to a fixed channel id, and that id is what PayChannelMan
			// receives.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_wechat) {
					payChannelId = "2001";
				} else if (checkedId == R.id.radio_alipay) {
					payChannelId = "2002";
				} else if (checkedId == R.id.radio_paypal) {
					payChannelId = "2003";
				}
				// 支付方式未能调起(如微信未安装)时，换一种方式后可再次支付
				bOKButtonClickable = true;
			}
		};
		
		initViews();
		
		
	}
	
	/**
	 * Returns null when anything fails: a missing or malformed intent extra, decryption, or
	 * parsing. A null order shows a zero price and leaves OK unclickable. Missing Currency becomes
	 * "RMB", missing discount fields become "0" and a missing Count becomes 1, so later equals
	 * calls on these fields have non-null strings to work on.
	 */
	private CalberioPayEntity buildCalberioPayEntity() {
		JSONObject jsonObject;
		CalberioPayEntity calberioPayEntity = null;
		try {
			//获得获得的intent数据
			String transData = getIntent().getStringExtra("transData");
			// The extra must be JSON with a millisecond "time" and an encrypted "data" string.
			// optLong yields 0 when "time" is absent.
			JSONObject jsonTransData = new JSONObject(transData);
			long time = jsonTransData.optLong("time");
			String payData = jsonTransData.optString("data");
			//根据时间戳生成密钥并解密
			String key = Secret.createPayKey(new Date(time));
			String data = Secret.DESDecrypt(payData, key);
			LogUtil.d("data = " + data);
			jsonObject = new JSONObject(data);
			//<key,value的形式构造数据>
			calberioPayEntity = new CalberioPayEntity();
			
			if (jsonObject.has("AppId")) {
				calberioPayEntity.strAppId = jsonObject.optString("AppId");
			}
			if (jsonObject.has("GoodName")) {
				calberioPayEntity.strGoodsName = jsonObject.optString("GoodName");
			}
			if (jsonObject.has("CPOrderId")) {
				cpOrderId = jsonObject.optString("CPOrderId");
				calberioPayEntity.strCPOrderId = jsonObject.optString("CPOrderId");
			}
			if (jsonObject.has("TotalPrice")) {
				calberioPayEntity.strTotalPrice = jsonObject.optString("TotalPrice");
			}
			if (jsonObject.has("OpenId")) {
				calberioPayEntity.strOpenId = jsonObject.optString("OpenId");
			}
			if (jsonObject.has("PerPrice")) {
				calberioPayEntity.strPerPrice = jsonObject.optString("PerPrice");
			}
			if (jsonObject.has("SearchId")) {
				searchId = jsonObject.optString("SearchId");
				calberioPayEntity.strSearchId = jsonObject.optString("SearchId");
			}
			if (jsonObject.has("Currency")) {
				calberioPayEntity.strCurrency = jsonObject.optString("Currency");
			}  else {
				//设置默认值
				calberioPayEntity.strCurrency = "RMB";
			}
			
			if (jsonObject.has("DiscountPrice")) {
				calberioPayEntity.strDiscountPrice = jsonObject.optString("DiscountPrice");
			}  else {
				//设置默认值
				calberioPayEntity.strDiscountPrice = "0";
			}
			if (jsonObject.has("DiscountTotalPrice")) {
				calberioPayEntity.strDiscountTotalPrice = jsonObject.optString("DiscountTotalPrice");
				
			}  else {
				//设置默认值
				calberioPayEntity.strDiscountTotalPrice = "0";
			}
			
			if (jsonObject.has("Count")) {
				// A non-numeric Count throws NumberFormatException. The catch below handles it,
				// and the whole order is discarded.
				calberioPayEntity.iCount = Integer.valueOf(jsonObject.optString("Count"));
				
			} else {
				//设置默认值
				calberioPayEntity.iCount = 1;
			}
			if (jsonObject.has("CalberioGoodsId")) {
				calberioPayEntity.strCalberioGoodsId =jsonObject.optString("CalberioGoodsId");
			}
			
			
			Log.e("bubble", "calberioPayEntity = " + calberioPayEntity.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return calberioPayEntity;
	}

	private void initViews() {
		
		lltDiscount = (LinearLayout) findViewById(R.id.llt_discount);
		rltNoDiscount = (RelativeLayout) findViewById(R.id.rlt_no_discount);
		
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		payPrice = (TextView) findViewById(R.id.tv_need_pay);
		
		noDiscountGoodsPrice = (TextView) findViewById(R.id.tv_goods_per_price);
		discountGoodsPrice = (TextView) findViewById(R.id.tv_discount_goods_price);
		goodsDiscount = (TextView) findViewById(R.id.tv_goods_discount);
		discountPrice = (TextView) findViewById(R.id.tv_goods_total_price);
		
		
		ibPayBack = (ImageButton) findViewById(R.id.ib_pay_back);
		rgPayMethod = (RadioGroup) findViewById(R.id.rg_pay);
		
		rbWechat = (RadioButton) findViewById(R.id.radio_wechat);
		rbAliPay = (RadioButton) findViewById(R.id.radio_alipay);
		rbPayPal = (RadioButton) findViewById((R.id.radio_paypal));
		
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		
		ibPayBack.setOnClickListener(this);
		tvTel.setOnClickListener(this);
		
		// setOnClickListener above makes the button clickable, so setClickable(false) has to come
		// after it to take effect.
		if (mCalberioPayEntity == null) {
			noDiscountGoodsPrice.setText("0.00");
			tvGoodsName.setText("");
			// 按钮不可以用
			okButton.setClickable(false); 
			
		} else {
			
			tvGoodsName.setText(mCalberioPayEntity.strGoodsName);
			
			// Prices are strings in hundredths. For example, "1990" becomes 19.9 and shows as "¥
			// 19.9". Any currency other than "USD" gets the yen sign.
			if (mCalberioPayEntity.strDiscountTotalPrice.equals("0")) {
				LogUtil.i("mCalberioPayEntity.strDiscountTotalPrice equals 0");
				needPayPrice = mCalberioPayEntity.strTotalPrice;
				//显示无打折
				rltNoDiscount.setVisibility(View.VISIBLE);
				lltDiscount.setVisibility(View.INVISIBLE);
				if (!mCalberioPayEntity.strCurrency.equals("USD")) {
					noDiscountGoodsPrice.setText("\u00a5  " + String.valueOf((Double.valueOf(mCalberioPayEntity.strTotalPrice) / 100) * 1.0));
				} else {
					noDiscountGoodsPrice.setText("$  " + String.valueOf((Double.valueOf(mCalberioPayEntity.strTotalPrice) / 100) * 1.0));
				}
			} else {
				LogUtil.i("mCalberioPayEntity.strDiscountTotalPrice not equals 0");
				needPayPrice = mCalberioPayEntity.strDiscountTotalPrice;
				//显示有打折
				rltNoDiscount.setVisibility(View.INVISIBLE);
				lltDiscount.setVisibility(View.VISIBLE);
				if (!mCalberioPayEntity.strCurrency.equals("USD")) {
					//原总价 
					discountGoodsPrice.setText("\u00a5  " + String.valueOf((Double.valueOf(mCalberioPayEntity.strTotalPrice) / 100) * 1.0));
					//打折后总价
					discountPrice.setText("\u00a5  " + String.valueOf((Double.valueOf(mCalberioPayEntity.strDiscountTotalPrice) / 100) * 1.0));
				} else {
					//原总价 
					discountGoodsPrice.setText("$  " + String.valueOf((Double.valueOf(mCalberioPayEntity.strTotalPrice) / 100) * 1.0));
					//打折后总价
					discountPrice.setText("$  " + String.valueOf((Double.valueOf(mCalberioPayEntity.strDiscountTotalPrice) / 100) * 1.0));
				}
				// The label depends on the locale. A discount of 0.8 shows as 8.0折 in Chinese,
				// since round(80) / 10.0 = 8.0, and otherwise as "20% off", since 100 - 80 = 20.
				double discount = calculateDiscount();
				if (StringUtil.isZh(mActivity)) {
					goodsDiscount.setText(String.valueOf(Math.round(discount * 100) / 10.0) + "折");
				} else {
					goodsDiscount.setText(String.valueOf(100 - Math.round(discount * 100)) + "% off");
				}
				
			}
			
			// 需要支付的总点数
			if (!mCalberioPayEntity.strCurrency.equals("USD")) {
				payPrice.setText("\u00a5  " + String.valueOf((Double.valueOf(needPayPrice) / 100) * 1.0));
			} else {
				payPrice.setText("$  " + String.valueOf((Double.valueOf(needPayPrice) / 100) * 1.0));
			}
		}
		
		//默认选择支付方式.
		if (mCalberioPayEntity == null || StringUtil.isEmpty(mCalberioPayEntity.strCurrency) || !mCalberioPayEntity.strCurrency.equals("USD")) {
			//默认选择微信
			rbWechat.setChecked(true);
			//默认的方式设置为2001
			payChannelId = "2001";
			rbAliPay.setVisibility(View.VISIBLE);;
			rbWechat.setVisibility(View.VISIBLE);
			rbPayPal.setVisibility(View.GONE);
		} else {
			rbPayPal.setChecked(true);
			payChannelId = "2003";
			rbPayPal.setVisibility(View.VISIBLE);
			rbAliPay.setVisibility(View.GONE);;
			rbWechat.setVisibility(View.GONE);
		}
		
		rgPayMethod.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * 计算折扣
	 * @return discountValue
	 */
	private double calculateDiscount() {
		
		//  打折后总价/原总价 = discount
		double discount = Double.valueOf(mCalberioPayEntity.strDiscountTotalPrice) / Double.valueOf(mCalberioPayEntity.strTotalPrice);
		//先转为 整数
		int discountInt = Double.valueOf(discount * 100).intValue();
		
		// Cuts the ratio down to whole percent, with a floor of 0.01. For example, 480/600 gives
		// 80 and so 0.8, while 1/600 gives 0 and is raised to 0.01.
		double discountValue = discountInt * 0.01;
		if (discountValue < 0.01) {
			discountValue = 0.01;
		}
		LogUtil.d("discountValue = " + discountValue);
		return discountValue;
	}

	/**
	 * Request code 1 carries the PayPal result. RESULT_OK with a confirmation leads to a server
	 * lookup of the order. RESULT_CANCELED does nothing. Result 2 tells the server the order was
	 * cancelled.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					try {
						//获得paypal返回的jsonresponce
						String JsonResponse = JsonUtil.GetJsonFeild(confirm.toJSONObject().toString(4), "response");
						//获得paypal的ID
						String paypal_id = JsonUtil.GetJsonFeild(JsonResponse, "id");
						LogUtil.d("[PayCenterActivity.onActivityResult] JsonResponse = " + JsonResponse);
						LogUtil.d("[PayCenterActivity.onActivityResult] paypal_id:" + paypal_id);
						
						//根据ID查询订单类型
						if (!StringUtil.isEmpty(paypal_id) && !StringUtil.isEmpty(cpOrderId)) {
							// The dialog is captured in a final local so the listener dismisses
							// the same dialog even if onDestroy has already nulled the static
							// field.
							final Dialog searchingDialog = searchingLoadingDialog;
							searchingDialog.show();
							HttpCenter.asynQueryPayPalOrderInfo("2003", cpOrderId, paypal_id, new HttpRequestListener() {
								
								@Override
								public void onRequestSucccess(Object object) {
									searchingDialog.dismiss();
									int payStatus = Integer.valueOf(object.toString());
									LogUtil.e(" paypal payStatus = " + payStatus);
									// Server status 1 maps to callback 0, 2 to 1 and 3 to 2; any
									// other value maps to 3.
									switch (payStatus) {
									case 1:
										calbeRioCallBack.onCalberioCallBack(0);
										break;
									case 2:
										calbeRioCallBack.onCalberioCallBack(1);
										break;
									case 3:
										calbeRioCallBack.onCalberioCallBack(2);
										break;
									default:
										calbeRioCallBack.onCalberioCallBack(3);
										break;
									}
								}
								
								@Override
								public void onRequestFailed(String errorMsg) {
									searchingDialog.dismiss();
									calbeRioCallBack.onCalberioCallBack(3);
								}
							});
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						//支付失败 
						calbeRioCallBack.onCalberioCallBack(3);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				
			} else if (resultCode == 2) {
				//此处取消用户支付
				HttpCenter.asynRepostOrderCancel("2003", cpOrderId, "3", new HttpRequestListener() {
					public void onRequestSucccess(Object object) {
						LogUtil.d("paypal 取消支付成功....");
						calbeRioCallBack.onCalberioCallBack(2);
					}
					
					public void onRequestFailed(String errorMsg) {
						LogUtil.d("paypal 取消支付失败....");
						calbeRioCallBack.onCalberioCallBack(2);
					}
				});
			}
		}
	}


	/**
	 * Consumes the back key and shows the exit dialog instead of letting the activity finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			onBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi") 
	public void onClick(View v) {
		
		if (v.getId() == R.id.tv_tel) {
			ConfirmCallDialog confirmCallDialog = new ConfirmCallDialog(mActivity, R.string.Tel,R.style.Dialog);
			confirmCallDialog.show();
			
		} else if (v.getId() == R.id.ib_pay_back) {
			onBackPress();
		} else if (v.getId() == R.id.btn_ok) {
			if (payChannelId == null) {
				Toast.makeText(mActivity, R.string.calberio_cashier_choose_pay_method, Toast.LENGTH_SHORT).show();
			} else {
				
				// Lets only the first tap start a payment until a resume or a channel change
				// re-enables the button.
				if (bOKButtonClickable) {
					bOKButtonClickable = false;
					// The channel manager starts the payment, and results reach calbeRioCallBack.
					payChannelMan.startPay(payChannelId,mCalberioPayEntity,calbeRioCallBack);
				}
			}
		}

	}
	
	/**
	 * Confirming exit with a searchId sends a cancel request and reports 2 whether it succeeds or
	 * fails. finish() runs straight away, without waiting for the response.
	 */
	private void onBackPress() {
		ExitPayDialog exitPayDialog = new ExitPayDialog(mActivity,R.string.calberio_cashier_check_exit_pay,R.style.Dialog,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StringUtil.isEmpty(searchId)) {
							HttpCenter.asynRepostOrderCancel("", searchId, "3", new HttpRequestListener() {
								
								@Override
								public void onRequestSucccess(Object object) {
									LogUtil.d("收银台 取消支付成功....");
									if (calbeRioCallBack != null) {
										calbeRioCallBack.onCalberioCallBack(2);
									}
								}
								
								@Override
								public void onRequestFailed(String errorMsg) {
									LogUtil.d("收银台  取消支付失败....");
									if (calbeRioCallBack != null) {
										calbeRioCallBack.onCalberioCallBack(2);
									}
								}
							});
						} else {
							// With no searchId, no request is sent and 2 is reported at once.
							calbeRioCallBack.onCalberioCallBack(2);
						}
						finish();
					}
				});
		exitPayDialog.show();
	}
	
	public void onDestroy() {
		// Stops the PayPal service only when the last chosen channel was "2003".
		if (payChannelId != null && payChannelId.equals("2003")) {
			stopService(new Intent(this, PayPalService.class));
		}
		// Compares before clearing, so destroying an older instance leaves a newer instance and
		// its dialogs in place.
		if (mActivity == this) {
			mActivity = null;
			payingLoadingDialog = null;
			searchingLoadingDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 销毁当前支付页面
	 */
	public static void DestroyAct() {
		// Does nothing when no instance is current.
		if (mActivity != null) {
			mActivity.finish();
		}
	}
}
