// Stand-in for Baidu Map SDK's MKSearch, doing the search server's work on the place file
// (PlaceData): suggestions, geocode, reverse geocode and a driving route computed from the two
// points. Results are posted to the main looper; no match gives error 100 (not found).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
    private static final int NOT_FOUND = 100;
    private static final double MAX_REVERSE_M = 20000;
    private static final double DETOUR = 1.3;
    private static final double SPEED_M_S = 25 / 3.6;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
        return true;
    }

    // Only one route is ever computed, so the policy changes nothing.
    public void setDrivingPolicy(int policy) {
    }

    public void suggestionSearch(String key, String city) {
        final MKSuggestionResult r = new MKSuggestionResult();
        for (PlaceData.Place p : PlaceData.all()) {
            String k = strip(key, p.city);
            if (sameCity(p.city, city) && !k.isEmpty() && (p.name.contains(k) || p.addr.contains(k))) {
                MKSuggestionResult.MKSuggestionInfo info = new MKSuggestionResult.MKSuggestionInfo();
                info.city = p.city;
                info.key = p.name;
                r.mList.add(info);
            }
        }
        final boolean found = r.getSuggestionNum() > 0;
        post(() -> mListener.onGetSuggestionResult(found ? r : null, found ? 0 : NOT_FOUND));
    }

    // Exact name, then exact address, then a name or an address containing the text.
    public void geocode(String addr, String city) {
        PlaceData.Place best = null;
        int rank = 4;
        for (PlaceData.Place p : PlaceData.all()) {
            String k = strip(addr, p.city);
            int r = !sameCity(p.city, city) || k.isEmpty() ? 4 : k.equals(p.name) ? 0 : k.equals(p.addr) ? 1
                    : p.name.contains(k) ? 2 : p.addr.contains(k) ? 3 : 4;
            if (r < rank) {
                rank = r;
                best = p;
            }
        }
        postAddr(best, 0, best == null ? null : best.point());
    }

    public void reverseGeocode(GeoPoint pt) {
        PlaceData.Place p = PlaceData.nearest(pt);
        postAddr(p != null && PlaceData.distance(pt, p.point()) <= MAX_REVERSE_M ? p : null, 1, pt);
    }

    public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        MKDrivingRouteResult r = null;
        if (start != null && end != null && start.pt != null && end.pt != null) {
            // The route is the straight-line distance stretched by DETOUR, timed at SPEED_M_S, as
            // one plan holding one route with no steps or road points, unlike the SDK's search;
            // for example, 10 km apart gives 13000 m and 1872 s.
            int d = (int) Math.round(PlaceData.distance(start.pt, end.pt) * DETOUR);
            r = new MKDrivingRouteResult(new MKDrivingRouteResult.MKRoutePlan(new MKRoute(d, (int) Math.round(d / SPEED_M_S))));
        }
        final MKDrivingRouteResult res = r;
        post(() -> mListener.onGetDrivingRouteResult(res, res != null ? 0 : NOT_FOUND));
    }

    private void postAddr(PlaceData.Place p, int type, GeoPoint pt) {
        final MKAddrInfo r = p == null ? null : new MKAddrInfo();
        if (r != null) {
            r.type = type;
            r.strAddr = p.addr;
            r.geoPt = pt;
            r.addressComponents.city = p.city;
        }
        post(() -> mListener.onGetAddrResult(r, r != null ? 0 : NOT_FOUND));
    }

    private void post(final Runnable r) {
        mHandler.post(() -> {
            if (mListener != null) {
                r.run();
            }
        });
    }

    private static String city(String c) {
        return c == null ? "" : c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private static boolean sameCity(String a, String b) {
        return city(b).isEmpty() || city(a).equals(city(b));
    }

    // Drops a leading city name ("上海" or "上海市") from the text.
    private static String strip(String s, String city) {
        s = s == null ? "" : s.trim();
        String c = city(city);
        if (!c.isEmpty() && s.startsWith(c)) {
            s = s.substring(c.length());
            s = s.startsWith("市") ? s.substring(1) : s;
        }
        return s.trim();
    }
}
