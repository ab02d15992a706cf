package com.dianping.titans.shark;

import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The app's Shark tunnel, which the container sends a page's requests over.
 */
public interface ISharkModule {
    RawCall.Factory getRawCallFactory();
}
