/*
 * Neither the constructor nor checkUpdateInfo keeps state or has any effect, so either can be
 * called any number of times.
 */
package com.dalvovan;

import android.content.Context;

/**
 * Self-update check, run by FindParkingActivity only when the application's
 * isIsNeedUpdateVersion() is true. Nothing sets that flag and the app has no update service, so
 * the check does nothing.
 */
public class UpdateManager {

    public UpdateManager(Context context) {
    }

    public void checkUpdateInfo() {
    }
}
