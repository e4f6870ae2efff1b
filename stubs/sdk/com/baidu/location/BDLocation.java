// Stand-in for Baidu Location SDK's BDLocation: one fix (GCJ-02) with its city and address.
package com.baidu.location;

public class BDLocation {
    private final double mLat, mLng;
    private final float mRadius;
    private final String mCity, mAddr;

    BDLocation(double lat, double lng, float radius, String city, String addr) {
        mLat = lat;
        mLng = lng;
        mRadius = radius;
        mCity = city;
        mAddr = addr;
    }

    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLng;
    }

    public float getRadius() {
        return mRadius;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddrStr() {
        return mAddr;
    }
}
