/*
 * Lazily created singleton that, while the shop config has no shop selected (shopId -1), fetches
 * the receipt shop list once and, if exactly one shop comes back, switches the config to that
 * shop. The pending request is kept in shopListRequest. It blocks a second fetch while one is in
 * flight, and the callbacks use it to recognise their own response. Both the finish and failure
 * paths clear it so that a later requestShopList call can try again. Each RequestListener method
 * casts the generic request and response types and forwards them to an onShopList hook; the start
 * and progress hooks are empty.
 */
package com.dianping.merchant.shoplist.utils;

import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.serviceimpl.account.AccountManager2;
import com.dianping.utils.MapiRequestHelper;
import com.dianping.utils.StringUtils3;

/**
 * 如果只有一个账号但是没有指定shopId，需要自动切换到第一个账号上
 */
public class ShopAutoSwitcher implements RequestListener {

    /**
     * Both dependencies are read once from the application in the private constructor and reused
     * for the singleton's lifetime.
     */
    private MApiService mapiService;
    private ShopConfig shopConfig;
    private static ShopAutoSwitcher instance;

    /**
     * Non-null only while a list request is outstanding; compared by identity in the callbacks.
     */
    private MApiRequestSpec shopListRequest;

    static {
        com.meituan.android.paladin.b.a("4834c0cb3bd017d14ba8ef1ffe9345fc");
    }

    private ShopAutoSwitcher() {
        mapiService = MerBaseApplication.instance().mapiService();
        shopConfig = MerBaseApplication.instance().shopConfig();
    }

    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both passed the first check from each building an instance.
     */
    public static ShopAutoSwitcher getInstance() {
        if (instance == null) {
            synchronized (ShopAutoSwitcher.class) {
                if (instance == null) {
                    instance = new ShopAutoSwitcher();
                }
            }
        }
        return instance;
    }

    public void requestShopList() {
        // Does nothing if a fetch is already pending or a shop is already selected, since -1 is
        // the value checked as "no shop".
        if (shopListRequest == null && shopConfig.shopId() == -1) {
            Uri.Builder builder = Uri.parse("https://api.merchant.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
            String token = AccountManager2.getInstance(MerBaseApplication.instance()).getToken();
            builder.appendQueryParameter("edper", token);
            builder.appendQueryParameter("start", "0");
            // Fetches from the first item ("start" 0) with the CRITICAL cache type; this object is
            // passed as the listener here and again to exec.
            shopListRequest = MapiRequestHelper.requestWithCache(builder.build().toString(), this, CacheType.CRITICAL);
            mapiService.exec(shopListRequest, this);
        }
    }

    @Override
    public void onRequestStart(Request2 request) {
        onShopListStart((MApiRequestSpec) request);
    }

    public void onShopListStart(MApiRequestSpec requestSpec) {

    }

    @Override
    public void onRequestFailed(Request2 request, Response2 response) {
        onShopListFailed((MApiRequestSpec) request, (MApiResponse) response);
    }

    public void onShopListFailed(MApiRequestSpec requestSpec, MApiResponse response) {
        // The identity check means only the tracked request resets the guard, which lets
        // requestShopList fetch again after a failure.
        if (requestSpec == shopListRequest) {
            shopListRequest = null;
        }
    }

    @Override
    public void onRequestProgress(Request2 request, int wroteSize, int totalSize) {
        onShopListProgress((MApiRequestSpec) request, wroteSize, totalSize);
    }

    public void onShopListProgress(MApiRequestSpec requestSpec, int wroteSize, int totalSize) {

    }

    @Override
    public void onRequestFinish(Request2 request, Response2 response) {
        onShopListLoaded((MApiRequestSpec) request, (MApiResponse) response);
    }

    public void onShopListLoaded(MApiRequestSpec requestSpec, MApiResponse response) {
        // Returns before the identity check, so in this case shopListRequest is not cleared.
        if (shopConfig == null) {
            return;
        }
        if (requestSpec == shopListRequest) {
            DPObject[] list = ((DPObject) response.getResult()).getArray("List");
            // shopId is checked again because a shop may have been selected while the request was
            // pending. For example, a list of two shops, or an empty one, leaves the config
            // untouched.
            if (!StringUtils3.isEmpty(list) && list.length == 1 && shopConfig.shopId() == -1) {
                // 默认选择第一个店
                DPObject shop = list[0];
                shopConfig.switchShop(shop, true);
            }
            // Cleared after every handled response, whether or not a switch happened.
            shopListRequest = null;
        }
    }

}
