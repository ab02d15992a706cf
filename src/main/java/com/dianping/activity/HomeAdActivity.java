/*
 * Shows the launch-time guide and open-screen ad full screen, stacked in one container, and
 * decides when the activity closes. init asks HomeAdvertisementControl for a guide and an ad, adds
 * a view for each one that exists, records their time stamps and calls the matching load method,
 * then starts a three-second timer. When the timer fires or the user skips, handleAdDismiss either
 * hides the ad to reveal the guide beneath it or finishes if there is no guide. finish clears the
 * control's state and drops any pending timer message before closing with a fade.
 */
package com.dianping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dppos.R;
import com.dianping.model.OpenScreenAd;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.HomeAdvertisementControl;
import com.dianping.widget.HomeAdvertisementView;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

/**
 * 首页开屏广告和引导页
 */
public class HomeAdActivity extends MerchantActivity implements HomeAdvertisementView.AdOperateListener {

    private HomeAdvertisementView adView;
    private HomeAdvertisementView guideView;
    private DismissHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_home_advertisement));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();

    }

    private void init() {
        ViewGroup rlBase = (ViewGroup) findViewById(R.id.rl_base);
        rlBase.removeAllViews();

        boolean isGuideExist = false, isAdExist = false;
        OpenScreenAd guideAd = HomeAdvertisementControl.getInstance().getGuides();
        if (guideAd != null) {
            guideView = new HomeAdvertisementView(this);
            guideView.registerListener(this);
            guideView.setData(guideAd);
            guideView.setType(256);
        }

        // The guide is added before the ad, so the ad, as the later child, is drawn above it and
        // covers it until the ad is hidden.
        if (guideView != null) {
            isGuideExist = true;
            rlBase.addView(guideView);
            HomeAdvertisementControl.getInstance().updateGuideTimeStamp(guideAd);
        }

        OpenScreenAd openScreenAd = HomeAdvertisementControl.getInstance().getAdData();
        if (openScreenAd != null) {
            adView = new HomeAdvertisementView(this);
            adView.registerListener(this);
            adView.setData(openScreenAd);
            adView.setType(128);
        }

        if (adView != null) {
            isAdExist = true;
            rlBase.addView(adView);
            HomeAdvertisementControl.getInstance().updateAdTimeStamp(openScreenAd);
        }

        // Only one load call runs: both views give loadAll, guide only gives loadGuide, ad only
        // gives loadAd. With neither, nothing loads, but the timer still starts and its dismiss
        // then finishes the activity.
        if (isAdExist && isGuideExist) {
            HomeAdvertisementControl.getInstance().loadAll();
        } else if (!isAdExist && isGuideExist) {
            HomeAdvertisementControl.getInstance().loadGuide();
        } else if (isAdExist) {
            HomeAdvertisementControl.getInstance().loadAd();
        }

        handleAdCountDown();
    }

    private void handleAdCountDown() {
        handler = new DismissHandler(this);
        // Sends message 1 after 3000 ms; DismissHandler does not check the message code, so any
        // message it receives triggers the dismiss.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    private void handleAdDismiss() {
        // With both views, hiding the ad exposes the guide and the activity stays until tasteNow
        // or adClicked. With only a guide, neither branch matches, so the guide simply stays on
        // screen.
        if (guideView != null && adView != null) {
            adView.setVisibility(View.GONE);
        } else if (guideView == null) {
            finish();
        }
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    public void finish() {
        HomeAdvertisementControl.getInstance().clear();
        // Removing all messages stops the delayed dismiss from calling back into a finished
        // activity; setting the handler to null makes a second finish skip this step.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
        overridePendingTransition(com.dianping.dppos.R.anim.home_ad_fade_in, com.dianping.dppos.R.anim.home_ad_fade_out);
    }

    @Override
    public void skip() {
        handleAdDismiss();
    }

    @Override
    public void tasteNow() {
        finish();
    }

    @Override
    public void adClicked(String originUrl) {
        finish();
        TitansIntentUtils.startActivity(this, originUrl);
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    /**
     * Back presses are ignored, so the screen is left only through the timer, skip, tasteNow or
     * adClicked.
     */
    @Override
    public void onBackPressed() {

    }

    private static class DismissHandler extends Handler {
        /**
         * A weak reference means a queued message does not keep a closed activity in memory;
         * handleMessage does nothing once the activity is gone.
         */
        private WeakReference<HomeAdActivity> outer;

        DismissHandler(HomeAdActivity activity) {
            outer =  new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (outer.get() != null) {
                outer.get().handleAdDismiss();
            }
        }
    }
}
