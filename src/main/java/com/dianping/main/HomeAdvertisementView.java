/*
 * RelativeLayout that pairs a ViewPager of ad pages with a circle indicator and relays page
 * actions from HomeAdViewPagerAdapter to an AdActionListener. setData keeps only pictures whose
 * image file is already cached. It shows the indicator only for two or more pages and hands the
 * list, subType and deliveryId to the adapter. A page click is turned into that ad's jumpUrl
 * before it reaches the listener.
 */
package com.dianping.main;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.dianping.model.OpenScreenAd;
import com.dianping.model.PicAd;
import com.dianping.widget.indicator.ViewPagerHelper;
import com.dianping.widget.indicator.ViewpagerIndicator;
import com.dianping.widget.indicator.navigator.circlenavigator.ScaleCircleNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeAdvertisementView extends RelativeLayout implements HomeAdViewPagerAdapter.PagerActionListener {

    public interface AdActionListener {
        void skip();

        void tasteNow();

        void adClicked(String link);
    }

    private AdActionListener listener;
    private ViewPager viewPager;
    private ViewpagerIndicator indicator;
    private HomeAdViewPagerAdapter pagerAdapter;

    public HomeAdvertisementView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * The adapter is created and wired before the layout is inflated. Inflating with this as root
     * attaches the layout to this view.
     */
    private void initViews() {
        pagerAdapter = new HomeAdViewPagerAdapter(getContext());
        pagerAdapter.setListener(this);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_advertisement, this);
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.view_indicator);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setListener(AdActionListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        pagerAdapter.setType(type);
    }

    /**
     * ad must be non-null. A null or empty pic array leaves the adapter without data, so the pager
     * shows no pages.
     */
    public void setData(OpenScreenAd ad) {
        if (ad.pic != null && ad.pic.length > 0) {
            List<PicAd> ads = filterAds(ad.pic);
            // One page, or none left after filtering, hides the indicator. ads is never null here,
            // since the array was checked to be non-empty.
            if(ads.size() <2){
                indicator.setVisibility(GONE);
            }else{
                indicator.setVisibility(VISIBLE);
                setupIndicator(ads.size());
            }
            pagerAdapter.setData(ads, ad.subType, ad.deliveryId);

        }
    }

    /**
     * Keeps the original order and drops null entries, empty urls and pictures not yet cached.
     * Returns null only for a null or empty array, which setData never passes.
     */
    private List<PicAd> filterAds(PicAd[] pics) {
        if(pics !=null&&pics.length>0){
            List<PicAd> filteredAds = new ArrayList<>();
            for (PicAd ad : pics) {
                if (ad != null && ad.picUrl != null && !TextUtils.isEmpty(ad.picUrl)) {
                    File imgFile = OpenScreenAdManager.getInstance().getCachedImageFile(ad.picUrl);
                    if (imgFile != null && imgFile.exists()) {
                        filteredAds.add(ad);
                    }
                }
            }
            return filteredAds;
        }
        return null;
    }


    /**
     * Tapping a circle jumps to that page, and ViewPagerHelper.bind keeps the indicator in step
     * with swipes.
     */
    private void setupIndicator(int size) {
        ScaleCircleNavigator navigator = new ScaleCircleNavigator(getContext());
        navigator.setCircleCount(size);
        navigator.setNormalCircleColor(Color.LTGRAY);
        navigator.setSelectedCircleColor(Color.parseColor("#FC591F"));
        navigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }


    @Override
    public void onSkip() {
        if (listener != null) {
            listener.skip();
        }
    }

    @Override
    public void onTasteNow() {
        if (listener != null) {
            listener.tasteNow();
        }
    }

    /**
     * A click on an ad with no jumpUrl, or at a position with no ad, does not reach the listener.
     */
    @Override
    public void onItemClick(int position) {
        if (listener != null) {
            PicAd ad = pagerAdapter.getAd(position);
            if (ad != null && !TextUtils.isEmpty(ad.jumpUrl)) {
                listener.adClicked(ad.jumpUrl);
            }
        }
    }
}
