// Stand-in for Baidu Map SDK's OverlayItem: a marker at a point.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
    final GeoPoint mPoint;
    Drawable mMarker;

    /**
     * Title and snippet are dropped here, unlike the SDK's item, which keeps them.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }
}
