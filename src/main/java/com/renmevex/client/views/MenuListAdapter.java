/*
 * Adapter for a fixed six-row side menu: a switch-model row, two sensitivity sliders and three
 * rows that each hold two buttons. Button clicks go through mBtnClicked to the registered
 * MenuClickedListener with the clicked view's ID. getView sets that ID to a string or drawable
 * resource ID so the listener can tell the buttons apart. Slider values are loaded from and saved
 * to PhoneHelper under two keys, and getView keeps the latest slider views so setSeekBar can
 * reload them.
 */
package com.renmevex.client.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.utils.PhoneHelper;

public class MenuListAdapter extends BaseAdapter {

	/**
	 * Clicks are ignored until a listener has been set.
	 */
	View.OnClickListener mBtnClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != mMenuClickedListener) {
				mMenuClickedListener.onClicked(v.getId());
			}
		}
	};

	private String[] items;
	private int[] images;
	Context context;
	private LayoutInflater inflater;
	private SeekBar mMouseSeekBar;
	private SeekBar mGravitySeekBar;

	PhoneHelper savePreferencesData;

	/**
	 * Saves only when a drag ends, so setProgress calls made while loading neither write back nor
	 * show a toast.
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getId() == R.id.seekBar1) {
				savePreferencesData.putInt("mouse_sensitivity",
						seekBar.getProgress());
			} else if (seekBar.getId() == R.id.seekBar2) {
				savePreferencesData.putInt("gsensor_sensitivity",
						seekBar.getProgress());
			}
			// Shows the saved value, 0 to 9, as a toast.
			Toast.makeText(context, seekBar.getProgress()+"",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	public MenuListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// One entry each, used only by row 0.
		this.items = new String[] { context.getString(R.string.switch_model) };
		this.images = new int[] { R.drawable.switch_model };
		savePreferencesData = PhoneHelper.getInstance(this.context);
	}

	@Override
	public int getCount() {
		// The row count is fixed and does not depend on items.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public SeekBar getGravitySeekBar() {
		return mGravitySeekBar;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public SeekBar getMouseSeekBar() {
		return mMouseSeekBar;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so each call for rows 1 and 2
	 * replaces the stored slider reference.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position == 0) {
			view = inflater.inflate(R.layout.menu_list_item, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.imageView_list_item);
			img.setImageResource(images[position]);
			TextView txt = (TextView) view
					.findViewById(R.id.textView_list_item);
			txt.setText(items[position]);
			// The string resource ID doubles as the click ID passed to the listener.
			view.setId(R.string.switch_model);
			view.setOnClickListener(mBtnClicked);
		} else if (1 == position || 2 == position) {
			view = inflater.inflate(R.layout.slidemenu_autoconfig_seekbar, null);
			TextView seekBarLabel = (TextView) view
					.findViewById(R.id.seekbarLabel);
			SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
			// Range 0 to 9; the saved value defaults to 4 for mouse and 6 for gravity sensitivity.
			seekBar.setMax(9);
			seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
			if (1 == position) {
				seekBarLabel.setText(context.getResources().getString(
						R.string.mouse_sensitivity));
				// Replaces the layout's shared ID so the change listener can tell the two sliders
				// apart.
				seekBar.setId(R.id.seekBar1);
				mMouseSeekBar = seekBar;
				mMouseSeekBar.setProgress(savePreferencesData.getInt(
						"mouse_sensitivity", 4));
			} else {
				seekBarLabel.setText(context.getResources().getString(
						R.string.gsensor_sensitivity));
				seekBar.setId(R.id.seekBar2);
				mGravitySeekBar = seekBar;
				mGravitySeekBar.setProgress(savePreferencesData.getInt(
						"gsensor_sensitivity", 6));
			}
		} else {
			view = inflater.inflate(R.layout.slidemenu_volum_item, null);
			ImageView lableOneImg = (ImageView) view
					.findViewById(R.id.lable_one_img);
			TextView lableOneTxt = (TextView) view
					.findViewById(R.id.lable_one_txt);
			ImageView lableTwoImg = (ImageView) view
					.findViewById(R.id.lable_two_img);
			TextView lableTwoTxt = (TextView) view
					.findViewById(R.id.lable_two_txt);

			View partOne = view.findViewById(R.id.part_one);
			View partTwo = view.findViewById(R.id.part_two);
			partOne.setOnClickListener(mBtnClicked);
			partTwo.setOnClickListener(mBtnClicked);

			if (3 == position) {
				lableOneImg.setBackgroundResource(R.drawable.volume_down);
				lableOneTxt.setText(R.string.volume);
				lableTwoImg.setBackgroundResource(R.drawable.volume_up);
				lableTwoTxt.setText(R.string.volume);
				// Drawable resource IDs act as the click IDs of the two halves in each of rows 3
				// to 5.
				partOne.setId(R.drawable.volume_down);
				partTwo.setId(R.drawable.volume_up);
			} else if (4 == position) {
				lableOneImg.setBackgroundResource(R.drawable.screenshots_indicator);
				lableOneTxt.setText(R.string.screenshots);
				lableTwoImg.setBackgroundResource(R.drawable.setting);
				lableTwoTxt.setText(R.string.setting);
				partOne.setId(R.drawable.screenshots_indicator);
				partTwo.setId(R.drawable.setting);
			} else if (5 == position) {
				lableOneImg.setBackgroundResource(R.drawable.back);
				lableOneTxt.setText(R.string.back);
				lableTwoImg.setBackgroundResource(R.drawable.exit_game);
				lableTwoTxt.setText(R.string.exit);
				partOne.setId(R.drawable.back);
				partTwo.setId(R.drawable.exit_game);
			}
		}
		return view;
	}

	MenuClickedListener mMenuClickedListener;

	/**
	 * 菜单点击事件
	 */
	public void setOnMenuClickedListener(MenuClickedListener listener) {
		mMenuClickedListener = listener;
	}

	/**
	 * Reloads both sliders from saved values and skips any that getView has not created yet.
	 */
	public void setSeekBar() {
		if (mMouseSeekBar != null)
			mMouseSeekBar.setProgress(savePreferencesData.getInt(
					"mouse_sensitivity", 4));
		if (mGravitySeekBar != null)
			mGravitySeekBar.setProgress(savePreferencesData.getInt(
					"gsensor_sensitivity", 6));
	}

	public interface MenuClickedListener {
		public void onClicked(int id);
	}
}
