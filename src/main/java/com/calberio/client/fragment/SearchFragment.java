/*
 * Runs a game search screen: each edit of the search box either shows a grid of hot keywords
 * (empty text) or clears the result list and sends a search request. Network replies come back
 * through two static listener classes that hold the fragment by soft reference and pass data into
 * handleReceiveHotKeyList and handleReceiveSearchGameList. Results live in SearchListAdapter,
 * whose item states are kept current by the download, install and app-list callbacks. Those
 * callbacks are registered in onStart and removed in onStop, so they reach the fragment only while
 * it is started.
 */
package com.calberio.client.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameListEntity;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.HotKeyEntity;
import com.renmevex.client.game.OnRequestHotKeyListener;
import com.renmevex.client.game.OnRequestSearchGameListener;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.ClassificationGameActivity;
import com.calberio.client.activity.GameIntroductionActivity;
import com.calberio.client.activity.MainActivity;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.utils.Log;

import java.lang.ref.SoftReference;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener,
		OnOperateApplicationListener, OnDownloadListener,
		DownloadHelper.LoacalDownloadDadaListener, GameDataManager.AppListChangeListener {

	/**
	 * Shared by every row's operate button; it finds the row's entity from the view id that
	 * getView stamps on the button.
	 */
	private BtnClickedListener btnClickedListener = new BtnClickedListener();
	private EditText mSearchView;
	private LinearLayout ll;
	private PullToRefreshListView pullToRefreshListView;
	private TextView popInfo;
	private TextView searchNumber;
	private Button btnClear;
	private ImageButton btnGameSort;

	private RequestSearchGameListener mRequestSearchGameListener;
	private RequestHotKeyListener mRequestHotKeyListener;
	/**
	 * Static, so it is shared by all instances: only the first search reply ever received seeds
	 * previousDate.
	 */
	private static boolean isFirstSearch = true;
	/**
	 * Timestamp of the newest search reply accepted so far, across all instances; older replies
	 * are dropped by RequestSearchGameListener.
	 */
	private static long previousDate;
	private SearchListAdapter searchListAdapter;

	private ViewGroup mKeywordsLayout;
	private GridView mKeywordsGrid;
	/**
	 * Cached hot keywords; once filled, getHotKeyList rebuilds the grid from this array instead of
	 * requesting the server again.
	 */
	public String[] keywords;
	KeywordAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setting the layout
		final View root = inflater.inflate(R.layout.fragment_search, container,
				false);
		// initView declares the reflection exceptions; they are only printed here, and the root
		// view is returned whether or not setup finished.
		try {
			initView(root);
			getHotKeyList();
			initEvent();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SearchFragment", "searchFragment");
	}

	/**
	 * A window token is needed to hide the keyboard, so nothing is done when no view in the
	 * activity has focus.
	 */
	private void hideSoftInput() {
		View focusView = this.getActivity().getCurrentFocus();

		if (focusView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(
							getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}

	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(
						getActivity().INPUT_METHOD_SERVICE);
		// Because this is a toggle, it hides the keyboard if it is already shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints rows on return so operate buttons reflect state changes that happened while the
		// fragment was paused.
		if (searchListAdapter != null) {
			searchListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		// add the listener
		changeListener(true);
		super.onStart();
	}

	@Override
	public void onStop() {
		// remove the listener
		changeListener(false);
		super.onStop();
	}

	/**
	 * Registers or removes this fragment with all four event sources together; onStart and onStop
	 * must stay paired so no callback reaches a stopped fragment.
	 */
	private void changeListener(boolean isRegistered) {
		if (isRegistered) {
			RemoteControlManager.getInstance().addOperateApplicationListener(
					this);
			RemoteControlManager.getInstance().addDownloadListener(this);
			DownloadHelper.getInstance().addLoacalDownloadDadaListener(this);
			GameDataManager.getInstance().addAppListChangeListener(this);
		} else {
			RemoteControlManager.getInstance()
					.removeOperateApplicationListener(this);
			RemoteControlManager.getInstance().removeDownloadListener(this);
			DownloadHelper.getInstance().removeLoacalDownloadDadaListener(this);
			GameDataManager.getInstance().removeAppListChangeListner(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReturn = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			hideSoftInput();
			Intent intent = new Intent(getActivity()
					.getApplicationContext(), MainActivity.class);
			// CLEAR_TOP returns to an existing main activity instance, closing activities stacked
			// above it, rather than adding a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			isReturn = true;
			break;
		default:
			isReturn = super.onOptionsItemSelected(item);
			break;
		}

		return isReturn;
	}

	private void initView(View root) throws NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {

		mRequestHotKeyListener = new RequestHotKeyListener(this);
		mRequestSearchGameListener = new RequestSearchGameListener(this);

		pullToRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.search_list);

		// The application context keeps the adapter from holding the activity.
		searchListAdapter = new SearchListAdapter(getActivity()
				.getApplicationContext(), btnClickedListener);
		pullToRefreshListView.setAdapter(searchListAdapter);
		// Pull gestures are turned off; the widget is used only as a plain list.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mSearchView = (EditText) root.findViewById(R.id.search_view);
		// Focus starts in the search box so typing can begin at once.
		mSearchView.requestFocus();

		popInfo = (TextView) root.findViewById(R.id.pop_info);
		popInfo.setVisibility(View.INVISIBLE);

		mKeywordsLayout = (ViewGroup) root.findViewById(R.id.keywords_layout);

		mKeywordsGrid = (GridView) root.findViewById(R.id.keywords_grid);
		mKeywordsGrid.setSelector(R.drawable.transparent);

		btnClear = (Button) root.findViewById(R.id.btn_clear_input);
		btnGameSort = (ImageButton) root.findViewById(R.id.btn_game_sort);

		btnClear.setOnClickListener(this);
		btnGameSort.setOnClickListener(this);

		searchNumber = (TextView) root.findViewById(R.id.result_number);
		ll = (LinearLayout) root.findViewById(R.id.ll_search_fragment);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
			}
		});

		// Every text change drives the screen: empty text switches back to keywords, any other
		// text starts a new search.
		mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both tests match only empty text; spaces alone count as a search term.
				if ("".equals(mSearchView.getText().toString())
						|| mSearchView.getText().length() == 0) {
					searchNumber.setVisibility(View.GONE);
					mKeywordsLayout.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.INVISIBLE);
					getHotKeyList();

				} else {
					// Old results are cleared before the request is sent, so the list stays empty
					// until the reply arrives.
					if (searchListAdapter != null) {
						searchListAdapter.clearData();
						mKeywordsLayout.setVisibility(View.INVISIBLE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
						searchNumber.setVisibility(View.VISIBLE);
						searchNumber.setText("");
					}
					// The same RequestSearchGameListener serves every request; stale replies are
					// filtered there by their timestamp.
					GameManagerHttps.getInstance(getActivity())
							.requestSearchGameList(
									CalberioApplication.RECOMMEND_URL,
									GameChannelManager.getChannelId(getActivity()),
									mSearchView.getText().toString(), 0, 100,
									DeviceManager.getManufacturerKey(getActivity()),
									DeviceManager.isConnected(),
									CalberioApplication.RECOMMEND_CER_PATH,
									mRequestSearchGameListener);
				}

			}
		};

		mSearchView.addTextChangedListener(mTextWatcher);

		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Adapter positions are shifted by one to skip the header row that the
						// pull-to-refresh list places before the adapter's items.
						GameListEntity tempGameListEntity = (GameListEntity) searchListAdapter
								.getItem(position - 1);
						if (tempGameListEntity != null) {
							hideSoftInput();
							startActivity(
									new Intent(getActivity()
											.getApplicationContext(),
											GameIntroductionActivity.class).putExtra(
											"appPackageName",
											tempGameListEntity.getPackageName()));
						}

					}
				});

		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling hides the keyboard here; a simple touch is already handled by the
				// touch listener below.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					hideSoftInput();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Returning false lets the list still process the touch for scrolling and clicks after the
		// keyboard is hidden.
		pullToRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});

	}

	public void initEvent() {
	}

	/**
	 * 用热门关键字填充关键字网格
	 */
	private void fillKeywordGrid() {
		// Nothing is built until hot keywords have arrived, leaving any earlier grid in place.
		if (null == keywords || keywords.length == 0) {
			return;
		}

		int num = 0;
		switch (num) {
		case 0:

			// A new adapter is created on each call, so refilling replaces the grid contents
			// rather than appending to them.
			mAdapter = new KeywordAdapter(getActivity()
					.getApplicationContext());
			mAdapter.addAll(keywords);
			mKeywordsGrid.setAdapter(mAdapter);
			mKeywordsGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							String keyword = mAdapter.getItem(position);

							// Setting the text fires the text watcher, which starts the search for
							// the tapped keyword.
							mSearchView.setText(keyword);
						}
					});

			break;
		}
	}

	public void handleReceiveHotKeyList(List<HotKeyEntity> hotKeyList,
			int stateCode) {
		// State code 0 with a list counts as success; a null list or any other code shows the
		// pop-up info instead of the grid.
		if (stateCode == 0
				&& hotKeyList != null) {
			mKeywordsLayout.setVisibility(View.VISIBLE);
			popInfo.setVisibility(View.INVISIBLE);

			int len = hotKeyList.size();
			// An empty successful list keeps the previous keywords, so a later call can still use
			// the cached array.
			if (len > 0) {
				this.keywords = new String[len];
				for (int i = 0; i < len; ++i) {
					keywords[i] = hotKeyList.get(i).getKeyName();

				}
				this.fillKeywordGrid();
			}
		} else {
			mKeywordsLayout.setVisibility(View.INVISIBLE);
			popInfo.setVisibility(View.VISIBLE);
		}
	}
	
	/** 未连接设备时去除输入法应用 */  
	public synchronized void 
	handleReceiveSearchGameList(String keywords,
			List<GameListEntity> gameList, int stateCode) {
		
		// Only while no device is connected, the first entry whose package matches is removed from
		// the received list itself, before the size is counted.
		if ((null != gameList) && !DeviceManager.isConnected()) {
			GameListEntity remoteApp = null;
			for (GameListEntity entry : gameList) {
				if (entry.getPackageName().equalsIgnoreCase("com.renmevex.inputmethod")) {
					remoteApp = entry;
					break;
				}
			}
			if (null != remoteApp) {
				gameList.remove(remoteApp);
			}
		}
		// State codes select the message: 0 shows results, -4 a network error, -16 an unknown
		// error, anything else a no-result toast.
		if (stateCode == 0) {
			popInfo.setVisibility(View.INVISIBLE);
			// With a null list the row count stays at whatever clearData left, which is zero after
			// a fresh search.
			searchListAdapter.notifyDataSetChanged();
			if (gameList != null) {
				searchListAdapter.addData(gameList);
				// The count is built by joining two string resources around the number, e.g.
				// prefix + 7 + suffix.
				searchNumber.setText(getResources().getString(
						R.string.search_found)
						+ gameList.size()
						+ getResources().getString(R.string.search_found_num));
			} else {
				searchNumber.setText(getResources().getString(
						R.string.search_found)
						+ 0
						+ getResources().getString(R.string.search_found_num));
			}

		} else if (stateCode == -4) {
			// Failure branches always show a count of zero and leave the list as cleared by the
			// text watcher.
			searchNumber.setText(getResources().getString(R.string.search_found)
					+ 0 + getResources().getString(R.string.search_found_num));
			Toast.makeText(getActivity(), R.string.error_network,
					Toast.LENGTH_SHORT)
					.show();
		} else if (stateCode == -16) {
			searchNumber.setText(getResources().getString(R.string.search_found)
					+ 0 + getResources().getString(R.string.search_found_num));
			Toast.makeText(getActivity(), R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
		} else {
			searchNumber.setText(getResources().getString(R.string.search_found)
					+ 0 + getResources().getString(R.string.search_found_num));
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.sorry_unsearch_result, Toast.LENGTH_SHORT).show();
		}
	}

	public void getHotKeyList() {
		// The server is asked only while no keywords are cached; the reply arrives later via
		// RequestHotKeyListener.
		if ((null == keywords || keywords.length <= 0)) {
			GameManagerHttps.getInstance(getActivity())
					.requestHotKey(CalberioApplication.RECOMMEND_URL,
							GameChannelManager.getChannelId(getActivity()),
							DeviceManager.getManufacturerKey(getActivity()),
							DeviceManager.isConnected(),
							CalberioApplication.RECOMMEND_CER_PATH,
							mRequestHotKeyListener);
		} else {
			fillKeywordGrid();
		}
	}

	/**
	 * Builds each cell by inflating a new layout on every call, without reusing convertView.
	 */
	class KeywordAdapter extends ArrayAdapter<String> {

		public KeywordAdapter(Context context) {
			super(context, 0);
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String keyWord = this.getItem(position);
			// Inflating from the activity gives the cell the activity's theme, unlike the
			// application context the adapter was made with.
			View textLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.keyword_item, null);

			TextView text = (TextView) textLayout.findViewById(R.id.text);
			text.setText(keyWord);
			return textLayout;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_game_sort:
			hideSoftInput();
			startActivity(new Intent(getActivity(),
					ClassificationGameActivity.class));
			break;

		case R.id.search_view:
			String keyword = ((TextView) v).getText().toString();
			mSearchView.setText(keyword);
			break;

		case R.id.btn_clear_input:
			mSearchView.setText("");
			searchNumber.setVisibility(View.GONE);
			mKeywordsLayout.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.INVISIBLE);
			getHotKeyList();
			showSoftInput();
			break;

		default:
			break;
		}
	}

	/**
	 * Finds the row entity from the button's id, which getView set to the row position, and hands
	 * it to ViewHelper for the download or install action.
	 */
	private class BtnClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			hideSoftInput();
			// getItem returns null when no results are loaded, so the toString call that follows
			// depends on the list still holding data.
			GameListEntity tempGameListEntity = (GameListEntity) searchListAdapter
					.getItem(v.getId());
			TL.d(CalberioApplication.TAG2,
					"[SearchActivity.BtnClickedListener] "
							+ tempGameListEntity.toString());
			ViewHelper.handleGameOperateButtonEvent(getActivity(),
					tempGameListEntity, false, false);
		}

	}

	/**
	 * Static, so it holds no fragment; it keeps the result list it was given and repaints rows
	 * from it.
	 */
	static class SearchListAdapter extends BaseAdapter {

		private Context context;
		private BtnClickedListener mBtnClickedListener;
		private List<GameListEntity> datas;
		/**
		 * Image options shared by all rows: one placeholder for loading, empty and failed URLs,
		 * cached in memory and on disk, drawn with corners of radius 10.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon_158_158)
				.showImageForEmptyUri(R.drawable.default_icon_158_158)
				.showImageOnFail(R.drawable.default_icon_158_158)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.extraForDownloader(CalberioApplication.IMAGE_PROXY)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

		public SearchListAdapter(Context context,
				BtnClickedListener mBtnClickedListener) {
			this.context = context;
			this.mBtnClickedListener = mBtnClickedListener;
		}

		/**
		 * Keeps the caller's list itself rather than a copy, so later changes to that list show in
		 * the adapter.
		 */
		public void addData(List<GameListEntity> data) {
			if (data == null) {
				TL.d(CalberioApplication.TAG2,
						"[SearchListAdapter.addData] data is null!");
			} else {
				this.datas = data;
				refreshData();
				this.notifyDataSetChanged();
			}
		}

		/**
		 * Only when a device is connected, copies each result's state from the remote installed
		 * list, matching by exact package name; unmatched entries keep their state.
		 */
		public void refreshData() {
			if(DeviceManager.isConnected()) {
				if(null != datas && datas.size() > 0) {
					for(GameListEntity entity :datas){
						// The installed list is fetched again for every result entry; for 10
						// results that is 10 fetches.
						List<GameInfoEntity> remoteGameList = GameDataManager.getInstance().getGamesInstaledList("remote installed app");
						if(null != remoteGameList && remoteGameList.size() > 0) {
							for(GameInfoEntity remoteGame : remoteGameList) {
								if(remoteGame.getPackageName().equals(entity.getPackageName())) {
									entity.setState(remoteGame.getState());
									break;
								}
							}
						}
					}			
				}
			}
		}
		
		/**
		 * Setting the list to null makes getCount return 0 and getItem return null until the next
		 * addData.
		 */
		public void clearData() {
			this.datas = null;
			this.notifyDataSetChanged();
		}

		/**
		 * Appends to the current list, so data must already have been set through the list version
		 * of addData.
		 */
		public void addData(GameListEntity entity) {
			if (entity != null) {
				datas.add(entity);

			}
		}

		/**
		 * Any position past the end falls back to the first item: with 3 items, position 5 returns
		 * item 0.
		 */
		public GameListEntity getData(int position) {
			return position < datas.size() ? datas.get(position) : datas
					.get(0);
		}

		public GameListEntity getGameListInfo(String packageName) {
			if (this.datas != null) {
				for (GameListEntity newEntry : this.datas) {
					if (packageName.equalsIgnoreCase(newEntry.getPackageName())) {
						return newEntry;
					}
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions are not checked here, unlike getData.
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_item, parent, false);
				mViewHolder.icon = (ImageView) convertView
						.findViewById(R.id.search_icon);
				mViewHolder.title = (TextView) convertView
						.findViewById(R.id.search_title);
				mViewHolder.type = (TextView) convertView
						.findViewById(R.id.search_type);
				mViewHolder.op = (Button) convertView
						.findViewById(R.id.search_operate);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The row position is stored as the button's view id so the shared click listener can
			// map the click back to its entity.
			mViewHolder.op.setId(position);
			mViewHolder.op.setOnClickListener(mBtnClickedListener);
			GameListEntity tempGameListEntity = getData(position);

			ViewHelper.updateGameOperateButton(context, mViewHolder.op,
					tempGameListEntity, false, false);

			CalberioApplication.getImageLoader(context).displayImage(
					tempGameListEntity.getIconUrl(), mViewHolder.icon,
					defaultOptions);
			mViewHolder.title.setText(tempGameListEntity.getName());

			// The size is given in bytes and shown in megabytes to one decimal: 5,242,880 bytes
			// becomes "5.0M".
			String info = String
					.format("%.1fM | %s"
							+ context.getResources().getString(
									R.string.num_downloads),
							tempGameListEntity.getSize() / 1024.0 / 1024.0,
							String.valueOf(tempGameListEntity.getDownloads()));
			mViewHolder.type.setText(info);

			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row skips the findViewById lookups.
		 */
		static class ViewHolder {

			ImageView icon;
			TextView title;
			TextView type;
			Button op;
		}
	}

	private TextWatcher mTextWatcher;

	static class RequestHotKeyListener implements OnRequestHotKeyListener {
		/**
		 * Uses a soft reference so a pending network callback does not keep the fragment reachable
		 * by itself. If the reference has been cleared, or the fragment has left its activity, the
		 * reply is silently dropped.
		 */
		private SoftReference<SearchFragment> ref;

		public RequestHotKeyListener(SearchFragment fragment) {
			ref = new SoftReference<SearchFragment>(fragment);
		}

		@Override
		public void onReceiveHotKeyList(List<HotKeyEntity> hotKeyList,
				int stateCode) {
			SearchFragment fragment = ref.get();
			if (fragment != null && fragment.isAdded()) {
				// At most six keywords are shown; longer lists are cut with subList before being
				// passed on.
				if (hotKeyList != null && hotKeyList.size() > 6) {
					fragment.handleReceiveHotKeyList(
							hotKeyList.subList(0, 6), stateCode);
				} else {
					fragment.handleReceiveHotKeyList(hotKeyList, stateCode);
				}
			}
		}

	};

	/**
	 * Forwards a search reply only when its timestamp is not older than the newest one accepted,
	 * and only while the fragment is still added.
	 */
	static class RequestSearchGameListener implements
			OnRequestSearchGameListener {
		private SoftReference<SearchFragment> ref;

		public RequestSearchGameListener(SearchFragment searchFragment) {
			ref = new SoftReference<SearchFragment>(searchFragment);
		}

		@Override
		public void onReceiveSearchedGame(String keywords,
				List<GameListEntity> gameList, int returnCode, Long currentTime) {
			// Locks this listener so two replies cannot update previousDate at the same time.
			synchronized (this) {
				SearchFragment searchFragment = ref.get();
				// The very first reply seeds the timestamp, so it always passes the check below.
				if (SearchFragment.isFirstSearch) {
					previousDate = currentTime;
					SearchFragment.isFirstSearch = false;
				}

				// Example: after a reply stamped 100 is accepted, one stamped 90 is dropped and
				// one stamped 120 is shown and becomes the new mark.
				if (currentTime >= previousDate && searchFragment != null && searchFragment.isAdded()) {
					previousDate = currentTime;
					searchFragment.handleReceiveSearchGameList(keywords,
							gameList, returnCode);
				}
			}
		}
	};

	/**
	 * Also copies the matching result into the remote-installed cache before changing its state.
	 */
	@Override
	public void onDownloadCallback(String packageName, int value) {
		GameListEntity tempGameListEntity = this.searchListAdapter
				.getGameListInfo(packageName);
		if (tempGameListEntity != null) {
			GameInfoEntity tempGameInfoEntity = new GameInfoEntity();
			ViewHelper.copyGameListInfoToGameInfo(tempGameInfoEntity,
					tempGameListEntity);
			GameDataManager
					.getInstance()
					.putGameInfoToCache(
							GameDataManager.getGameKeyRemoteInstalled(tempGameInfoEntity
									.getPackageName()),
							tempGameInfoEntity);
			// Value 0 sets state 4; negative values other than -3 reset to state 0; positive
			// values and -3 leave the state unchanged.
			if (value == 0) {
				tempGameListEntity
						.setState(4);
				this.searchListAdapter.notifyDataSetChanged();

			} else if (value < 0 && -3 != value) {
				// download failed
				tempGameListEntity
						.setState(0);
				this.searchListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Ensures the package has a cache entry, adding one from the search result if missing, then
	 * maps the install state onto the row.
	 */
	@Override
	public void onInstallApplicationCallback(String packageName,
			final int state) {
		GameInfoEntity tempGameInfoEntity = GameDataManager
				.getInstance()
				.getGameInfoFromCache(
						GameDataManager.getGameKeyRemoteInstalled(packageName));
		GameListEntity tempGameListEntity = null;
		// With no cache entry, the search results decide: an unknown package is ignored, a known
		// one is copied into the cache.
		if (null == tempGameInfoEntity) {
			// 缓存中不存在
			tempGameListEntity = this.searchListAdapter
					.getGameListInfo(packageName);
			if (null == tempGameListEntity) {
				// 搜索界面也不存在这个package，不处理
				return;
			} else {
				// 在搜索界面存在这个package，要将该项放入cahce
				GameInfoEntity tempGameInfoEntity2 = new GameInfoEntity();
				ViewHelper.copyGameListInfoToGameInfo(tempGameInfoEntity2,
						tempGameListEntity);
				GameDataManager
						.getInstance()
						.putGameInfoToCache(
								GameDataManager.getGameKeyRemoteInstalled(tempGameInfoEntity2
										.getPackageName()),
								tempGameInfoEntity2);
			}
		} else {
			// With a cache entry, the row is still needed, since it is the row's state that is
			// updated.
			tempGameListEntity = this.searchListAdapter
					.getGameListInfo(packageName);
			if (null == tempGameListEntity) {
				return;
			}
		}
		// Install state 0 maps to 3, 1 to 1 and -1 to 2; any other value leaves the state as is
		// but still repaints.
		if (state == 0) {
			tempGameListEntity
					.setState(3);
		} else if (1 == state) {
			tempGameListEntity
					.setState(1);
		} else if (-1 == state) {
			tempGameListEntity
					.setState(2);
		}
		this.searchListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUninstallApplicationCallback(String packageName,
			final int state) {
	}

	/**
	 * Repaints the rows on a local download data change; the adapter is checked because it exists
	 * only after the view is created.
	 */
	@Override
	public void onChange() {
		if (searchListAdapter != null) {
			searchListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Re-reads states from the remote installed list, then repaints, so results reflect the
	 * device's current apps.
	 */
	@Override
	public void onAppListChangeCallback(int error, String appListKey,
			List<GameInfoEntity> gameList,
			List<GameInfoEntity> allApplications) {
		searchListAdapter.refreshData();
		searchListAdapter.notifyDataSetChanged();
	}

}
