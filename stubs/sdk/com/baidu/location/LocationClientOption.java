// Stand-in for Baidu Location SDK's LocationClientOption. Only the scan span changes what the
// stand-in does; fixes are always GCJ-02 (Baidu's default, which an unknown coorType such as
// "bd0911" leaves in force) and always carry the city and address.
package com.baidu.location;

public class LocationClientOption {
    int mScanSpan;

    public void setOpenGps(boolean open) {
    }

    public void setPriority(int priority) {
    }

    public void setAddrType(String type) {
    }

    public void setCoorType(String type) {
    }

    public void setScanSpan(int ms) {
        mScanSpan = ms;
    }
}
