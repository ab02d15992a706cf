package com.sankuai.meituan.mapsdk.tencentadapter;

import com.sankuai.meituan.mapsdk.gaodeadapter.GaodeMapAdapter;

/**
 * Stands in for the map SDK's Tencent engine adapter (map type 1), whose Tencent map SDK cannot be
 * had: the same plain engine as the Gaode stand-in, which keeps what is put on the map and draws
 * nothing.
 */
public class TencentMapAdapter extends GaodeMapAdapter {
    TencentMapAdapter(boolean texture) {
        super(texture, 1);
    }
}
