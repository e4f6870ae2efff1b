// Stand-in for the PullToRefresh library's PullToRefreshListView: a ListView whose first row is the
// library's own non-selectable header (the pull-from-start loading row) and whose last is the end loading row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final TextView mHeaderLabel;
    private final TextView mFooterLabel;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context, attrs));
        ListView list = getRefreshableView();
        list.setId(android.R.id.list);
        list.setVisibility(View.VISIBLE);
        mHeaderLabel = addLoadingRow(list, true);
        mFooterLabel = addLoadingRow(list, false);
    }

    /**
     * Each loading row in this stub is just one centred text label, shown only while
     * showLoadingRow gives it a non-null label; the library's own loading layout also has an
     * indicator image and a progress spinner.
     */
    private static TextView addLoadingRow(ListView list, boolean header) {
        FrameLayout row = new FrameLayout(list.getContext());
        TextView label = new TextView(list.getContext());
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 20, 0, 20);
        label.setVisibility(View.GONE);
        row.addView(label, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (header) {
            list.addHeaderView(row, null, false);
        } else {
            list.addFooterView(row, null, false);
        }
        return label;
    }

    @Override
    boolean isReadyForPull(boolean start) {
        ListView list = getRefreshableView();
        int n = list.getChildCount();
        if (n == 0) {
            return true;
        }
        return start ? list.getFirstVisiblePosition() <= 1
                && list.getChildAt(0).getTop() >= list.getPaddingTop()
                : list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    void showLoadingRow(boolean start, CharSequence label) {
        TextView row = start ? mHeaderLabel : mFooterLabel;
        row.setText(label);
        row.setVisibility(label == null ? View.GONE : View.VISIBLE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
