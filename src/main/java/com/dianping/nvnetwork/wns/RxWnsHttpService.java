/*
 * Forwards the static lifecycle calls and each exec request to an IWnsHttpService instance, if the
 * static block could load one by reflection. When none was loaded, the lifecycle calls do nothing,
 * isWnsAvailable reports false and exec answers with an error response instead of failing.
 */
package com.dianping.nvnetwork.wns;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;

import rx.Observable;

public class RxWnsHttpService implements RxHttpService {

    /**
     * Stays null when the class is absent, cannot be created or does not implement
     * IWnsHttpService; every method below checks for null.
     */
    private static IWnsHttpService wnsHttpService;

    // The implementation is optional and loaded by reflection when present
    static {
        try {
            Class clz = Class.forName("com.dianping.wnsnetwork.WnsHttpServiceImpl");
            Object obj = clz.newInstance();

            if (obj instanceof IWnsHttpService) {
                wnsHttpService = (IWnsHttpService) obj;
            }
        } catch (Exception e) {
            // A missing class is expected here, so the failure is only printed and loading
            // continues with no implementation.
            e.printStackTrace();
        }
    }

    /**
     * True only when an implementation was loaded and that implementation itself reports it is
     * available.
     */
    public static boolean isWnsAvailable() {
        return wnsHttpService != null && wnsHttpService.isWnsAvailable();
    }

    public static void initWns(Context appContext, int appId, String appVersion, String appChannelId, String guid) {
        if (wnsHttpService != null) {
            wnsHttpService.initWns(appContext, appId, appVersion, appChannelId, guid);
        }
    }

    public static void startWnsService() {
        if (wnsHttpService != null) {
            wnsHttpService.startWnsService();
        }
    }

    public static void stopWnsService() {
        if (wnsHttpService != null) {
            wnsHttpService.stopWnsService();
        }
    }

    @Override
    public Observable<Response> exec(Request req) {

        // Without an implementation the caller still gets a single Response, with status code -258
        // and an error text, emitted at once.
        return wnsHttpService != null ? wnsHttpService.exec(req) :
                Observable.just(new Response.Builder().statusCode(-258).error("WnsHttpService Not Available !").build());
    }
}
