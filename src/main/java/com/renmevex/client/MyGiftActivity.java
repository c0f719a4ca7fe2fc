/*
 * Shows the user's gifts in a list, and each gift's button opens a game or a link. onCreate wires
 * the views, then showGifts chooses between a server request and the list held in GiftCache. The
 * request callback parses the reply into that cache and calls showGifts again, which then hands
 * the cached list to GiftAdapter. firstLoad is static, so every instance of this activity shares
 * it: after any reply, later instances go straight to the cache while it holds a list.
 * GiftAdapter's button listener reads the GiftEntity stored in each button's tag to decide what to
 * open.
 */
package com.renmevex.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.b.a.b.c_2;
import com.b.a.b.c.b;
import com.renmevex.client.bean.GiftEntity;
import com.renmevex.client.market.GiftCache;
import com.renmevex.client.market.HttpRequester;
import com.renmevex.client.market.MarketConfig;
import com.renmevex.client.utils.UserSession;
import com.renmevex.data.Analytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.common.util.StringUtils;

import org.apache.http.HttpStatus;

import java.util.List;

public class MyGiftActivity extends BaseActivity {
	
	
	private PullToRefreshListView listView;
	GiftAdapter adapter;
	TextView hintView;
	/**
	 * Shared by all instances and cleared by the first reply, whatever its outcome; from then on
	 * showGifts uses the cache whenever it is not null.
	 */
	static boolean firstLoad=true;
	
