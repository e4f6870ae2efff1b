// Stand-in for Baidu Map SDK's MKPoiResult; the app names the type only (no such search is started).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
