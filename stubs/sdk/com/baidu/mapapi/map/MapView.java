// Stand-in for Baidu Map SDK's MapView: a plain view (no tiles drawn) holding the centre, zoom,
// overlays and one popup, with a linear projection of 360/(256*2^zoom) degrees per pixel.
// A tap hits the markers (last added first) and calls onTap; a drag moves the centre and
// reports onMapMoveFinish.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    GeoPoint mCenter = new GeoPoint(39915000, 116404000);
    float mZoom = 12;
    boolean mClickEnabled = true;
    boolean mScrollEnabled = true;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection();
    private final int mSlop;
    private MKMapViewListener mListener;
    private PopupOverlay mPopOwner;
    private View mPopView;
    private GeoPoint mPopPt;
    private int mPopDy;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public class Projection {
        public GeoPoint fromPixels(int x, int y) {
            return at(x, y);
        }

        public Point toPixels(GeoPoint p, Point out) {
            double s = degPerPx();
            double lat = mCenter.getLatitudeE6() / 1e6;
            double dx = (p.getLongitudeE6() - mCenter.getLongitudeE6()) / 1e6 / s;
            double dy = (p.getLatitudeE6() - mCenter.getLatitudeE6()) / 1e6 / (s * Math.cos(Math.toRadians(lat)));
            out = out == null ? new Point() : out;
            out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 - dy));
            return out;
        }
    }

    private double degPerPx() {
        return 360.0 / (256 * Math.pow(2, mZoom));
    }

    private GeoPoint at(double x, double y) {
        double s = degPerPx();
        double lat = mCenter.getLatitudeE6() / 1e6;
        double lng = mCenter.getLongitudeE6() / 1e6 + (x - getWidth() / 2.0) * s;
        lat -= (y - getHeight() / 2.0) * s * Math.cos(Math.toRadians(lat));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public void refresh() {
        invalidate();
    }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        mListener = listener;
    }

    // No double-tap zoom in the stand-in.
    public void setDoubleClickZooming(boolean enabled) {
    }

    /**
     * Empty, because this map draws no tiles; Baidu's MapView uses onPause and onResume to pause
     * and resume its map rendering.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        hidePop(mPopOwner);
        mOverlays.clear();
        mListener = null;
    }

    public void onSaveInstanceState(Bundle out) {
        out.putIntArray("baidu_map", new int[] {mCenter.getLatitudeE6(), mCenter.getLongitudeE6(), Float.floatToIntBits(mZoom)});
    }

    public void onRestoreInstanceState(Bundle in) {
        int[] s = in.getIntArray("baidu_map");
        if (s != null) {
            mCenter = new GeoPoint(s[0], s[1]);
            mZoom = Float.intBitsToFloat(s[2]);
        }
    }

    void showPop(PopupOverlay owner, View v, GeoPoint pt, int dy) {
        hidePop(mPopOwner);
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        mPopOwner = owner;
        mPopView = v;
        mPopPt = pt;
        mPopDy = dy;
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hidePop(PopupOverlay owner) {
        if (owner != null && owner == mPopOwner) {
            removeView(mPopView);
            mPopOwner = null;
            mPopView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPopView != null) {
            Point p = mProjection.toPixels(mPopPt, null);
            int w = mPopView.getMeasuredWidth(), h = mPopView.getMeasuredHeight();
            mPopView.layout(p.x - w / 2, p.y - mPopDy - h, p.x - w / 2 + w, p.y - mPopDy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging |= mScrollEnabled && Math.hypot(x - mDownX, y - mDownY) > mSlop;
                if (mDragging) {
                    mCenter = at(getWidth() / 2.0 - (x - mLastX), getHeight() / 2.0 - (y - mLastY));
                    mLastX = x;
                    mLastY = y;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    if (mListener != null) {
                        mListener.onMapMoveFinish();
                    }
                } else if (mClickEnabled) {
                    tap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }

    // Overlays and their items are tried from the last added; a marker covers its drawable's
    // size (at least 24 px), standing on its point.
    private void tap(float x, float y) {
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (!(mOverlays.get(i) instanceof ItemizedOverlay)) {
                continue;
            }
            ItemizedOverlay o = (ItemizedOverlay) mOverlays.get(i);
            for (int j = o.mItems.size() - 1; j >= 0; j--) {
                OverlayItem item = o.mItems.get(j);
                Drawable m = item.mMarker != null ? item.mMarker : o.mMarker;
                int w = Math.max(m == null ? 0 : m.getIntrinsicWidth(), 24);
                int h = Math.max(m == null ? 0 : m.getIntrinsicHeight(), 24);
                Point p = mProjection.toPixels(item.mPoint, null);
                if (Math.abs(x - p.x) <= w / 2f && y <= p.y + 1 && y >= p.y - h) {
                    if (o.onTap(j)) {
                        return;
                    }
                    break;
                }
            }
        }
    }
}
