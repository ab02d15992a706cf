package com.meituan.qcs.android.map.amap2dadapter;

/**
 * Stands in for the QCS map's 2D Gaode engine adapter (map type 9), which the map views load by
 * this name: the same plain engine as the Gaode stand-in (keeps what is put on the map, draws
 * nothing).
 */
public class AmapMapAdapterImpl extends com.meituan.qcs.android.map.amapadapter.AmapMapAdapterImpl {
}
