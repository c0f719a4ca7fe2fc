/*
 * Builds a fixed six-row side menu. Row 0 holds switch-mode and screenshot entries, rows 1 and 2
 * hold sensitivity seek bars, row 3 the shake and sound switches, and rows 4 and 5 two-part action
 * entries. Settings are read from and written to SavePreferencesData: seek bars save when a drag
 * ends, switches on each toggle. Clickable entries have their view id replaced by a string or
 * drawable resource id, which mBtnClicked forwards to MenuClickedListener, so the host tells
 * entries apart by those resource ids. The getters expose the seek bars and switches created by
 * the latest getView calls.
 */
package com.calberio.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.view.SwitchButton;

public class MenuListAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	private int[] images;
	private LayoutInflater inflater;
	private SwitchButton mShakeSwitch;
	private SwitchButton mSoundSwitch;
	private SeekBar mMouseSeekBar;
	private SeekBar mGravitySeekBar;
	private SavePreferencesData savePreferencesData;

	public MenuListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		items = new String[] { context.getString(R.string.switch_model) };
		images = new int[] { R.drawable.switch_model };
		savePreferencesData = SavePreferencesData
				.getSavePreferencesData(this.context);
	}

	/**
	 * While this is null, menu taps are dropped.
	 */
	private MenuClickedListener mMenuClickedListener;

	public void setOnMenuClickedListener(MenuClickedListener l) {
		this.mMenuClickedListener = l;
	}

	public SeekBar getMouseSeekBar() {
		return mMouseSeekBar;
	}

	public SeekBar getGravitySeekBar() {
		return mGravitySeekBar;
	}

	public SwitchButton getSoundSwitchView() {
		return mSoundSwitch;
	}

	public SwitchButton getShakeSwitchView() {
		return mShakeSwitch;
	}

	/**
	 * Reloads the stored values into whichever bars getView has already created. The defaults 4
	 * and 6 match those used in getView.
	 */
	public void setSeekBar() {
		if (null != mMouseSeekBar)
			mMouseSeekBar.setProgress(savePreferencesData.getIntegerData(
					"mouse_sensitivity", 4));
		if (null != mGravitySeekBar)
			mGravitySeekBar.setProgress(savePreferencesData.getIntegerData(
					"gsensor_sensitivity", 6));
	}

	@Override
	public int getCount() {
		// One icon row plus five more, giving positions 0 to 5, each handled in getView.
		return 1 + 5;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item data; getView tells them apart by position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row and the view fields point to
		// the most recent one.
		View view = null;
		if (position == 0) {
			view = inflater.inflate(R.layout.menu_list_item, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.imageView_list_item);
			img.setImageResource(R.drawable.switch_model);
			TextView txt = (TextView) view
					.findViewById(R.id.textView_list_item);
			txt.setText(context.getString(R.string.switch_model));

			RelativeLayout rlSwitchMode = (RelativeLayout) view
					.findViewById(R.id.switch_mode);
			// After this, the row can no longer be found by R.id.switch_mode, and a tap reports
			// R.string.switch_model to the listener.
			rlSwitchMode.setId(R.string.switch_model);
			rlSwitchMode.setOnClickListener(mBtnClicked);

			ImageView img2 = (ImageView) view
					.findViewById(R.id.imageView_list_item2);
			img2.setImageResource(R.drawable.screenshots_indicator);
			TextView txt2 = (TextView) view
					.findViewById(R.id.textView_list_item2);
			txt2.setText(context.getString(R.string.screenshots));
			
			RelativeLayout rlScreenShot = (RelativeLayout) view
					.findViewById(R.id.screen_shot);
			rlScreenShot.setId(R.string.screenshots);
			rlScreenShot.setOnClickListener(mBtnClicked);
		} else if (1 == position || 2 == position) {
			view = inflater.inflate(R.layout.slidemenu_autoconfig_seekbar, null);
			TextView seekbarTxt = (TextView) view
					.findViewById(R.id.seekbarLabel);
			SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
			// Progress runs from 0 to 9, so the stored defaults 4 and 6 fall inside the range.
			seekBar.setMax(9);
			seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
			if (1 == position) {
				seekbarTxt.setText(context.getResources().getString(
						R.string.mouse_sensitivity));
				// The fixed ids let the shared change listener decide which preference key to
				// write.
				seekBar.setId(R.id.seekBar1);
				mMouseSeekBar = seekBar;
				mMouseSeekBar.setProgress(savePreferencesData.getIntegerData(
						"mouse_sensitivity", 4));
			} else {
				seekbarTxt.setText(context.getResources().getString(
						R.string.gsensor_sensitivity));
				seekBar.setId(R.id.seekBar2);
				mGravitySeekBar = seekBar;
				mGravitySeekBar.setProgress(savePreferencesData.getIntegerData(
						"gsensor_sensitivity", 6));
			}
		} else if (3 == position) {
			view = inflater.inflate(R.layout.slidemenu_autoconfig_slide_btn_item, null);
			mShakeSwitch = (SwitchButton) view.findViewById(R.id.imageButton_shake_switch);
			mSoundSwitch = (SwitchButton) view.findViewById(R.id.imageButton_sound_switch);
			
			// A stored 1 means on and any other value off; a missing key defaults to on.
			if (savePreferencesData
					.getIntegerData("key_shake_switch", 1) == 1) {
				mShakeSwitch.setCheck(true);
			} else {
				mShakeSwitch.setCheck(false);
			}
			
			mShakeSwitch.SetOnChangedListener(new SwitchButton.onChangeListener() {
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						savePreferencesData.putIntegerData("key_shake_switch", 1);
					} else {
						savePreferencesData.putIntegerData("key_shake_switch", 0);
					}
				}
			});
			
			if (savePreferencesData
					.getIntegerData("key_sound_switch", 1) == 1) {
				mSoundSwitch.setCheck(true);
			} else {
				mSoundSwitch.setCheck(false);
			}
			
			mSoundSwitch.SetOnChangedListener(new SwitchButton.onChangeListener() {
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						savePreferencesData.putIntegerData("key_sound_switch", 1);
					} else {
						savePreferencesData.putIntegerData("key_sound_switch", 0);
					}
				}
			});
		} else {
			view = inflater.inflate(R.layout.slidemenu_common_item, null);
			ImageView lFirst = (ImageView) view.findViewById(R.id.lable_one_img);
			TextView lFirstTxt = (TextView) view.findViewById(R.id.lable_one_txt);
			ImageView lSecond = (ImageView) view.findViewById(R.id.lable_two_img);
			TextView lSecondTxt = (TextView) view.findViewById(R.id.lable_two_txt);
			View partOne = view.findViewById(R.id.part_one);
			View partTwo = view.findViewById(R.id.part_two);
			
			// Both halves share one click listener; the ids set below are drawable ids, so for
			// example tapping the left half of row 4 reports R.drawable.ic_same_screen.
			partOne.setOnClickListener(mBtnClicked);
			partTwo.setOnClickListener(mBtnClicked);
			if (4 == position) {
				lFirst.setBackgroundResource(R.drawable.ic_same_screen);
				lFirstTxt.setText(R.string.same_screen);
				
				lSecond.setBackgroundResource(R.drawable.ic_autoconfig_remote_control);
				lSecondTxt.setText(R.string.remote_control);
				
				partOne.setId(R.drawable.ic_same_screen);
				partTwo.setId(R.drawable.ic_autoconfig_remote_control);
			} else if (5 == position) {
				lFirst.setBackgroundResource(R.drawable.ic_correction);
				lFirstTxt.setText(R.string.calibration);
				
				lSecond.setBackgroundResource(R.drawable.exit_game);
				lSecondTxt.setText(R.string.exit);
				partOne.setId(R.drawable.ic_correction);
				partTwo.setId(R.drawable.exit_game);
			}
		}

		return view;
	}

	View.OnClickListener mBtnClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMenuClickedListener != null)
				mMenuClickedListener.onClicked(v.getId());
		}
	};

	/**
	 * Writes only when the user releases the bar, not on each progress step, and only for the two
	 * known ids.
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getId() == R.id.seekBar1) {
				savePreferencesData.putIntegerData("mouse_sensitivity",
						seekBar.getProgress());
			} else if (seekBar.getId() == R.id.seekBar2) {
				savePreferencesData.putIntegerData("gsensor_sensitivity",
						seekBar.getProgress());
			}
			// Echoes the saved value as plain text, for example "7".
			Toast.makeText(context, seekBar.getProgress() + "", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	/**
	 * Receives the resource id given to the tapped entry by getView.
	 */
	public interface MenuClickedListener {
		void onClicked(int id);
	}
}
