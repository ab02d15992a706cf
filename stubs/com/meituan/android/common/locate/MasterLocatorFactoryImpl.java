package com.meituan.android.common.locate;

import android.content.Context;

import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Stand-in for the maker's location SDK (absent here): builds the locator. The call factory is the
 * SDK's way to its positioning server, which the stand-in does not use.
 */
public class MasterLocatorFactoryImpl {

    public MasterLocator createMasterLocator(Context context, RawCall.Factory callFactory, String authKey, int bizType,
            int subProcess) {
        return new MasterLocator(context, authKey, bizType);
    }
}
