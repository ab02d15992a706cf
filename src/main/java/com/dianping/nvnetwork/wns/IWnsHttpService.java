/*
 * Contract for an optional HTTP service that extends RxHttpService with calls to initialise,
 * start, stop and check its availability.
 */
package com.dianping.nvnetwork.wns;

import android.content.Context;

import com.dianping.nvnetwork.http.RxHttpService;

public interface IWnsHttpService extends RxHttpService {
    public void initWns(Context appContext, int appId,
                        String appVersion, String appChannelId, String guid);

    public void startWnsService();

    public void stopWnsService();

    public boolean isWnsAvailable();
}
