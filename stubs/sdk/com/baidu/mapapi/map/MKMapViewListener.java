// Stand-in for Baidu Map SDK's MKMapViewListener (MapView events).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
    void onMapMoveFinish();

    void onMapLoadFinish();

    void onMapAnimationFinish();

    void onGetCurrentMap(Bitmap bitmap);

    void onClickMapPoi(MapPoi poi);
}
