/*
 * Shows award events from AwardManager in a pull-to-refresh list. onCreateView inflates the views
 * and installs an item-click handler. onResume then builds the result and refresh listeners and
 * requests the list, and onPause drops those listeners and the adapter. Results fill a lazily
 * created ArrayAdapter, or show a hint text when there are no events. A tapped item opens either a
 * native event-detail screen or an H5 page, after login and phone checks. onResume and onPause
 * dereference the list view that onCreateView assigns, so the Fragment lifecycle order is
 * required.
 */
package com.calberio.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.AwardEventDetailActivity;
import com.calberio.client.activity.BindTelephoneActivity;
import com.calberio.client.activity.H5Activity;
import com.calberio.client.activity.LoginActivity;
import com.calberio.client.award.AwardEventEntity;
import com.calberio.client.award.AwardManager;
import com.calberio.client.utils.UserHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class ActivityFragment extends Fragment {

    /**
     * Assigned in onCreateView, and used by onResume, onPause, the result callback and
     * scrollToFirstItem.
     */
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Created on the first non-empty result and set to null in onPause, so every use checks for
     * null first.
     */
    private ActivityAdapter mAdapter;
    /**
     * Hint shown when the list is empty or the request fails, and hidden when events arrive.
     */
    private TextView mPopTxtV;
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener;
    private AwardManager.RequestAwardEventListListener mRequestAwardEventListListener;

    public ActivityFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // State 0 with a non-null list counts as success. For example, state 0 with 3 events hides
        // the hint, shows the list and refills the adapter with those 3. State 0 with 0 events
        // shows the hint and makes the list invisible. Any other state, or a null list, shows the
        // hint and empties the adapter without changing the list's visibility.
        mRequestAwardEventListListener = new AwardManager.RequestAwardEventListListener() {

            @Override
            public void onRequestAwardEvent(int state,
                    List<AwardEventEntity> awardEventList) {
                TL.d(CalberioApplication.TAG3, "CalberioEventListActivity state:" + state);
                if (state == 0 && null != awardEventList) {
                    TL.d(CalberioApplication.TAG3, "CalberioEventListActivity calberio event size:" + awardEventList.size());
                    if (awardEventList.size() == 0) {
                        mPopTxtV.setText(R.string.hint_no_calberio_event);
                        mPopTxtV.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.INVISIBLE);
                    } else {
                        mPopTxtV.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        // getActivity() returns null once the fragment is detached. A response
                        // arriving then creates no adapter, and nothing is filled.
                        if (mAdapter == null && getActivity() != null) {
                            mAdapter = new ActivityAdapter(getActivity());
                            mPullToRefreshListView.setAdapter(mAdapter);
                        }
                        if (mAdapter != null) {
                            // Clearing before addAll makes each refresh replace the rows instead
                            // of appending duplicates.
                            mAdapter.clear();
                            mAdapter.addAll(awardEventList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    mPopTxtV.setText(R.string.hint_no_calberio_event);
                    mPopTxtV.setVisibility(View.VISIBLE);
                    if (mAdapter != null) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs on every branch, so the refresh indicator always stops when a response
                // arrives.
                mPullToRefreshListView.onRefreshComplete();
            }
        };
        mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the current date and time in abbreviated form as the "last updated" label
                // before reloading.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull reloads with the same result listener, keyed by the host app's package
                // name.
                AwardManager.getInstance()
                        .requestAwardEventList(getActivity().getPackageName(),
                                mRequestAwardEventListListener);
            }
        };
        // The refresh listener is registered before the first request goes out.
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
        // Every resume triggers a fresh load, so the list updates after returning from another
        // screen.
        AwardManager.getInstance()
                .requestAwardEventList(getActivity().getPackageName(),
                        mRequestAwardEventListListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        // onResume rebuilds both listeners, and the adapter is recreated on the next result.
        // Detaching the adapter here stops the list from drawing rows from the discarded one.
        mRequestAwardEventListListener = null;
        mOnRefreshListener = null;
        mAdapter = null;
        mPullToRefreshListView.setAdapter(null);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_activity,
                container, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.activity_list);
        mPopTxtV = (TextView) rootView.findViewById(R.id.pop_info);
        // Stays hidden until the first result decides between the hint and the list.
        mPopTxtV.setVisibility(View.GONE);
        mPullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        com.umeng.socialize.utils.Log.d("ddp", "--onItemClick--" + position);
                        if(mAdapter != null){
                            // The list view counts its header row, so tapping the first event
                            // arrives as position 1 and maps to item 0. A tap on the header itself
                            // gives position -1.
                            AwardEventEntity entity = mAdapter
                                            .getItem(position - 1);//it had added header
                            if (entity != null){
                                // Type 0 opens the native event screen, type 1 opens a web page,
                                // and any other type is ignored.
                                if (entity.getType() == 0) {
                                    startAwardEvent(entity);
                                }else if (entity.getType() == 1) {
                                    startH5Activity(entity);
                                }
                            }
                        }
                    }

                    // Does nothing for an empty url. When UserHelper says the url needs login, it
                    // checks the phone requirement first and the login second, and each failed
                    // check shows a toast and opens the matching screen instead of the page.
                    private void startH5Activity(AwardEventEntity entity){
                        if (!TextUtils.isEmpty(entity.getUrl())) {
                            if (UserHelper.getInstance().shouldLogin(entity.getUrl())) {
                                // The phone is treated as missing when there is no user info at
                                // all or the phone field is empty.
                                if (UserHelper.getInstance().isNeedPhone(entity.getUrl()) &&
                                        (UserHelper.getInstance().getUserinfo() == null || TextUtils.isEmpty(UserHelper.getInstance().getUserinfo().getPhone()))) {
                                    Toast.makeText(getActivity(),
                                            R.string.bind_phone_first,
                                            Toast.LENGTH_SHORT).show();
                                    getActivity().startActivity(new Intent(
                                            getActivity(),
                                            BindTelephoneActivity.class));
                                    return;
                                }
                                if (!UserHelper.getInstance().isLogined()) {
                                    Toast.makeText(getActivity(),
                                            R.string.warning_login,
                                            Toast.LENGTH_SHORT).show();
                                    getActivity().startActivity(new Intent(
                                            getActivity(),
                                            LoginActivity.class));
                                    return;
                                }
                            }
                            // setUrl writes the substituted url back into the adapter's entity, so
                            // a second tap on the same row starts from the already filled url.
                            entity.setUrl(handleUrl(entity.getUrl()));
                            getActivity().startActivity(new Intent(getActivity(), H5Activity.class)
                                    .putExtra("phone", UserHelper.getInstance().getPhoneNo())
                                    .putExtra("awardEventEntity", entity));

                        }
                    }

                    // Checks login before the phone binding, and only then opens the detail screen
                    // with the event name and id.
                    private void startAwardEvent(AwardEventEntity entity){
                      //check login and phone
                        if (!UserHelper.getInstance().isLogined()) {
                            Toast.makeText(getActivity(),
                                    R.string.warning_login,
                                    Toast.LENGTH_SHORT).show();
                            getActivity().startActivity(new Intent(
                                    getActivity(),
                                    LoginActivity.class));
                            return;
                        } else if (TextUtils.isEmpty(UserHelper.getInstance()
                                .getUserinfo().getPhone())) {
                            Toast.makeText(getActivity(),
                                    R.string.bind_phone_first,
                                    Toast.LENGTH_SHORT).show();
                            getActivity().startActivity(new Intent(
                                    getActivity(),
                                    BindTelephoneActivity.class));
                            return;
                        }
                        String eventId = entity.getId();
                        // Launches through the fragment's own startActivity, unlike the other
                        // branches, which go through getActivity().
                        startActivity(new Intent(
                                getActivity(),
                                AwardEventDetailActivity.class)
                                .putExtra("eventName", entity.getName())
                                .putExtra("eventId", eventId));
                    }

                });
        return rootView;
    }

    /**
     * @category 活动列表的adapter
     */
    class ActivityAdapter extends ArrayAdapter<AwardEventEntity> {

        /**
         * Uses the same placeholder for the loading, empty and failed states. RGB_565 takes 2
         * bytes per pixel instead of ARGB_8888's 4. Images are cached in memory and on disk, EXIF
         * orientation is respected, and corners are rounded with radius 2.
         */
        private DisplayImageOptions defaultOptions;

        public ActivityAdapter(Context context) {
            super(context, 0);
            defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_icon_158_158)
                    .showImageForEmptyUri(R.drawable.default_icon_158_158)
                    .showImageOnFail(R.drawable.default_icon_158_158)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .extraForDownloader(CalberioApplication.IMAGE_PROXY)
                    .displayer(new RoundedBitmapDisplayer(2))
                    .build();
        }

        /**
         * Reused across getView calls and only read within the call that sets it.
         */
        AwardEventEntity entity;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so inflating and
            // findViewById run only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_activity_list, parent, false);
                holder.iconV = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleV = (TextView) convertView.findViewById(R.id.title);
                holder.briefV = (TextView) convertView.findViewById(R.id.brief);
                holder.timeV = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Sizes each image to half the screen width at 16:9. A 1080 px screen gives width 540
            // and height 540 * 9 / 16 = 303, with the integer division dropping .75. Multiplying
            // before dividing keeps that precision.
            @SuppressWarnings("deprecation")
            final int width = ((WindowManager) getActivity().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iconV.getLayoutParams();
            lp.width = width;
            lp.height = width * 9 / 16;
            holder.iconV.setLayoutParams(lp);
            entity = getItem(position);
            if(entity != null){
                CalberioApplication.getImageLoader(getActivity()).displayImage(
                        entity.getPlaybillUrl(), holder.iconV, defaultOptions);
                holder.titleV.setText(entity.getName());
                holder.briefV.setText(entity.getBrief());
                // Shows the period as "start - end" using the entity's own time strings.
                holder.timeV.setText(entity.getStartTime() + " - " + entity.getEndTime());
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView iconV;
            public TextView titleV;
            public TextView briefV;
            public TextView timeV;
        }
    }

    /**
     * Moves the inner ListView to its top position, which needs onCreateView to have run first.
     */
    public void scrollToFirstItem() {
        mPullToRefreshListView.getRefreshableView().setSelection(0);
    }

    /**
     * Replaces the {phoneNo}, {openId} and {userName} placeholders with the current user's values,
     * so "a?u={userName}" with user name "demo" becomes "a?u=demo". String.replace needs each
     * replacement value to be non-null.
     */
    private String handleUrl(String url) {
        Log.i("activityUrl", "openId == null" + (UserHelper.getInstance().getOpenId() == null));
        return url.replace("{phoneNo}", UserHelper.getInstance().getPhoneNo())
                .replace("{openId}", UserHelper.getInstance().getOpenId())
                .replace("{userName}", UserHelper.getInstance().getUserName());
    }
}
