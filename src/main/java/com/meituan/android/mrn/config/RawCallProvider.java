/*
 * Picks the raw-call factory for network requests: the one registered on MRNStrategyManager when
 * present, otherwise the networking library's factory built from the given context.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.compat.network.nvnetwork.NetworkCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RawCallProvider {
    static {
        PaladinResources.register("6d584c7dcd7793fd443f562668b3f6ef");
    }

    public static RawCall.Factory getInstance(Context context) {
        // The context is used only on the fallback path, and the registered factory is re-read on
        // every call, so registering one later takes effect at once.
        if(MRNStrategyManager.sharedInstance().getCallFactory() != null)
            return MRNStrategyManager.sharedInstance().getCallFactory();
        return NetworkCallFactory.getCallFactory(context);
    }
}
