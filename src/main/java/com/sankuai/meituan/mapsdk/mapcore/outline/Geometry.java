package com.sankuai.meituan.mapsdk.mapcore.outline;

import java.util.ArrayList;

/**
 * A feature's shape as an outline file gives it (GeoJSON): its type and its rings of
 * [lng, lat] points, the rings an outline (BaseGeo) is made of.
 */
public class Geometry {
    private String type;
    private ArrayList<ArrayList<ArrayList<Double>>> coordinates;
}
