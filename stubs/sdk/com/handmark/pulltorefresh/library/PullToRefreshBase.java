// Stand-in for the PullToRefresh library's PullToRefreshBase: wraps a refreshable view; a drag past a
// threshold at the mode's end calls onRefresh once and shows that end's loading row until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Only two modes exist here, unlike the library, whose Mode also has DISABLED, BOTH and
     * MANUAL_REFRESH_ONLY, so a list cannot be pulled from both ends.
     */
    public static enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int START = 0, END = 1, PULL = 0, RELEASE = 1, REFRESHING = 2;
    private final CharSequence[][] mLabels = { { "下拉刷新…", "放开以刷新…", "正在载入…" },
            { "上拉加载更多…", "放开以加载…", "正在载入…" } };
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    private boolean mPastThreshold;
    private float mDownY;

    PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        mRefreshableView = refreshableView;
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // Whether the refreshable view is scrolled to its start (start) or end (!start).
    abstract boolean isReadyForPull(boolean start);

    // Shows the loading row at that end with the label, or hides it when label is null.
    abstract void showLoadingRow(boolean start, CharSequence label);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                set(PULL, label);
            }

            public void setReleaseLabel(CharSequence label) {
                set(RELEASE, label);
            }

            public void setRefreshingLabel(CharSequence label) {
                set(REFRESHING, label);
            }

            private void set(int state, CharSequence label) {
                if (includeStart) {
                    mLabels[START][state] = label;
                }
                if (includeEnd) {
                    mLabels[END][state] = label;
                }
            }
        };
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        showLoadingRow(true, null);
        showLoadingRow(false, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean start = mMode == Mode.PULL_FROM_START;
        int end = start ? START : END;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPastThreshold = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mRefreshing && mListener != null) {
                boolean pulling = (start ? dy > 0 : dy < 0) && isReadyForPull(start);
                mPastThreshold = pulling
                        && Math.abs(dy) > 60 * getResources().getDisplayMetrics().density;
                showLoadingRow(start, pulling ? mLabels[end][mPastThreshold ? RELEASE : PULL] : null);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mRefreshing && mPastThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                mRefreshing = true;
                showLoadingRow(start, mLabels[end][REFRESHING]);
                final OnRefreshListener<T> listener = mListener;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRefresh(PullToRefreshBase.this);
                    }
                });
            } else if (!mRefreshing) {
                showLoadingRow(start, null);
            }
            mPastThreshold = false;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
