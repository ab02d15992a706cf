package com.dianping.dataservice.http.fork;

import android.content.Context;

import com.dianping.dataservice.dpnetwork.DPNetworkConfig;
import com.dianping.dataservice.http.impl.DefaultHttpService;

import java.util.concurrent.Executors;

/**
 * The DP network's transport: HTTP, the only one here (the config's tunnel and UTN channels have
 * no servers to reach), with the config's concurrent HTTP hold.
 */
public class ForkHttpService extends DefaultHttpService {

    public ForkHttpService(Context context, DPNetworkConfig config) {
        super(context, Executors.newFixedThreadPool(config.getHttpHold() > 0 ? config.getHttpHold() : 6));
    }
}
