/*
 * Shows a cloud of suggested search keywords and a list of matching games, and keeps each row's
 * download and install state current. onCreate wires the views, registers with HttpRequester and
 * asks for keywords; the reply lands in onKeywordsResult, which fills the cloud, and a fling
 * reshuffles it. Tapping a keyword or submitting the SearchView sends a search whose reply, in
 * onSearchResult, hides the cloud and fills GameListAdapter. Download and install events from
 * DeviceEventBus arrive only between onStart and onStop; they update the cached GameInfoEntity for
 * a package and redraw the list.
 */
package com.renmevex.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.entity.GameInfoEntity;
import com.renmevex.client.entity.GameListEntity;
import com.renmevex.client.entity.KeywordEntity;
import com.renmevex.client.manager.GameInfoCache;
import com.renmevex.client.manager.HttpRequester;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.DeviceEventBus;
import com.renmevex.client.utils.ApkDownloader;
import com.renmevex.client.utils.DensityUtils2;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.views.KeywordsFlow;
import com.renmevex.data.Analytics;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.simonvt.menudrawer.a.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SearchActivity extends SherlockFragmentActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		View.OnTouchListener, HttpRequester.Listener,
		DeviceEventBus.DownloadListener, DeviceEventBus.InstallListener,
		ApkDownloader.ForegroundListener {
	/**
	 * Keyword cloud found in initViews; it must exist before showKeywords, initGestures or
	 * initKeywordsFlow run.
	 */
	private KeywordsFlow keywordsFlow;
	/**
	 * Keywords from the last successful onKeywordsResult; while null or empty, loadKeywords asks
	 * the server instead of showing them.
	 */
	public String[] keywords;
	/**
	 * Created in initGestures; onTouch forwards the cloud's touch events to it so that onFling can
	 * fire.
	 */
	private GestureDetector gestureDetector;
	private PullToRefreshListView listView;
	GameListAdapter listAdapter;
	SearchView searchView;
	/**
	 * Shared by every row's operate button; it reads the row index from the button's id, which
	 * getView sets.
	 */
	private ButtonClickListener itemClickListener = new ButtonClickListener();

	/**
	 * The null check covers a notification that arrives before initViews has built the adapter.
	 */
	@Override
	public void onDataChanged() {
		if (null != listAdapter) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the action bar title with a centred, 20sp, white TextView holding the given string
	 * resource.
	 */
	private void setActionBarTitle(int resId) {
		TextView textView = new TextView(getApplicationContext());
		textView.setText(resId);
		textView.setTextSize(20.0f);
		textView.setTextColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(textView, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * 填充关键字
	 */
	private static void fillKeywords(KeywordsFlow kf, String[] array) {
		Random random = new Random();
		// Accepts min(KeywordsFlow.MAX, array.length) keywords, picking indices at random; when
		// feedKeyword rejects a pick, i-- makes the same slot try again. With three keywords and a
		// larger MAX, the loop ends after three accepted feeds, however many picks were rejected
		// on the way.
		for (int i = 0; i < KeywordsFlow.MAX && i < array.length; i++) {
			int ran = random.nextInt(array.length);
			String tmp = array[ran];
			if (!kf.feedKeyword(tmp))
				i--;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * onDown returns false, so the detector does not consume the DOWN event; because the cloud is
	 * long-clickable the view itself takes it, which keeps the rest of the gesture, and so
	 * onFling, arriving.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Keyword taps arrive here through initKeywordsFlow. setQuery with submit set to true fires
	 * onQueryTextSubmit, so a tap runs the same search as typing the word.
	 */
	@Override
	public void onClick(View v) {
		String key = ((TextView) v).getText().toString();
		searchView.setQuery(key, true);
	}

	/**
	 * Must run before loadKeywords, because it registers this activity with HttpRequester so that
	 * the keyword reply has a listener, and it creates the adapter and views that later steps use.
	 */
	private void initViews() throws NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		listView = (PullToRefreshListView) findViewById(R.id.search_list);
		listAdapter = new GameListAdapter(getApplicationContext(),
				itemClickListener);
		listView.setAdapter(listAdapter);
		searchView = (SearchView) findViewById(R.id.search_view);
		Context context = searchView.getContext();
		// Looks up the SearchView's internal text field by its framework id name so that its text
		// can be turned black.
		int id = context.getResources().getIdentifier(
				"android:id/search_src_text", null, null);

		EditText textView = (EditText) searchView.findViewById(id);
		textView.setTextColor(Color.BLACK);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywords_view);
		HttpRequester.getInstance().registerListener(this);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				HttpRequester.getInstance().requestSearch(
						"http://market.vendor.example/AppService/api.aspx",
						DeviceManager.getDeviceId(), query,
						DeviceManager.isConnected());
				// Returning false leaves the SearchView's own submit handling in place; the
				// results come back later through onSearchResult.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reported position is one past the adapter index, so position - 1 is used for
				// both the log and the lookup. The package, title and icon URL go to
				// GameInfoActivity as extras.
				Logger.i("small",
						"[SearchActivity.onItemClick]:"
								+ listAdapter.getItem(position - 1));
				Intent intent = new Intent(getApplicationContext(),
						GameInfoActivity.class);
				GameListEntity entity = (GameListEntity) listAdapter
						.getItem(position - 1);
				intent.putExtra("package", entity.getPackageName());
				intent.putExtra("name", entity.getTitle());
				intent.putExtra("icon", entity.getIconUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Any fling, in any direction, rebuilds the keyword cloud; returning false leaves the
		// event unconsumed.
		showKeywords();
		return false;
	}

	/**
	 * Clears the cloud, refills it from keywords and animates it in, and does nothing when no
	 * keywords are loaded.
	 */
	private void showKeywords() {
		if (keywords == null)
			return;
		if (keywords.length == 0)
			return;
		int sel = 0;
		switch (sel) {
		case 0:
			keywordsFlow.rubKeywords();
			fillKeywords(keywordsFlow, keywords);
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
			break;
		case 1:
			keywordsFlow.rubKeywords();
			fillKeywords(keywordsFlow, keywords);
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Reuses keywords the activity already holds; otherwise it asks the server, and the answer
	 * arrives in onKeywordsResult rather than here.
	 */
	private void loadKeywords() {
		String[] result = keywords;
		if (null != result && result.length > 0) {
			keywords = result;
			showKeywords();
		} else {
			HttpRequester.getInstance().requestKeywords(
					"http://market.vendor.example/AppService/api.aspx",
					DeviceManager.getDeviceId(),
					DeviceManager.isConnected());
		}
	}

	/**
	 * errCode 0 with rows swaps the cloud for the list, and errCode 0 with no rows shows a
	 * not-found toast that wraps the keyword in two string resources. Any other code is shown in a
	 * toast.
	 */
	@Override
	public void onSearchResult(String keyword, List list, int errCode) {
		// Without a connected device the input method package is hidden from the results
		if (list != null && !DeviceManager.isConnected()) {
			GameListEntity entity  = null;
			// entity is reset to null after each mismatch, so after the loop it holds the first
			// matching row or null. Only that one row is removed.
			for (Object object : list) {
				entity = (GameListEntity) object;
				if (entity.getPackageName().equalsIgnoreCase("com.renmevex.inputmethod")) {
					break;
				}
				entity = null;
			}
			if (null != entity) {
				list.remove(entity);
			}
		}
		if (0 == errCode) {
			if (list != null && list.size() != 0) {
				keywordsFlow.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				// setData keeps this list object itself, so the adapter shows the list with the
				// filtering above applied.
				listAdapter.setData(list);
				listAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.unsearch) + keyword
								+ getResources().getString(R.string.relevant_results),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "ErrCode: " + errCode,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the text of each KeywordEntity into a new array sized to the list. An error, a null
	 * list or an empty list leaves the previous keywords and the cloud untouched.
	 */
	@Override
	public void onKeywordsResult(List list, int errCode) {
		boolean success = false;
		if (0 == errCode && null != list) {
			int count = list.size();
			if (count > 0) {
				keywords = new String[count];
				Iterator iterator = list.iterator();
				KeywordEntity entity;
				int i = 0;
				while (iterator.hasNext()) {
					entity = (KeywordEntity) iterator.next();
					keywords[i++] = entity.getKeyword();
				}
				success = true;
			}
		}
		if (success) {
			showKeywords();
		}
	}

	/**
	 * Builds the detector with this activity as its listener and sets the cloud's duration to 800.
	 */
	public void initGestures() {
		gestureDetector = new GestureDetector(this);
		keywordsFlow.setDuration(800l);
	}

	/**
	 * Routes keyword taps to onClick and touches to onTouch; it is called after initGestures, so
	 * the detector exists before the first touch.
	 */
	public void initKeywordsFlow() {
		keywordsFlow.setOnItemClickListener(this);
		keywordsFlow.setOnTouchListener(this);
		keywordsFlow.setLongClickable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);

		// On API 14 and up the up arrow is hidden while the home button stays enabled, so tapping
		// the icon still reaches onOptionsItemSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		new a(this).a();
		setActionBarTitle(R.string.search);
		// Order matters here: views and listener registration come first, then the keyword
		// request, then gestures and touch routing. Any of the three exceptions from initViews is
		// only printed, and it skips every later step.
		try {
			initViews();
			loadKeywords();
			initGestures();
			initKeywordsFlow();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The button's id is its row position, so it indexes the adapter directly with no offset;
	 * DensityUtils2.onItemOperate then acts on that row's entity.
	 */
	private class ButtonClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			int index = v.getId();
			GameListEntity entity = (GameListEntity) listAdapter.getItem(index);
			Logger.i("small", "[SearchActivity.BtnClickedListener] "
					+ entity.toString());
			DensityUtils2.onItemOperate(getApplicationContext(), entity);
		}
	}

	/**
	 * Starts with an empty list, so getCount is 0 until setData receives a list.
	 */
	static class GameListAdapter extends BaseAdapter {

		private List data = new ArrayList();

		private Context context;
		private ButtonClickListener clickListener;

		public GameListAdapter(Context context,
				ButtonClickListener listener) {
			this.context = context;
			this.clickListener = listener;
		}

		/**
		 * An index past the end falls back to the first row.
		 */
		public GameListEntity getGameAt(int which) {
			if (which < data.size()) {
				return (GameListEntity) data.get(which);
			}
			return (GameListEntity) data.get(0);
		}

		/**
		 * Matches package names without regard to case and returns the first hit or null; the
		 * download and install callbacks use it to rebuild missing cache entries.
		 */
		public GameListEntity findByPackage(String packageName) {
			if (null != data) {
				Iterator iterator = data.iterator();
				GameListEntity entity;
				while (iterator.hasNext()) {
					entity = (GameListEntity) iterator.next();
					if (packageName.equalsIgnoreCase(entity.getPackageName())) {
						return entity;
					}
				}
			}
			return null;
		}

		/**
		 * A null list is logged and ignored, so the previous rows stay visible.
		 */
		public void setData(List list) {
			if (null == list) {
                Logger.i("small", "[SearchListAdapter.addData] data is null!");
			} else {
				data = list;
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated and its child views cached in a ViewHolder tag only once; recycled
		 * rows reuse that holder. Every bind rewrites the button id to this position, because the
		 * shared click listener reads the row from it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_item, parent, false);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.search_icon);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.search_title);
				holder.typeView = (TextView) convertView
						.findViewById(R.id.search_type);
				holder.hotView = (ImageView) convertView
						.findViewById(R.id.search_game_hot);
				holder.operateButton = (Button) convertView
						.findViewById(R.id.search_operate);
				convertView.setTag(holder);
			}
			holder.operateButton.setId(position);
			holder.operateButton.setOnClickListener(clickListener);
			GameListEntity entity = getGameAt(position);
			DensityUtils2.bindButton(context, holder.operateButton, entity);
			DensityUtils2.setHotVisible(holder.hotView, (int)entity.getHot());
			BaseApplication.getImageLoader(context).a(entity.getIconUrl(),
					holder.iconView, imageOptions);
			holder.titleView.setText(entity.getTitle());
			// Size is bytes divided by 1024 twice, shown with one decimal: 5,242,880 bytes gives
			// 5.0M, followed by " | ", the download count and the num_downloads string.
			String typeText = String.format("%.1fM | %s" + context.getResources().getString(R.string.num_downloads),
					(double) entity.getSize() / 1024 / 1024,
					String.valueOf(entity.getDownloadCount()));
			holder.typeView.setText(typeText);
			return convertView;
		}

		// Image display options for the list icons
		private com.b.a.b.c_2 imageOptions = new com.b.a.b.c_2.a()
				.a(R.drawable.default_icon_158_158)
				.b(R.drawable.default_icon_158_158)
				.c(R.drawable.default_icon_158_158)
				.a(Bitmap.Config.RGB_565)
				.a(true)
				.b(true)
				.c(true)
				.a(new com.b.a.b.c.b(10))
				.a();

		/**
		 * Child views of one row, looked up once at inflate time and stored as the row's tag.
		 */
		static class ViewHolder {
			ImageView iconView;
			TextView titleView;
			TextView typeView;
			ImageView hotView;
			Button operateButton;
		}

	}

	/**
	 * Uses the package's cached GameInfoEntity, or builds and caches one from the matching list
	 * row, and returns when neither exists. State 0 sets the entity to 4, and any negative state
	 * except -3 resets it to 0, each followed by a redraw; positive states and -3 change nothing.
	 */
	@Override
	public void onDownloadCallback(String packageName, final int state) {
		Logger.i("large", "[SearchActivity.onDownloadCallback] packageName:" + packageName);
		GameInfoEntity info = GameInfoCache.getInstance().get(
				GameInfoCache.keyOf(packageName));
		if (info == null) {
			Logger.i("large", "[SearchActivity.onDownloadCallback] GameInfoEntity is null");
			GameListEntity entity = listAdapter.findByPackage(packageName);
			Logger.i("large",
					"[SearchActivity.onDownloadCallback] GameListEntity:"
							+ (entity == null ? "null" : entity
									.toString()));
			if (entity == null) {
				Logger.e("large", "[SearchActivity.onDownloadCallback] GameInfoEntity is null!");
				return;
			}
			info = new GameInfoEntity();
			DensityUtils2.fillInfo(info, entity);
			GameInfoCache.getInstance().put(
					GameInfoCache.keyOf(info.getPackageName()), info);
		}
		if (state == 0) {
			info.setState(4);
			listAdapter.notifyDataSetChanged();
		} else if (state < 0 && -3 != state) {
			info.setState(0);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadProgress(String packageName, int percentage) {
	}

	/**
	 * Same cache lookup and fill as onDownloadCallback. Install state 0 maps to 3, 1 to 1 and -1
	 * to 2; other values keep the old state, but the list is still redrawn.
	 */
	@Override
	public void onInstallCallback(String packageName, final int state) {
		Logger.i("large",
				"[SearchActivity.onInstallApplicationCallback] packageName:"
						+ packageName + " state:" + state);
		GameInfoEntity info = GameInfoCache.getInstance().get(
				GameInfoCache.keyOf(packageName));
		if (info == null) {
			Logger.i("large",
					"[SearchActivity.onInstallApplicationCallback] GameInfoEntity is null");
			GameListEntity entity = listAdapter.findByPackage(packageName);
			if (entity != null) {
				Logger.i(
						"large",
						"[SearchActivity.onInstallApplicationCallback] GameListEntity:"
								+ entity.toString());
				info = new GameInfoEntity();
				DensityUtils2.fillInfo(info, entity);
				GameInfoCache.getInstance().put(
						GameInfoCache.keyOf(info.getPackageName()), info);
			} else {
				return;
			}
		}
		if (state == 0) {
			info.setState(3);
		} else if (1 == state) {
			info.setState(1);
		} else if (-1 == state) {
			info.setState(2);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * onStart and onStop call this in pairs, so install and download events are received only
	 * while the activity is started.
	 */
	private void registerCallbacks(boolean register) {
		if (register) {
			DeviceEventBus.getInstance().addInstallListener(this);
			DeviceEventBus.getInstance().addDownloadListener(this);
		} else {
			DeviceEventBus.getInstance().removeInstallListener(this);
			DeviceEventBus.getInstance().removeDownloadListener(this);
		}
	}

	@Override
	protected void onResume() {
		Analytics.onResume(this);
		Analytics.onPageStart(SearchActivity.class.getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(SearchActivity.class.getSimpleName());
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		registerCallbacks(true);
		ApkDownloader.getInstance().addForegroundListener(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		registerCallbacks(false);
		ApkDownloader.getInstance().removeForegroundListener(this);
		super.onStop();
	}

	/**
	 * The HttpRequester listener added in initViews is removed only here, so search and keyword
	 * replies still reach a stopped activity.
	 */
	@Override
	protected void onDestroy() {
		HttpRequester.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * With no focused view there is no window token to pass, so nothing is hidden.
	 */
	private void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Home hides the keyboard and opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes
	 * the activities above an existing MainActivity in the task, this one included.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			hideKeyboard();
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Bus listeners were removed in onStop, so the rows are redrawn on return to pick up cache
	 * changes made in the meantime.
	 */
	@Override
	protected void onRestart() {
		if (null != listAdapter) {
			listAdapter.notifyDataSetChanged();
		}
		super.onRestart();
	}
}
