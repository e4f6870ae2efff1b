// Stand-in for Baidu Map SDK's LocationData (a position for MyLocationOverlay).
package com.baidu.mapapi.map;

public class LocationData {
    public double latitude;
    public double longitude;
    public float accuracy;
}
