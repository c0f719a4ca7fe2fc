/*
 * Shows the user's purchase records as one scrolling list grouped by month. onCreate builds the
 * views and asks for the first 20 records, using credentials stored under the preference keys
 * "arg0" and "arg1". The first non-empty response fills orderList and calls initData, which
 * attaches the adapter and the pull-to-load handler. initList flattens orderList into detailList
 * as one header row per month followed by that month's order rows. Each pull asks for COUNT_STEPS
 * more records starting at index, appends them to orderList and rebuilds the flat list, and the
 * adapter picks one of two row layouts by row type.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.MonthOrderEntity;
import com.renmevex.client.user.OnQueryOrderInfoListener;
import com.renmevex.client.user.OrderInfoEntity;
import com.renmevex.client.user.ResponseQueryOrderInfoEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.view.WaitingAlertDialog;

import greendroid.app.GDActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderRecordeActivity extends GDActivity {
	private PullToRefreshListView mListView;
	private OrderListAdapter mOrderListAdapter;
	private WaitingAlertDialog mWaitingAlertDialog;
	/**
	 * Monthly groups received so far. Null until the first non-empty response, then grown by each
	 * pull.
	 */
	private List<MonthOrderEntity> orderList;
	/**
	 * Flattened rows rebuilt from orderList by initList. The adapter keeps a reference to this
	 * same list instance.
	 */
	private List<OrderEntity> detailList;
	private SavePreferencesData savePreferencesData;
	private String userKey;
	private String userSecert;
	
	/**
	 * Offset for the next pull request. It starts at 20 because requestOrderList already fetched
	 * offset 0 with 20 items, so the first pull asks from 20 and the second from 30.
	 */
	private int index = 20 ;
	private final int COUNT_STEPS = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_order_recorde);
		setTitle(R.string.buy_recorde);
		initView();
		requestOrderList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()){
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}
	
	/**
	 * Runs only from the first non-empty response, after orderList has been set. It builds the
	 * rows and reads the credentials again into fields so the refresh callback can reuse them.
	 */
	private void initData() {
		detailList = new ArrayList<OrderEntity>();
		if(orderList != null || orderList.size() > 0) {
			initList();
			savePreferencesData = SavePreferencesData.getSavePreferencesData(this);
			userKey = savePreferencesData.getStringData("arg0");
			userSecert = savePreferencesData.getStringData("arg1");
			
			mOrderListAdapter = new OrderListAdapter(detailList);
			mListView.setAdapter(mOrderListAdapter);
			// Only pulling past the bottom of the list loads more records.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					LoginManager.getInstance(getApplicationContext()).asynRequestOrderList(CalberioApplication.URL_RESOURCE, userKey, userSecert, index,COUNT_STEPS, CalberioApplication.LOGIN_CER_PATH, new OnQueryOrderInfoListener() {
						@Override
						public void onFinishQueryOrderInfo(ResponseQueryOrderInfoEntity response) {
							if(response.getMonthlyOrderList() != null && response.getMonthlyOrderList().size() > 0) {
								// New months are appended to orderList. initList then clears
								// detailList and rebuilds every row, and setOrderList notifies the
								// ListView to redraw.
								orderList.addAll(response.getMonthlyOrderList());
								initList();
								mOrderListAdapter.setOrderList(detailList);						
							}
							// Reached whether or not rows arrived, so the pull indicator is reset
							// once the callback fires.
							mListView.onRefreshComplete();
						}
					});
					// Advanced as soon as the request is sent, before its callback runs. For
					// example, 20 becomes 30, so the next pull moves on even if this one returned
					// nothing.
					index += COUNT_STEPS;
				}
			});
		}
	}
	
	/**
	 * One row of the flattened list. Month rows use orderMonth and totalPrice, detail rows use
	 * orderInfo, and type says which.
	 */
	class OrderEntity {
		private String orderMonth;
		private int totalPrice;
		private OrderInfoEntity orderInfo;
		private int type;

		public String getOrderMonth() {
			return orderMonth;
		}

		public void setOrderMonth(String orderMonth) {
			this.orderMonth = orderMonth;
		}

		public int getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(int totalPrice) {
			this.totalPrice = totalPrice;
		}

		public OrderInfoEntity getOrderInfo() {
			return orderInfo;
		}

		public void setOrderInfo(OrderInfoEntity orderInfo) {
			this.orderInfo = orderInfo;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "OrderEntity [orderMonth=" + orderMonth + ", totalPrice="
					+ totalPrice + ", orderInfo=" + orderInfo + ", type="
					+ type + "]";
		}

	}
	
	/**
	 * Example: two months holding 3 and 1 orders give 6 rows in this order: header, 3 details,
	 * header, 1 detail. orderList and each month's getOrderList() must be non-null, or the loops
	 * throw.
	 */
	private void initList() {
		detailList.clear();
		for (MonthOrderEntity mo : orderList) {
			OrderEntity oe = new OrderEntity();
			oe.setOrderMonth(mo.getOrderMonth());
			oe.setTotalPrice(mo.getTotalPrice());
			oe.setType(OrderListAdapter.TYPE_MONTH);
			detailList.add(oe);
			for (OrderInfoEntity oi : mo.getOrderList()) {
				OrderEntity oe1 = new OrderEntity();
				oe1.setOrderInfo(oi);
				oe1.setType(OrderListAdapter.TYPE_DETAIL);
				detailList.add(oe1);
			}
		}

	}	

	/**
	 * Implements ListAdapter directly with its own DataSetObservable. setOrderList is the only
	 * place that notifies observers.
	 */
	class OrderListAdapter implements ListAdapter {

		private final static int TYPE_MONTH = 0;
		private final static int TYPE_DETAIL = 1;
		/**
		 * Scratch value set on each getView call.
		 */
		private int currentType = TYPE_MONTH;
		private List<OrderEntity> list;
		private DataSetObservable mDataSetObservable = new DataSetObservable();

		public OrderListAdapter(List<OrderEntity> orderList) {
			this.list = orderList;
		}

		public void setOrderList(List<OrderEntity> orderList) {
			this.list = orderList;
			mDataSetObservable.notifyChanged();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, and hasStableIds is false because every refresh rebuilds all
			// rows.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. v stays null only
			// if list is null.
			View v = null;
			currentType = getItemViewType(position);
			if (list != null) {
				if (currentType == TYPE_MONTH) {
					v = LayoutInflater.from(OrderRecordeActivity.this).inflate(
							R.layout.order_total_month_item, parent, false);
					((TextView) v.findViewById(R.id.tv_month_day))
							.setText(list.get(position).getOrderMonth());
					((TextView) v.findViewById(R.id.tv_total_price))
							.setText(getResources().getString(R.string.comsume)
									+ priceFormat(list.get(position).getTotalPrice()));

				} else if (currentType == TYPE_DETAIL) {
					// Detail row: game name, time, a labeled serial number, and the price prefixed
					// with a currency sign character.
					v = LayoutInflater.from(OrderRecordeActivity.this).inflate(
							R.layout.order_detail_item, parent, false);
					OrderInfoEntity orderInfo = list.get(position)
							.getOrderInfo();
					((TextView) v.findViewById(R.id.tv_gameName))
							.setText(orderInfo.getGameName());
					((TextView) v.findViewById(R.id.tv_order_time))
							.setText(orderInfo.getCreateTime());
					((TextView) v.findViewById(R.id.tv_pay_serialNumber))
							.setText(getResources().getString(R.string.serialNumber)
									+ orderInfo.getSerialNumber());
					((TextView) v.findViewById(R.id.tv_order_price))
							.setText("\uffe5"+priceFormat(orderInfo
									.getTotalPrice()));
				}
			}
			return v;
		}

		@Override
		public int getItemViewType(int position) {
			// Any type other than TYPE_DETAIL is drawn with the month layout.
			return list.get(position).getType() == TYPE_MONTH ? TYPE_MONTH
					: TYPE_DETAIL == list.get(position).getType() ? TYPE_DETAIL
							: TYPE_MONTH;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the values 0 and 1 that getItemViewType returns, since ListView expects
			// types in the range 0 to count-1.
			return 2;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Together with areAllItemsEnabled, this makes every row non-clickable and non-selectable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.order_list);
		mWaitingAlertDialog = new WaitingAlertDialog(this);
		// The dialog can't be dismissed by the user. It closes only through requestOrderList's
		// paths.
		mWaitingAlertDialog.setCancelable(false);
	}
	
	// Divides the amount by 100 and shows it with exactly two decimals
	private String priceFormat(int price) {
		// Example: 1234 becomes 1234.0f, and 1234.0f / 100 formats as "12.34"; 500 gives "5.00".
		String text = price + "";
		float f = Float.parseFloat(text);
		// Uses the default-locale format, so separators follow the device locale; 123456 shows as
		// "1,234.56" in an English locale.
		NumberFormat nf = java.text.NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		return nf.format( f/100 );

	}

	/**
	 * Shows the waiting dialog, then requests the first page (offset 0, 20 items). If either
	 * stored credential is empty, no request is sent and the dialog is closed at once.
	 */
	private void requestOrderList() {
		mWaitingAlertDialog.show();
		savePreferencesData = SavePreferencesData
				.getSavePreferencesData(this);
		String userKey = savePreferencesData
				.getStringData("arg0");
		String userSecert = savePreferencesData
				.getStringData("arg1");
		if(!TextUtils.isEmpty(userKey) && !TextUtils.isEmpty(userSecert)) {
			Log.d("ddp", "userKey = " + userKey);
			LoginManager.getInstance(getApplicationContext())
					.asynRequestOrderList(CalberioApplication.URL_RESOURCE,  
							userKey, userSecert, 0, 20  , CalberioApplication.LOGIN_CER_PATH,
							new OnQueryOrderInfoListener() {

						@Override
						public void onFinishQueryOrderInfo(
								ResponseQueryOrderInfoEntity response) {
							// Status 0 counts as failure and shows the error code and message.
							// Otherwise a non-empty list starts initData, and an empty one shows
							// the no-records toast.
							if(response.getStatus() == 0) {	
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.request_order_error) + response.getErrCode() +"," + response.getErrMess(),
										Toast.LENGTH_SHORT).show();
							}else{
								if(response.getMonthlyOrderList() != null && response.getMonthlyOrderList().size() > 0) {
									orderList = response.getMonthlyOrderList();
									initData();
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.no_recorde_fount,
											Toast.LENGTH_SHORT).show();
								}
								
							}
							// Runs on every callback path, so the non-cancelable dialog always
							// closes once a response arrives.
							mWaitingAlertDialog.dismiss();
						}
					});
		} else {
			mWaitingAlertDialog.dismiss();
		}
	}
}
