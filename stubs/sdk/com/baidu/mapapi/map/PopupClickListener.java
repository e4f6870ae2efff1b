// Stand-in for Baidu Map SDK's PopupClickListener.
package com.baidu.mapapi.map;

public interface PopupClickListener {
    void onClickedPopup(int index);
}
