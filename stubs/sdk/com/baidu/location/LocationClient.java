// Stand-in for Baidu Location SDK's LocationClient: a device that reports the position Android's
// LocationManager has (the GPS provider's last known location), taken as GCJ-02, with the city and
// address of the nearest place in the search stand-in's place file. Fixes are posted to the main
// looper on start(), requestLocation() and every scan span (1000 ms or more); none while no
// position is known.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.PlaceData;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private final Runnable mReport = this::report;
    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            report();
            if (mStarted && mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mScan);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
        mHandler.removeCallbacks(mReport);
    }

    public void requestLocation() {
        mHandler.post(mReport);
    }

    private void report() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location loc;
        try {
            loc = mStarted && lm != null ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        } catch (SecurityException e) {
            loc = null;
        }
        // No callback is made when there is no fix. Baidu's client still calls the listener in
        // that case, with an error code in the location's type.
        if (loc == null) {
            return;
        }
        GeoPoint bd = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) Math.round(loc.getLatitude() * 1e6),
                (int) Math.round(loc.getLongitude() * 1e6)));
        PlaceData.Place p = PlaceData.nearest(bd);
        BDLocation fix = new BDLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), p.city, p.addr);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
            l.onReceiveLocation(fix);
        }
    }
}
