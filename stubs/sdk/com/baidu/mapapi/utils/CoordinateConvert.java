// Stand-in for Baidu Map SDK's CoordinateConvert: the published GCJ-02 -> BD-09 shift.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static GeoPoint fromGcjToBaidu(GeoPoint p) {
        double x = p.getLongitudeE6() / 1e6, y = p.getLatitudeE6() / 1e6;
        double z = Math.sqrt(x * x + y * y) + 2e-5 * Math.sin(y * X_PI);
        double t = Math.atan2(y, x) + 3e-6 * Math.cos(x * X_PI);
        return new GeoPoint((int) Math.round((z * Math.sin(t) + 0.006) * 1e6),
                (int) Math.round((z * Math.cos(t) + 0.0065) * 1e6));
    }
}
