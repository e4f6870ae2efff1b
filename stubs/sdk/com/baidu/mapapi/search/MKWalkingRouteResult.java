// Stand-in for Baidu Map SDK's MKWalkingRouteResult; the app names the type only (no such search is started).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
