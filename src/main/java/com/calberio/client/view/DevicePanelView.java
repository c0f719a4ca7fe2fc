/*
 * Builds a device panel from the device_panel layout. Its wifi_control_part container shows one of
 * three panes: a Wi-Fi-off pane, a no-device pane, or the display part with a search spinner, the
 * current Wi-Fi name and the device list. onFinishInflate looks up the views, wires the help,
 * Wi-Fi-settings and enter-offline buttons, detaches the Wi-Fi-off pane while keeping a reference
 * to it, then calls showSearchFinished to pick the first pane. Callers then move between states
 * with showWIFIIndicatorPart, showSearching and showSearchFinished. Enter-offline clicks are
 * handed to an optional EnterOfflineListener.
 */
package com.calberio.client.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.calberio.client.activity.OfflineActivity;
import com.calberio.client.utils.WifiHelper;

public class DevicePanelView extends FrameLayout {

    // 实际显示部分
    private LinearLayout mActualDisplayPartV;
    // 离线部分
    private LinearLayout offlinePartV;
    /**
     * Container that hosts the shown pane; each show method compares only its child 0 and, when
     * that is not the wanted pane, removes all children and adds the wanted one.
     */
    private FrameLayout mWifiControlPartV;
    /**
     * Taken from child position 1 of mWifiControlPartV before the Wi-Fi-off pane is removed;
     * holding the reference lets the pane be added back after removeAllViews.
     */
    private ViewGroup mNoTVPartV;
    /**
     * Taken from child position 0 and then detached in onFinishInflate, so it appears only when
     * showWIFIIndicatorPart adds it back.
     */
    private ViewGroup mNotOpenWifiPartV;
    private Button mOfflineHelpButton;
    private Button mEnterOfflineButton;
    // 关于WiFi按钮变化部分
    private Button mStartSearchBtn;
    private TextView mCurrentWifiTxtV;
    private TextView mLabelSearchDeviceTxtV;
    private RelativeLayout mSearchAnimationContainer;
    private ImageButton mScanningView;
    private TextView mScanningStateTxtV;
    private TextView mCheckNetworkTxtV;
    private ListView mDeviceListView;
    
    // 剩余的控制变量或常量
    
    private Animation loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    
    /**
     * True only while the constructor inflates device_panel into this view, so an onFinishInflate
     * call arriving during that inflation skips the lookups and wiring that need the finished
     * hierarchy.
     */
    private boolean mMerging = false;
    
    /**
     * Shared by all three enter-offline buttons; while it is null those clicks do nothing.
     */
    private EnterOfflineListener clickOfflineListener;
    
    /**
     * Asked only by showSearchFinished whether any device is known; the background colours use the
     * static DeviceManager.isConnected instead.
     */
    private DeviceManager mDeviceManager;
    
    /**
     * Callback fired by enter_offline1, enter_offline2 and enter_offline3; the panel only forwards
     * the click.
     */
    public static interface EnterOfflineListener {
        public void onClickOfflineButton();
    }

