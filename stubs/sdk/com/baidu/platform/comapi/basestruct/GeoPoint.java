// Stand-in for Baidu Map SDK's GeoPoint: a point in integer microdegrees (degrees x 1e6).
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
    private final int mLatE6;
    private final int mLonE6;

    public GeoPoint(int latE6, int lonE6) {
        mLatE6 = latE6;
        mLonE6 = lonE6;
    }

    public int getLatitudeE6() {
        return mLatE6;
    }

    public int getLongitudeE6() {
        return mLonE6;
    }
}
