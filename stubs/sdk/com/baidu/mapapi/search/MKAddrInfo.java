// Stand-in for Baidu Map SDK's MKAddrInfo: a geocode (type 0) or reverse geocode (type 1) result.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
    public static class AddressComponents {
        public String city;
    }

    public int type;
    public String strAddr;
    public GeoPoint geoPt;
    public AddressComponents addressComponents = new AddressComponents();
}
