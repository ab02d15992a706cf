package com.meituan.qcs.android.map.meituanadapter;

import com.meituan.qcs.android.map.amapadapter.AmapMapAdapterImpl;

/**
 * Stands in for the QCS map's adapter of the Tencent engine inside the Meituan map (map type 7),
 * which the map views load by this name: the Tencent map SDK cannot be had, so it is the same plain
 * engine as the Gaode stand-in (keeps what is put on the map, draws nothing).
 */
public class TencentMapAdapter extends AmapMapAdapterImpl {
}