    public DevicePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMerging = true;
        LayoutInflater.from(context).inflate(R.layout.device_panel, this);
        mDeviceManager = DeviceManager.getInstance(context.getApplicationContext());
        mMerging = false;
    }

    public DevicePanelView(Context context) {
        // Chains to the three-argument constructor with null attributes and style 0, so every
        // construction path runs the same inflation.
        this(context, null);
    }

    public DevicePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setClickOfflineListener(EnterOfflineListener clickOfflineListener){
        this.clickOfflineListener = clickOfflineListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All the view fields stay null until this block runs with mMerging false, which is why
        // most show methods null-check each view before touching it.
        if (!mMerging) {
            offlinePartV = (LinearLayout) findViewById(R.id.offline_part);
            mStartSearchBtn = (Button) findViewById(R.id.start_search);
            mCurrentWifiTxtV = (TextView) findViewById(R.id.current_wifi_name);
            mLabelSearchDeviceTxtV = (TextView) findViewById(R.id.label_already_search_device);
            mSearchAnimationContainer = (RelativeLayout) findViewById(R.id.search_container);
            mScanningView = (ImageButton) findViewById(R.id.devices_scanning);
            mScanningStateTxtV = (TextView) findViewById(R.id.scanning_state);
            mCheckNetworkTxtV = (TextView) findViewById(R.id.check_network);
            mDeviceListView = (ListView) findViewById(R.id.devices_list);
            mWifiControlPartV = (FrameLayout) findViewById(R.id.wifi_control_part);
            
            mOfflineHelpButton = (Button)findViewById(R.id.offline_help1);
            mActualDisplayPartV = (LinearLayout) findViewById(R.id.actual_display_part);

            // Panes are read by position, so the layout must keep the Wi-Fi-off pane at index 0
            // and the no-device pane at index 1, and this must happen before removeViewAt(0)
            // shifts them.
            mNotOpenWifiPartV = (ViewGroup) mWifiControlPartV.getChildAt(0);
            mNoTVPartV = (ViewGroup) mWifiControlPartV.getChildAt(1);

            mEnterOfflineButton = (Button) findViewById(R.id.enter_offline1);
            mEnterOfflineButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set or replaced after
                    // inflation.
                    if(clickOfflineListener!=null){
                        clickOfflineListener.onClickOfflineButton();
                    }
                }
            });
            
            // "没有打开Wi-Fi"部分的按钮
            mNotOpenWifiPartV.findViewById(R.id.open_wifi).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK lets the Wi-Fi settings screen start even when
                    // getContext() is not an Activity.
                    getContext().startActivity(
                            new Intent().setAction(Settings.ACTION_WIFI_SETTINGS)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });

            mNotOpenWifiPartV.findViewById(R.id.offline_help2).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), OfflineActivity.class));
                }
            });
            mNotOpenWifiPartV.findViewById(R.id.enter_offline2).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickOfflineListener!=null){
                                clickOfflineListener.onClickOfflineButton();
                            }
                        }
                    });
            mOfflineHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), OfflineActivity.class));
                }
            });
            // "没有发现设备"部分的按钮
            mNoTVPartV.findViewById(R.id.offline_help3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), OfflineActivity.class));
                }
            });
            mNoTVPartV.findViewById(R.id.open_wifi3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(
                            new Intent().setAction(Settings.ACTION_WIFI_SETTINGS)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
            mNoTVPartV.findViewById(R.id.enter_offline3).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(clickOfflineListener!=null){
                                clickOfflineListener.onClickOfflineButton();
                            }
                        }
                    });
            
            // Detaches the Wi-Fi-off pane; its buttons stay wired because they were reached
            // through the held mNotOpenWifiPartV reference, and the no-device pane now sits at
            // child 0.
            mWifiControlPartV.removeViewAt(0);

            // Together with the rotation built at the field, this gives one full 0 to 360 degree
            // turn around the view's own centre every 1000 ms, repeating without end at constant
            // speed.
            loadingAnimation.setDuration(1000);
            loadingAnimation.setFillAfter(true); // 停留在最后一帧
            loadingAnimation.setRepeatCount(Animation.INFINITE); // 设置无限制循环
            loadingAnimation.setInterpolator(new LinearInterpolator()); // 设计匀速运动
            // Fills in the Wi-Fi name once at inflation; showSearching and showSearchFinished
            // refresh it again later.
            mCurrentWifiTxtV.setText(getResources().getString(
                    R.string.format_current_wifi, WifiHelper.getConnectedWifiName(getContext())));
            

            // Picks the first pane: with a known device the display part and list, otherwise the
            // no-device pane, which after the removal above is already child 0, so nothing is
            // swapped.
            showSearchFinished();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes the touch only inside a top band as tall as mActualDisplayPartV; returning
        // false on a down means this panel gets no more of that gesture. Example: with a 600 px
        // tall display part, y 450 is consumed and y 700 is not.
        return inRangeOfView(mActualDisplayPartV, ev);
    }

    /**
     * Compares only the touch y, in this panel's coordinates, with the view's height; x and the
     * view's own top offset play no part.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int y = (int) ev.getY();
        return y < view.getHeight();
    }
    
    /**
     * Does nothing if called before onFinishInflate has set mCheckNetworkTxtV.
     */
    public void setCheckCheckNetworkTxtVText(int resId){
        if(mCheckNetworkTxtV!=null){
            mCheckNetworkTxtV.setText(resId);
        }
    }
    
    public void setCheckCheckNetworkTxtVText(String text){
        mCheckNetworkTxtV.setText(text);
    }
    
    /**
     * 将面板显示成：没有打开wifi时
     */
    public void showWIFIIndicatorPart() {
        // Skips removeAllViews and addView when the pane is already child 0, so repeated calls
        // leave the hierarchy untouched.
        if (mWifiControlPartV.getChildAt(0) != mNotOpenWifiPartV) {
            mWifiControlPartV.removeAllViews();
            mWifiControlPartV.addView(mNotOpenWifiPartV);
        }
    }
    
    public boolean isShowWIFIIndicatorPart(){
        // True only when the Wi-Fi-off pane is child 0 of the container.
        return mWifiControlPartV.getChildAt(0)==mNotOpenWifiPartV;
    }

    /**
     * 将面板显示成：搜索中的状态
     */
    public void showSearching() {
        // Same swap as the other show methods, here making the display part the container's only
        // child.
        if (mWifiControlPartV.getChildAt(0) != mActualDisplayPartV) {
            mWifiControlPartV.removeAllViews();
            mWifiControlPartV.addView(mActualDisplayPartV);
        }

        if (mActualDisplayPartV != null) {
            if (mActualDisplayPartV.getVisibility() != View.VISIBLE) {
                mActualDisplayPartV.setVisibility(VISIBLE);
            }
        }
        
        if (mStartSearchBtn != null) {
            if (mStartSearchBtn.getVisibility() != View.VISIBLE) {
                mStartSearchBtn.setVisibility(VISIBLE);
            }
        }

        if (mCurrentWifiTxtV != null) {
            // The name is refreshed and hidden only when the label is visible; an already hidden
            // label keeps its old text.
            if (mCurrentWifiTxtV.getVisibility() == View.VISIBLE) {
                mCurrentWifiTxtV.setText(getResources().getString(
                        R.string.format_current_wifi, WifiHelper.getConnectedWifiName(getContext())));
                mCurrentWifiTxtV.setVisibility(GONE);
            }
        }

        if (mLabelSearchDeviceTxtV != null) {
            if (mLabelSearchDeviceTxtV.getVisibility() == View.VISIBLE) {
                mLabelSearchDeviceTxtV.setVisibility(GONE);
            }
        }
        
        if(mCheckNetworkTxtV != null) {
            if(mCheckNetworkTxtV.getVisibility() == View.VISIBLE) {
                mCheckNetworkTxtV.setVisibility(GONE);
            }
        }

        if (mSearchAnimationContainer != null) {
            if (mSearchAnimationContainer.getVisibility() != View.VISIBLE) {
                mSearchAnimationContainer.setVisibility(View.VISIBLE);
            }
        }

        if (mScanningStateTxtV != null) {
            // Text and visibility are set on every call, unlike the checked updates around it.
            mScanningStateTxtV.setText(R.string.searching_device);
            mScanningStateTxtV.setVisibility(View.VISIBLE);
        }

        if (mDeviceListView != null) {
            if (mDeviceListView.getVisibility() != View.VISIBLE) {
                mDeviceListView.setVisibility(VISIBLE);
            }
        }

        if (mScanningView != null) {
            // Starting only when no animation is attached keeps repeated calls from restarting the
            // spin; clearAnimation in showSearchFinished sets it back to null so the next search
            // starts it again.
            if (mScanningView.getAnimation() == null) {
                mScanningView.startAnimation(loadingAnimation);
            }
        }

        if (mActualDisplayPartV != null) {
            // The colour follows the static connection flag, not mDeviceManager.hasDevice.
            if (DeviceManager.isConnected()) {
                mActualDisplayPartV.setBackgroundColor(getResources().getColor(R.color.device_panel_has_device_background));
            } else {
                mActualDisplayPartV.setBackgroundColor(getResources().getColor(R.color.device_panel_background));
            }
        }
        
        if (offlinePartV != null) {
            // The offline part is hidden while searching and shown again by showSearchFinished
            // when devices exist.
            if (offlinePartV.getVisibility() != View.GONE) {
                offlinePartV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将面板显示成：搜索结束的状态（有设备时显示设备列表，否则显示没有发现设备的部分）
     */
    public void showSearchFinished() {
        // Chooses between the two outcomes; the value is also logged under the tag hasDevice.
        boolean hasDevice = mDeviceManager.hasDevice();
        if (hasDevice) {
            if (mWifiControlPartV.getChildAt(0) != mActualDisplayPartV) {
                mWifiControlPartV.removeAllViews();
                mWifiControlPartV.addView(mActualDisplayPartV);
            }

            if (mActualDisplayPartV != null) {
                if (mActualDisplayPartV.getVisibility() != View.VISIBLE) {
                    mActualDisplayPartV.setVisibility(VISIBLE);
                }
            }
            
            if (mStartSearchBtn != null) {
                if (mStartSearchBtn.getVisibility() != View.VISIBLE) {
                    mStartSearchBtn.setVisibility(VISIBLE);
                }
            }

            if (mScanningView != null) {
                // Stops the spin started by showSearching and leaves getAnimation null for the
                // next search.
                mScanningView.clearAnimation();
            }

            Log.i("hasDevice", hasDevice+"");
            if (mCurrentWifiTxtV != null) {
                mCurrentWifiTxtV.setVisibility(View.VISIBLE);
                mCurrentWifiTxtV.setText(getResources().getString(
                        R.string.format_current_wifi, WifiHelper.getConnectedWifiName(getContext())));
            }

            if (mLabelSearchDeviceTxtV != null) {
                mLabelSearchDeviceTxtV.setVisibility(View.VISIBLE);
            }

            if (mSearchAnimationContainer != null) {
                mSearchAnimationContainer.setVisibility(View.GONE);
            }

            if (mScanningStateTxtV != null) {
                mScanningStateTxtV.setVisibility(View.GONE);
            }

            if (mCheckNetworkTxtV != null) {
                mCheckNetworkTxtV.setVisibility(View.GONE);
            }

            if (mDeviceListView != null) {
                mDeviceListView.setVisibility(VISIBLE);
            }

            if (mActualDisplayPartV != null) {
                if (DeviceManager.isConnected()) {
                    mActualDisplayPartV.setBackgroundColor(getResources().getColor(R.color.device_panel_has_device_background));
                } else {
                    mActualDisplayPartV.setBackgroundColor(getResources().getColor(R.color.device_panel_background));
                }
            }
            
            if (offlinePartV != null) {
                if (offlinePartV.getVisibility() != View.VISIBLE) {
                    offlinePartV.setVisibility(View.VISIBLE);
                }
            }
            
        } else {
            // 没有找到设备的话显示"没有发现设备"部分
            if (mWifiControlPartV.getChildAt(0) != mNoTVPartV) {
                // Without devices only the pane is swapped; the display part's visibilities and
                // the scanning view's animation are left as they were.
                mWifiControlPartV.removeAllViews();
                mWifiControlPartV.addView(mNoTVPartV);
            }
        }

    }
}
