// Stand-in for Baidu Map SDK's BMapManager. There is no key service here, so init accepts any key
// and reports nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }
}
