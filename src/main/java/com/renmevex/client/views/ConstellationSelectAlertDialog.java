/*
 * Dialog listing the names from a string-array resource that reports a tapped name and its index
 * to a ConstellationClickedListener. Every constructor loads the array through init, and onCreate
 * inflates the layout and wires up the list in initView. The previous choice given to the
 * constructor decides both where the list scrolls and which row the adapter marks. The dialog does
 * not dismiss itself when a row is tapped.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.sdk.util.StringUtils;

public class ConstellationSelectAlertDialog extends AlertDialog {

	public static interface ConstellationClickedListener {
		public void onConstellationSelect(ConstellationSelectAlertDialog constellationDialog, String content, int position);
	}
	
	String[] mConstellations;
	private ListView mConstellationList;
	private ConstellationAdapter mConstellationAdapter;
	private Context  mContext;
	
	//已选中星座
	private String   lastConstellation;
	ConstellationClickedListener  mConstellationClickedListener;

	public ConstellationSelectAlertDialog(Context context) {
		super(context);
		init(context);
	}

	public ConstellationSelectAlertDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	public ConstellationSelectAlertDialog(Context context, String lastConstellation, ConstellationClickedListener listener) {
		super(context);
		this.lastConstellation = lastConstellation;
		this.mConstellationClickedListener = listener;
		init(context);
	}

	public ConstellationSelectAlertDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		// Loaded in every constructor, before onCreate, so the array is ready when initView builds
		// the adapter.
		mConstellations = context.getResources().getStringArray(R.array.constellations);
	}
	
	private void initView() {
		mConstellationList = (ListView) findViewById(R.id.constellation_list);
		mConstellationAdapter = new ConstellationAdapter(mContext, mConstellations);
		mConstellationList.setAdapter(mConstellationAdapter);	
		
		// Scrolls to the first row equal to the previous choice. With no previous choice, or one
		// that is not in the array, it scrolls to row 0.
		if(!StringUtils.isEmpty(lastConstellation)) {
			boolean selected = false;
			for(int index = 0; index < mConstellations.length; index++) {
				if(mConstellations[index].equals(lastConstellation)) {
					mConstellationList.setSelection(index);
					selected = true;
					break;
				}
			}	
			
			if(!selected) {
				mConstellationList.setSelection(0);
			}
		} else {
			mConstellationList.setSelection(0);
		}
		
		// The adapter is built over this same array, so a click position indexes it directly.
		mConstellationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mConstellationClickedListener != null) {
					mConstellationClickedListener.onConstellationSelect(ConstellationSelectAlertDialog.this, mConstellations[position], position);
				}
			
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_constellation_select);

		initView();
	}
	
	class ConstellationAdapter extends BaseAdapter {
		
		class ViewHolder {
			public TextView  mLabel;
			public ImageView mSelectIndicator;
		}
		
		private String[]  mConstellations;
		private Context   mContext;
		
		public ConstellationAdapter(Context context, String[] constellations) {
			this.mConstellations = constellations;
			mContext = context;
		}
		

		@Override
		public int getCount() {
			return mConstellations == null ? 0 : mConstellations.length;
		}

		@Override
		public Object getItem(int position) {
			return mConstellations == null ? null : mConstellations[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, matching the index passed to the listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// Recycled rows carry their ViewHolder in the tag, so the two child views are looked
			// up only when a row is first inflated.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.constellation_list_item, null);
				viewHolder.mLabel = (TextView) convertView.findViewById(R.id.label_constellation);
				viewHolder.mSelectIndicator = (ImageView) convertView.findViewById(R.id.constellation_selected_indicator);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
				
			
			String constellation = mConstellations[position];
			viewHolder.mLabel.setText(constellation);
			
			//设置选中标记
			if(lastConstellation != null && lastConstellation.equals(constellation)) {
				viewHolder.mSelectIndicator.setVisibility(View.VISIBLE);
				
			} else if(position == 0 && StringUtils.isEmpty(lastConstellation)) {
				viewHolder.mSelectIndicator.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mSelectIndicator.setVisibility(View.INVISIBLE);
			}
			
			
			return convertView;
		}
		
		
	}
}
