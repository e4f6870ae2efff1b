/*
 * Supplies BasePopOverlay with a fixed content view inflated from a layout; the map view and click
 * listener go straight to the base constructor.
 */
package com.dalvovan.popupOverlay;

import android.content.Context;
import android.view.LayoutInflater;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.dalvovan.R;

/**
 * Bubble over the user's own-position marker, from help_icon_popup; nothing to fill.
 */
public class HelpIconPopOverlay extends BasePopOverlay {

    public HelpIconPopOverlay(Context context, MapView mapView,
            PopupClickListener clickListener) {
        super(mapView, clickListener);
        mContentView = LayoutInflater.from(context).inflate(R.layout.help_icon_popup, null);
    }
}