	private void initViews(){
		listView=(PullToRefreshListView)findViewById(R.id.my_gift_list);
		hintView=(TextView)findViewById(R.id.gift_hint);
		adapter=new GiftAdapter(MyGiftActivity.this);
		// Pull-to-refresh is off, so rows come only from setGifts calls made in showGifts.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void showGifts(){
		// The cast is unchecked, hence the suppression above; a null result sends control to
		// requestGifts.
		List<GiftEntity> gifts=(List<GiftEntity>)GiftCache.getInstance().getGifts();
		
		// the cached gifts are only used once the first request has completed
		if(firstLoad || gifts==null){
			requestGifts();
		}else{
			hintView.setVisibility(View.GONE);
			// initViews creates the adapter before onCreate first calls showGifts.
			if(adapter!=null){
				adapter.setGifts(gifts);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Shows the loading hint, then asks the store API for gifts when a user is logged in. On a
	 * successful reply with a body, the callback parses it into GiftCache and re-enters showGifts,
	 * which now takes the cache branch because firstLoad is false.
	 */
	private void requestGifts(){
		hintView.setVisibility(View.VISIBLE);
		hintView.setText(R.string.requesting_gifts_data);
		
		if(UserSession.getInstance().isLogin()){
			HttpRequester.getInstance().request("http://store.example/AppService/api.aspx",UserSession.getInstance().getUserId(), MarketConfig.getParams(), new ResponseCallback (){

				@Override
				public void onResponse(boolean successful, String result,int errcode) {
					// Cleared before the outcome is checked, so a failed request also lets later
					// showGifts calls use the cache.
					firstLoad=false;
					if(successful){
						if(result!=null){
							GiftCache.getInstance().parseGifts(result);
							showGifts();
						}
					}else if(errcode==HttpStatus.SC_NOT_FOUND){
						hintView.setText(R.string.requesting_gifts_404);
					}else{
						hintView.setText(R.string.requesting_gifts_error);
					}
				}});
		}
	}
	
	/**
	 * Replaces the action bar title with a centred TextView in opaque white (0xFFFFFFFF) at 20sp,
	 * the default unit of setTextSize.
	 */
	private void initActionBar(){
		TextView titleView=new TextView(getApplicationContext());
		titleView.setText(R.string.my_gift);
		titleView.setTextSize(20);
		titleView.setTextColor(0xFFFFFFFF);
		
		ActionBar.LayoutParams layParams=new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layParams.gravity=Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView,layParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	
	/**
	 * The order matters: the layout must be set before initViews looks up views, and showGifts
	 * needs the adapter and hint view that initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_gift);
		initViews();
		initActionBar();
		showGifts();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * onPause and onResume report the same page name, so each start is matched by an end.
	 */
	@Override
	protected void onPause() {
		Analytics.onPageEnd(MyGiftActivity.class.getSimpleName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(MyGiftActivity.class.getSimpleName());
		super.onResume();
	}
	
	/**
	 * Static, so it keeps the Context it is given rather than a reference to the activity.
	 * setGifts stores the caller's list reference, and the caller must call notifyDataSetChanged
	 * afterwards, as showGifts does.
	 */
	public static class GiftAdapter extends BaseAdapter {
		Context context;
		private List<GiftEntity> gifts;
		/**
		 * Built once per adapter and passed to the image loader for every icon in getView.
		 */
		private c_2 displayOptions = new c_2.a()
				.a(R.drawable.default_icon_158_158)
				.b(R.drawable.default_icon_158_158)
				.c(R.drawable.default_icon_158_158)
				.a(Bitmap.Config.RGB_565)
				.a(true)
				.b(true)
				.c(true)
				.a(new b(10))
				.a();
		public GiftAdapter(Context context) {
			this.context = context;
		}

		public void setGifts(List<GiftEntity> gifts) {
			this.gifts = gifts;
		}

		@Override
		public int getCount() {
			// No list counts as empty, so the adapter can be attached before any gifts arrive.
			return gifts == null ? 0 : gifts.size();
		}

		@Override
		public Object getItem(int position) {
			// With no list, or an index at or past the end, the result is null.
			if (gifts != null && position < gifts.size())
				return gifts.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView: the holder in its tag keeps the child views, and the shared
			// click listener is attached only when a row is first inflated.
			GiftViewHolder holder;
			if (convertView != null) {
				holder = (GiftViewHolder) convertView.getTag();
			} else {
				holder = new GiftViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.gift_list_item,parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
				holder.gameName = (TextView) convertView.findViewById(R.id.game_name);
				holder.giftNum = (TextView) convertView.findViewById(R.id.gift_num);
				holder.endDate = (TextView) convertView.findViewById(R.id.end_date);
				holder.operateButton = (Button) convertView.findViewById(R.id.operate);
				holder.operateButton.setOnClickListener(operateClickListener);
				convertView.setTag(holder);
			}
			GiftEntity entity=gifts.get(position);
			// Re-tagged on every bind, so a recycled row's button acts on the gift now shown
			// rather than the one it showed before.
			holder.operateButton.setTag(entity);
			// No load is started for a null or empty icon URL.
			if(StringUtils.isNotEmpty(entity.getIconUrl())){
				BaseApplication.getImageLoader(context).a(entity.getIconUrl(), holder.icon, displayOptions);
			}
			holder.gameName.setText(entity.getGameName());
			holder.giftNum.setText(entity.getGiftNum());
			// The text is the label, a full-width colon, a line break, and then the end date
			// string exactly as the entity gives it.
			holder.endDate.setText(context.getResources().getString(R.string.valid_until)+"："+"\n"+entity.getEndDate());
			
			return convertView;
		}
		
		/**
		 * One listener serves every row's button. A gift that needs its game installed is usable
		 * only if LocalPackageManager finds package info for it; any other gift is usable at once.
		 * A usable gift opens its link, and an unusable one shows a toast.
		 */
		View.OnClickListener operateClickListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int id=v.getId();
				// Only operate buttons get this listener; the check guards against other ids.
				if(id==R.id.operate){
					boolean canUse=false;
					GiftEntity entity=(GiftEntity)v.getTag();
					if(entity.isNeedInstalled()){
						Context c=v.getContext();
						canUse=LocalPackageManager.getInstance().getPackageInfo(c, entity.getPackageName()) !=null;
					}else{
						canUse=true;
					}
					if(canUse){
						String link=entity.getLink();
						// "goto:" links name either a package to launch or a URI to open
						if(link.startsWith("goto:")){
							// Drops the five-character "goto:" prefix. For example,
							// "goto:com.example.game" gives "com.example.game", which is launched
							// as a package, while a target not starting with "com." is parsed as a
							// URI.
							String target=link.substring(5);
							if(target.startsWith("com.")){
								LocalPackageManager.getInstance().launchApp(context, target);
								context.startService(new Intent(context,self_service.class));
							}else{
								// If no activity handles the URI, the click does nothing.
								try {
									Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(target));
									context.startActivity(i);
								} catch (ActivityNotFoundException e) {
								}
							}
						}else{
							// Any link without the prefix is opened as a view intent on its parsed
							// URI, and a missing handler is only printed.
							Uri uri=Uri.parse(link);
							Intent intent=new Intent(Intent.ACTION_VIEW,uri);
							try {
								context.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}else{
						Toast.makeText(context, R.string.please_install_game, Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		/**
		 * Caches the row's child views so getView looks each one up once per inflated row.
		 */
		static class GiftViewHolder {
			ImageView icon;
			TextView gameName;
			TextView giftNum;
			TextView endDate;
			Button operateButton;
		}
	}

}
