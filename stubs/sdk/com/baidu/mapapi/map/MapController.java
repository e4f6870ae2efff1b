// Stand-in for Baidu Map SDK's MapController: sets the MapView's centre, zoom and gesture switches.
// animateTo/setCenter move the centre at once and report no map move.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setZoom(float zoom) {
        mMapView.mZoom = zoom;
        mMapView.requestLayout();
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mMapView.mCenter = point;
        mMapView.requestLayout();
    }

    public void enableClick(boolean enabled) {
        mMapView.mClickEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mMapView.mScrollEnabled = enabled;
    }

    // The stand-in map has no zoom, rotate or overlook gestures, so these switches change nothing.
    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setRotationGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setZoomWithTouchEventCenterEnabled(boolean enabled) {
    }

    public void setRotateWithTouchEventCenterEnabled(boolean enabled) {
    }
}
