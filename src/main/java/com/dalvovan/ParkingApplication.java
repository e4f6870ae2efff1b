/*
 * Keeps process-wide state on the single Application object: a static reference set in onCreate, a
 * list of screens to close together, and a few values that screens hand to one another through
 * getters and setters.
 */
package com.dalvovan;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.dalvovan.server.bean.ParkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's application. Holds the map manager (created by the first map screen), the
 * start-up screens that exit() closes, the navigation app picked in SelectNavigationDialog
 * (1 in-app, 3 Baidu, 5 Gaode) and the booked park.
 */
public class ParkingApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * Application.
     */
    private static ParkingApplication mInstance;

    public BMapManager mBMapManager = null;

    /**
     * Holds strong references until exit() clears it; screens finished some other way stay in the
     * list until then.
     */
    private List<Activity> mActivities = new ArrayList<Activity>();
    /**
     * Starts at 0, which is none of the listed codes, until setChooseWhichNav is called.
     */
    private int mChooseWhichNav;
    private boolean isNeedUpdateVersion;
    private ParkItem mBookPark;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static ParkingApplication getInstance() {
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Finishes the registered start-up screens; the process keeps running.
     */
    public void exit() {
        // A screen that is already finishing is skipped, so finish() is not requested twice.
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    public int getChooseWhichNav() {
        return mChooseWhichNav;
    }

    public void setChooseWhichNav(int chooseWhichNav) {
        mChooseWhichNav = chooseWhichNav;
    }

    public boolean isIsNeedUpdateVersion() {
        return isNeedUpdateVersion;
    }

    public ParkItem getBookPark() {
        return mBookPark;
    }

    public void setBookPark(ParkItem bookPark) {
        mBookPark = bookPark;
    }

    /**
     * Map engine state callbacks; nothing in the app reacts to them.
     */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
        }

        @Override
        public void onGetPermissionState(int iError) {
        }
    }
}
