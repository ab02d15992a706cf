/*
 * A concrete DefaultMApiService built from a Context. Its transferRequest only calls the
 * superclass, and MApiDispatcher subclasses it to route that method through its debug hook.
 */
package com.dianping.dataservice.mapi;

import android.content.Context;

import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.nvnetwork.Request;
import com.meituan.android.paladin.PaladinResources;

public class PlainMApiService extends DefaultMApiService {

    static {
        PaladinResources.record("bae2b3d02952ab0803477c5a7badf04a");
    }

    public PlainMApiService(Context context) {
        super(context);
    }

    @Override
    public Request transferRequest(Request request) {
        return super.transferRequest(request);
    }
}
