// Stand-in for Baidu Map SDK's MKGeneralListener (network and key-check events of BMapManager).
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
