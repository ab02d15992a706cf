/*
 * Shows a cached open-screen ad or guide as swipeable pages with a dot indicator and relays skip,
 * try-now and picture taps to a registered listener. setData keeps only pictures whose images
 * HomeAdvertisementControl has already saved, shows the indicator only for two or more pages, and
 * hands the pictures with the entry's subType and deliveryId to the pager adapter. The view is the
 * adapter's listener and forwards each event only when a listener is set.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dianping.adapter.HomeAdViewPagerAdapter;
import com.dianping.dppos.R;
import com.dianping.model.OpenScreenAd;
import com.dianping.model.PicAd;
import com.dianping.widget.indicator.ViewPagerHelper;
import com.dianping.widget.indicator.ViewpagerIndicator;
import com.dianping.widget.indicator.navigator.circlenavigator.ScaleCircleNavigator;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeAdvertisementView extends RelativeLayout implements HomeAdViewPagerAdapter.SkipClickListener {

    /**
     * Same values as the ad and guide subType codes in HomeAdvertisementControl.
     */
    public static final int SHOW_TYPE_ADVERTISEMENT = 128;
    public static final int SHOW_TYPE_GUIDE = 256;
    private ViewPager viewPager;
    private ViewpagerIndicator indicator;
    private AdOperateListener listener;
    private HomeAdViewPagerAdapter adapter;

    static {
        b.a("ccea43d2a29766a76ddc56dd5c3bc7d5");
    }

    public HomeAdvertisementView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The adapter is attached before any data; pages appear once setData supplies them.
        adapter = new HomeAdViewPagerAdapter(getContext());
        adapter.registerListener(this);
        LayoutInflater.from(getContext()).inflate(b.a(R.layout.layout_home_advertisement), this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (ViewpagerIndicator) findViewById(R.id.view_indicator);
        viewPager.setAdapter(adapter);
    }

    public void registerListener(AdOperateListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        adapter.setType(type);
    }

    /**
     * openScreenAd must be non-null; an entry without pictures leaves the pager and indicator as
     * they were.
     */
    public void setData(OpenScreenAd openScreenAd) {
        if (openScreenAd.pic != null && openScreenAd.pic.length > 0) {
            List<PicAd> images = filterImage(openScreenAd.pic);
            // Example: three pictures with one not on disk give two pages and a two-dot indicator.
            if (images.size() < 2) {
                indicator.setVisibility(GONE);
            } else {
                indicator.setVisibility(VISIBLE);
                initIndicator(images.size());
            }
            adapter.setData(images,openScreenAd.subType, openScreenAd.deliveryId);
        }
    }

    /**
     * Returns null only for a null or empty array, which setData already excludes; otherwise a
     * possibly empty list in the original order.
     */
    private List<PicAd> filterImage(PicAd[] pics) {
        if (pics != null && pics.length > 0) {
            List<PicAd> list = new ArrayList<>();
            for (PicAd ad : pics) {
                if (ad != null && ad.picUrl != null && !TextUtils.isEmpty(ad.picUrl)) {
                    File image = HomeAdvertisementControl.getInstance().findImageLocal(ad.picUrl);
                    if (image != null && image.exists()) {
                        list.add(ad);
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Tapping a dot moves the pager to that page, and the binding keeps the selected dot in step
     * with swipes.
     */
    private void initIndicator(final int count) {
        ScaleCircleNavigator circleNavigator = new ScaleCircleNavigator(getContext());
        circleNavigator.setCircleCount(count);
        circleNavigator.setNormalCircleColor(Color.LTGRAY);
        circleNavigator.setSelectedCircleColor(Color.parseColor("#FC591F"));
        circleNavigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                viewPager.setCurrentItem(index);

            }
        });
        indicator.setNavigator(circleNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    public void skip() {
        if (listener != null) {
            listener.skip();
        }
    }

    @Override
    public void tasteNow() {
        if (listener != null) {
            listener.tasteNow();
        }
    }

    /**
     * The index is resolved through the adapter, which holds the filtered list; taps on pictures
     * without a jump URL are ignored.
     */
    @Override
    public void adClicked(int index) {
        if (listener != null) {
            PicAd ad = adapter.getItem(index);
            if (ad != null && !TextUtils.isEmpty(ad.jumpUrl)) {
                listener.adClicked(ad.jumpUrl);
            }
        }
    }

    public interface AdOperateListener {
        void skip();
        void tasteNow();
        void adClicked(String url);
    }
}
