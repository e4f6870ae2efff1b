// Stand-in for Baidu Map SDK's PopupOverlay: shows a view as the map's one popup, above a point;
// a click on the view's root reports onClickedPopup(0).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
    private final MapView mMapView;
    private final PopupClickListener mListener;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        mMapView = mapView;
        mListener = listener;
    }

    public void showPopup(View content, GeoPoint pt, int yOffset) {
        content.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickedPopup(0);
            }
        });
        mMapView.showPop(this, content, pt, yOffset);
    }

    public void hidePop() {
        mMapView.hidePop(this);
    }
}
