// Stand-in for Baidu Map SDK's Overlay: the common base of the layers in MapView.getOverlays().
package com.baidu.mapapi.map;

public abstract class Overlay {
}
