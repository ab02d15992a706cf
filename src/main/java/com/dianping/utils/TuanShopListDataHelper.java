/*
 * Lazily created singleton that, while no shop is selected (shopId is -1), fetches the receipt
 * shop list and selects the shop when exactly one comes back. getDefaultShop sends the request
 * with this object as its own MApiRequestHandler; getShopListReq also serves as an in-flight flag,
 * so calls made while a request is pending do nothing. The field is cleared on finish or failure,
 * letting a later call try again.
 */
package com.dianping.utils;

import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dputils.CollectionUtils;

public class TuanShopListDataHelper implements MApiRequestHandler {
    private static TuanShopListDataHelper instance;

    private MApiService apiService = MerApplication.instance().mapiService();
    private MApiRequest getShopListReq;

    private ShopConfig shopConfig = MerApplication.instance().shopConfig();

    private TuanShopListDataHelper() {
    }

    public static TuanShopListDataHelper instance() {
        if (instance == null) {
            synchronized (TuanShopListDataHelper.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // outside it from each creating an instance.
                    instance = new TuanShopListDataHelper();
                }
            }
        }
        return instance;
    }

    public void getDefaultShop() {
        if (getShopListReq == null && shopConfig.shopId() == -1) {
            Uri.Builder builder = Uri.parse(DomainUtils.DOMAIN_TUAN + DomainUtils.DOMAIN_TUAN_PATH  + "getreceiptshoplist.mp").buildUpon();
            builder.appendQueryParameter("edper", MerApplication.instance().accountService().edper());
            builder.appendQueryParameter("start", "0");
            getShopListReq = com.dianping.dataservice.mapi.BasicMApiRequest.mapiGet(builder.build().toString(), CacheType.CRITICAL);
            apiService.exec(getShopListReq, this);
        }
    }

    @Override
    public void onRequestStart(MApiRequest req) {
    }

    @Override
    public void onRequestProgress(MApiRequest req, int count, int total) {
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Responses are matched by identity to the pending request, so other requests reaching
        // this handler are ignored.
        if (request == this.getShopListReq) {
            DPObject result = (DPObject) response.result();
            DPObject[] dpShopList = result.getArray("List");
            // shopId is checked again because a shop may have been chosen while the request was
            // running; an empty list or two or more shops leaves the selection unchanged.
            if (!CollectionUtils.isEmpty(dpShopList) && dpShopList.length == 1 && shopConfig.shopId() == -1) {
                shopConfig.switchShop(dpShopList[0], true);
            }
            getShopListReq = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == this.getShopListReq) {
            getShopListReq = null;
        }
    }
}
