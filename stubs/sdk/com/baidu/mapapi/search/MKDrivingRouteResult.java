// Stand-in for Baidu Map SDK's MKDrivingRouteResult: plans, each a list of routes.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
    public static class MKRoutePlan {
        private final MKRoute[] mRoutes;

        MKRoutePlan(MKRoute... routes) {
            mRoutes = routes;
        }

        public MKRoute getRoute(int index) {
            return mRoutes[index];
        }
    }

    private final MKRoutePlan[] mPlans;

    MKDrivingRouteResult(MKRoutePlan... plans) {
        mPlans = plans;
    }

    public MKRoutePlan getPlan(int index) {
        return mPlans[index];
    }
}
