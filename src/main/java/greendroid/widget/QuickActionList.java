/*
 * Shows quick actions as a vertical text list inside the popup: the constructor inflates the list
 * layout and keeps its ListView, populateQuickActions installs a positional adapter and the click
 * listener and sizes the popup, and onMeasureAndLayout measures the content and chooses whether it
 * sits above or below the anchor. A tapped row is reported to the registered listener by its list
 * position, and the popup then closes if dismiss-on-click is set.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import java.util.List;

/**
 * A QuickActionList is a QuickActionWidget that displays a ListView in a popup window. Internally, it uses a
 * BaseAdapter to display the different QuickAction. It also provides the necessary ListView.OnItemClickListener to
 * handle QuickAction selection.
 * 
 * @see QuickAction
 * @see QuickActionWidget
 */
public class QuickActionList extends QuickActionWidget {

    private ListView mListView;

    public QuickActionList(Context context) {
        super(context);

        // The layout must be set before getContentView is read, or the list lookup has no view to
        // search.
        setContentView(R.layout.gd_quick_action_list);
        
        final View contentView = getContentView();
        mListView = (ListView) contentView.findViewById(R.id.gdi_list);
    }

    @Override
    protected void populateQuickActions(List<QuickAction> quickActions) {
        mListView.setAdapter(new QuickActionAdapter(quickActions));
        mListView.setOnItemClickListener(mInternalItemClickListener);

        // The popup is two fifths of the screen wide; multiplying before dividing keeps integer
        // precision, e.g. 1080 * 2 / 5 = 432.
        setWidth(getScreenWidth() * 2 / 5);  
    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Width is forced to the full screen width; only the measured height is used below to
        // place the popup.
        contentView.measure(MeasureSpec.makeMeasureSpec(getScreenWidth(), MeasureSpec.EXACTLY), LayoutParams.WRAP_CONTENT);

        final int rootHeight = contentView.getMeasuredHeight();
        final int arrowOffsetY = getArrowOffsetY();

        // We need to find if the widget is to be put on top or bottom of the
        // anchor
        final boolean onTop;
        final int showYValue = getShowYValue();
        final int deltaTop = anchorRect.top;
        final int deltaBottom = getScreenHeight() - anchorRect.bottom;
        // A showYValue of -1 picks the side with more room, and a tie goes below; e.g. anchor top
        // 300, anchor bottom 350, screen 800 gives 300 against 450, so below.
        if (showYValue == -1) {
            onTop = (deltaTop > deltaBottom ? true : false);
        } else {
            // A showYValue of 0 places the widget above the anchor
            onTop = (showYValue == 0);
        }

        // Above, the popup ends at the anchor top and moves down by the arrow offset so the arrow
        // overlaps the anchor: top 600, height 200, arrow 10 gives 410; below, it starts
        // arrow-offset pixels above the anchor bottom.
        setWidgetSpecs(onTop ? anchorRect.top - rootHeight + arrowOffsetY : anchorRect.bottom - arrowOffsetY, onTop);

        setAnimation(false);
    }

    private OnItemClickListener mInternalItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position equals the index in the list given to populateQuickActions, since the
            // adapter maps rows one to one.
            if (getOnQuickActionClickListener() != null) {
                getOnQuickActionClickListener().onQuickActionClicked(QuickActionList.this, position);
            }
            if (getDismissOnClick()) {
                dismiss();
            }
        }
    };

    private class QuickActionAdapter extends BaseAdapter {
        private List<QuickAction> mQuickActions;

        public QuickActionAdapter(List<QuickAction> actions) {
            mQuickActions = actions;
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            // Rows are resolved by position through getView; this returns no item object.
            return null;
        }

        public int getCount() {
            return mQuickActions.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and the cast relies on the item layout's root being a
            // TextView.
            TextView view = (TextView) convertView;
            if (view == null) {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                view = (TextView) mInflater.inflate(R.layout.calberio_quick_action_list_item, mListView, false);
            }

            final QuickAction quickAction = mQuickActions.get(position);
            view.setText(quickAction.mTitle);

            // The drawable is cleared when absent so a recycled row does not keep another action's
            // icon.
            if (quickAction.mDrawable != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(quickAction.mDrawable, null, null, null);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Colour 0 is fully transparent, removing any background from the item layout.
            view.setBackgroundColor(0);

            return view;
        }
    }
}
