// Part of the MKSearch stand-in (no such class in the SDK): the place file places.json (names,
// addresses, cities, BD-09 coordinates) that stands in for Baidu's search server. The
// LocationClient stand-in reads it too, for the city and address of a fix.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class PlaceData {
    public static class Place {
        public String name, addr, city;
        public double lat, lng;

        public GeoPoint point() {
            return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
        }
    }

    private static Place[] sPlaces;

    public static synchronized Place[] all() {
        if (sPlaces == null) {
            try (Reader in = new InputStreamReader(PlaceData.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
                sPlaces = new Gson().fromJson(in, Place[].class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sPlaces;
    }

    public static Place nearest(GeoPoint pt) {
        Place best = null;
        for (Place p : all()) {
            if (best == null || distance(pt, p.point()) < distance(pt, best.point())) {
                best = p;
            }
        }
        return best;
    }

    // Haversine distance in metres.
    public static double distance(GeoPoint a, GeoPoint b) {
        double la1 = Math.toRadians(a.getLatitudeE6() / 1e6), la2 = Math.toRadians(b.getLatitudeE6() / 1e6);
        double dLo = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
