/*
 * Full-screen opening screen that stacks a guide view and a splash-ad view in one parent. The
 * splash view is added later, so it is drawn above the guide. init takes the valid ads from
 * OpenScreenAdManager, records their show times, asks for fresh ads depending on which were shown,
 * and starts a 3-second timer. When the timer fires or skip is tapped, the splash view is hidden
 * if a guide lies under it, or the activity finishes if there is no guide. finish clears the
 * manager and drops any pending timer message.
 */
package com.dianping.main;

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
import com.dianping.utils.IntentUtils;

import java.lang.ref.WeakReference;

public class HomeAdActivity extends MerchantActivity implements HomeAdvertisementView.AdActionListener {

    /**
     * Holds the activity only weakly, so the pending delayed message does not keep a finished
     * activity in memory. The message is dropped once the activity is collected.
     */
    private static class DismissHandler extends Handler {

        private WeakReference<HomeAdActivity> activityRef;

        DismissHandler(HomeAdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleAdDismiss();
            }
        }
    }

    private HomeAdvertisementView guideView, adView;

    private DismissHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_advertisement);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    private void init() {
        ViewGroup parent = (ViewGroup) findViewById(R.id.rl_base);
        parent.removeAllViews();
        boolean hasAd = false, hasGuide = false;

        OpenScreenAd guideAd = OpenScreenAdManager.getInstance().getValidGuideAd();
        if (guideAd != null) {
            guideView = new HomeAdvertisementView(this);
            guideView.setListener(this);
            guideView.setData(guideAd);
            guideView.setType(256);
        }

        // guideView is set only when guideAd was non-null, so saveGuideShowTime never gets a null
        // ad from here.
        if (guideView != null) {
            hasGuide = true;
            parent.addView(guideView);
            OpenScreenAdManager.getInstance().saveGuideShowTime(guideAd);
        }

        OpenScreenAd ad = OpenScreenAdManager.getInstance().getValidSplashAd();
        if (ad != null) {
            adView = new HomeAdvertisementView(this);
            adView.setListener(this);
            adView.setData(ad);
            adView.setType(128);
        }

        if (adView != null) {
            hasAd = true;
            parent.addView(adView);
            OpenScreenAdManager.getInstance().saveAdShowTime(ad);
        }


        // Both shown calls refreshAds, only the guide calls requestGuideAd, and only the splash
        // calls requestSplashAd. If neither was shown, nothing is requested.
        if (hasAd && hasGuide) {
            OpenScreenAdManager.getInstance().refreshAds();
        } else if (!hasAd && hasGuide) {
            OpenScreenAdManager.getInstance().requestGuideAd();
        } else if (hasAd) {
            OpenScreenAdManager.getInstance().requestSplashAd();
        }

        handleAdCountDown();
    }

    private void handleAdCountDown() {
        handler = new DismissHandler(this);
        // Fires once after 3000 ms. handleMessage ignores the message code.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Both views: hide the splash and leave the guide until tasteNow or a click. No guide,
     * including no ads at all: finish. Guide only: nothing changes.
     */
    private void handleAdDismiss() {
        if (guideView != null && adView != null) {
            adView.setVisibility(View.GONE);
        } else if (guideView == null) {
            finish();
        }
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this,2);
    }

    /**
     * Removes the pending dismiss message so handleAdDismiss cannot run after the activity is
     * finishing.
     */
    @Override
    public void finish() {
        OpenScreenAdManager.getInstance().clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
        overridePendingTransition(R.anim.home_ad_fade_in, R.anim.home_ad_fade_out);
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the ad screen is shown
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
    public void adClicked(String link) {
        // Finishes first, then opens the link with this activity as the context.
        finish();
        IntentUtils.openUrl(this, link);
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }
}
