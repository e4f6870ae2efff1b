// Stand-in for Baidu Map SDK's ItemizedOverlay: a layer of markers; MapView hit-tests them on a tap
// and calls onTap with the item's index in add order.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {
    final Drawable mMarker;
    final List<OverlayItem> mItems = new ArrayList<OverlayItem>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        mMarker = defaultMarker;
    }

    public void addItem(OverlayItem item) {
        mItems.add(item);
    }

    public void removeAll() {
        mItems.clear();
    }

    public List<OverlayItem> getAllItem() {
        return mItems;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
