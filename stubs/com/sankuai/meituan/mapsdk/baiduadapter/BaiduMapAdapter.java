package com.sankuai.meituan.mapsdk.baiduadapter;

import com.sankuai.meituan.mapsdk.gaodeadapter.GaodeMapAdapter;

/**
 * Stands in for the map SDK's Baidu engine adapter (map type 2): the same plain engine as the
 * Gaode stand-in, which keeps what is put on the map and draws nothing.
 */
public class BaiduMapAdapter extends GaodeMapAdapter {
    BaiduMapAdapter(boolean texture) {
        super(texture, 2);
    }
}
