/*
 * Base for map screens: it makes sure the application object holds a BMapManager, created and
 * initialised by the first map activity to run, and forwards pause, resume, destroy and state
 * saving and restoring to the MapView each subclass supplies.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;

public abstract class BaseMapActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParkingApplication app = (ParkingApplication)this.getApplication();
        // Checked on the shared application object, so later map activities reuse the manager
        // rather than initialising it again.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new ParkingApplication.MyGeneralListener());
        }
    }
    @Override
    protected void onPause() {
        MapView mapView = getMapView();
        // The map is paused, and on destroy torn down, before the activity's own step runs.
        mapView.onPause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        MapView mapView = getMapView();
        mapView.onResume();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        MapView mapView = getMapView();
        mapView.destroy();
        super.onDestroy();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MapView mapView = getMapView();
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MapView mapView = getMapView();
        mapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Must return a non-null MapView on every lifecycle call, since each forwarding method uses it
     * without a check.
     */
    protected abstract MapView getMapView();
}
