// Stand-in for Baidu Map SDK's MapPoi (a base-map POI); the app names the type only.
package com.baidu.mapapi.map;

public class MapPoi {
}
