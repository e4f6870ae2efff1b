// Stand-in for Baidu Map SDK's MKRoute: one route with its length (m) and driving time (s).
package com.baidu.mapapi.search;

public class MKRoute {
    private final int mDistance;
    private final int mTime;

    MKRoute(int distance, int time) {
        mDistance = distance;
        mTime = time;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getTime() {
        return mTime;
    }
}
