/*
 * Shows the ad banners loaded for one customer id and hides itself whenever the latest answer
 * holds none. update sends an uncached GET with the customer id appended, and onRequestFinish
 * turns a ResourceAd answer into banner items, dropping any answer that is not for the newest
 * request. The page lifecycle starts the banner's wheel on resume and stops it on pause and
 * destroy, while an account change reloads for the customer now signed in.
 */
package com.dianping.merchant.home.module;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.home.hinterface.HomeViewInterface;
import com.dianping.model.BannerAd;
import com.dianping.model.ResourceAd;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.DSUtils;
import com.dianping.widget.AdBanner;
import com.dianping.widget.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时推荐: the home module with the ad banners delivered to the signed-in customer (ad resource
 * 5 of fetchdelivery.mp); hidden while there is none.
 */
public class AdBannerModule extends LinearLayout implements RequestHandler<MApiRequest, MApiResponse>, HomeViewInterface {

    public static final String URL = "https://api.example/merchant/ads/fetchdelivery.mp?resourceIdsJson=%5B5%5D";

    private final AdBanner adBanner;
    private int customerId;
    /**
     * The request still awaited; null once it ended, so a late or repeated answer to an older
     * request is ignored.
     */
    private MApiRequest request;

    public AdBannerModule(Context context, int customerId) {
        super(context);
        this.customerId = customerId;
        setOrientation(VERTICAL);
        adBanner = new AdBanner(context);
        addView(adBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Stays hidden until an answer with at least one banner arrives.
        setVisibility(GONE);
        update();
    }

    @Override
    public void update() {
        // Each call replaces request, so an earlier load still in flight has its answer dropped;
        // with caching disabled every load asks the server, and customer 42 gives a URL ending in
        // "&customerid=42".
        request = new BasicMApiRequest<DPObject>(URL + "&customerid=" + customerId, "GET", null, CacheType.DISABLED, false, null);
        MerBaseApplication.instance().mapiService().exec(request, this);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse response) {
        if (req != request) {
            return;
        }
        request = null;
        List<AdItem> items = new ArrayList<>();
        // Any result that is not a ResourceAd leaves items empty, which clears the banner and
        // hides the module.
        if (DSUtils.isDPObjectof(response.result(), "ResourceAd")) {
            try {
                ResourceAd resourceAd = ((DPObject) response.result()).decodeToObject(ResourceAd.DECODER);
                if (resourceAd.bannerAd != null) {
                    for (BannerAd bannerAd : resourceAd.bannerAd) {
                        // Banners without a picture are skipped; each item carries the picture
                        // URL, the jump URL and the delivery id as text.
                        if (bannerAd.pic != null) {
                            items.add(new AdItem(bannerAd.pic.picUrl, bannerAd.pic.jumpUrl, String.valueOf(bannerAd.deliveryId)));
                        }
                    }
                }
            } catch (ArchiveException e) {
                // A decoding failure leaves items empty, so the module hides instead of keeping
                // old banners.
                e.printStackTrace();
            }
        }
        // Set even when empty, so banners of a previous customer do not linger behind the hidden
        // module.
        adBanner.setData(items);
        setVisibility(items.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse response) {
        // A failure only clears the pending request; the banner and visibility keep what the last
        // successful load set.
        if (req == request) {
            request = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        adBanner.stopWheel();
    }

    @Override
    public void onResume() {
        adBanner.startWheel();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        adBanner.stopWheel();
    }

    @Override
    public String getModuleIdentify() {
        return "MTAHomeBannerModule";
    }

    @Override
    public void accountChange() {
        // The id is read again before reloading, so the next request is made for the account now
        // signed in.
        customerId = DefaultAccountService.getInstance(getContext()).customerId();
        update();
    }

    @Override
    public void moduleRedUpdate() {
    }
}
