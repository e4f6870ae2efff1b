/*
 * Shared base for the map popups: subclasses inflate mContentView, show passes it to showPopup
 * with a position and height, and mIsShowing records whether the popup is up, set by show and
 * cleared by hidePop.
 */
package com.dalvovan.popupOverlay;

import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BasePopOverlay extends PopupOverlay {
	protected View mContentView;
	protected boolean mIsShowing = false;
	
	public BasePopOverlay(MapView mapView, PopupClickListener clickListener) {
		super(mapView, clickListener);
	}

	public void show(GeoPoint position, int height){
		showPopup(mContentView, position, height);
		mIsShowing = true;
	}
	
	public boolean isShowing(){
		return mIsShowing;
	}
	
	public void hidePop(){
		super.hidePop();
		mIsShowing = false;
	}
}
