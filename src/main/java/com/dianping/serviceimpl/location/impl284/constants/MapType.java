/*
 * Integer codes for the coordinate system or map provider of a position: GPS is 0, and the others
 * count up from 1.
 */
package com.dianping.serviceimpl.location.impl284.constants;

public class MapType {
    public static final int MAP_TYPE_GPS = 0;
    public static final int MAP_TYPE_GOOGLE = 0 + 1;
    public static final int MAP_TYPE_MAPBAR = 0 + 2;
    public static final int MAP_TYPE_BAIDU = 0 + 3;
    public static final int MAP_TYPE_AMAP = 0 + 4;
}
