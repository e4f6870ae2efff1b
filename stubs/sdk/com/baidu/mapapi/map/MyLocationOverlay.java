// Stand-in for Baidu Map SDK's MyLocationOverlay. The stand-in map draws nothing, so the calls
// have no effect.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
    public enum LocationMode { NORMAL }

    public MyLocationOverlay(MapView mapView) {
    }

    public void enableCompass() {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setData(LocationData data) {
    }
}
