/*
 * Hosts the group-buying tabs (verify, an optional quick-pay tab, sales stats, bill and deal
 * management). It picks the starting tab from the host of the intent's data URI and shows badges
 * on tab indicators. Badge data comes from a red-dot API request, sent from showTab and on every
 * resume, and from BadgeInfo events. The EventBus delivers these while the activity is registered
 * sticky between onResume and onPause. gaPageName holds the current page key, which also drives
 * the tab index lookup. The quick-pay tab exists only when the stored "HasHui" flag is true, and
 * it shifts each later tab index by one.
 */
package com.dianping.merchant.t.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.FragmentTabActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.dputils.DSLog;
import com.dianping.dputils.PXUtils;
import com.dianping.dputils.PreferencesUtils;
import com.dianping.merchant.t.fragment.ConsumeReceiptNewFragment;
import com.dianping.merchant.t.fragment.DealManageFragment;
import com.dianping.merchant.t.fragment.HuiVerifyRecordFragment;
import com.dianping.merchant.t.fragment.ZeusBillFragment;
import com.dianping.merchant.t.fragment.ZeusSaleStatFragment;
import com.dianping.web.zeus.jshandler.CheckDealJsHandler;
import com.dianping.web.zeus.jshandler.SetBadgeJshandler;

import de.greenrobot.event.EventBus;

/**
 * 团购首页
 */
public class TuanMainActivity extends FragmentTabActivity {

    /**
     * Tab tags; setCurrentTab and onTabChanged map them to and from host names such as
     * "tuanverify".
     */
    public static final String TAB_YQ = "验";
    public static final String TAB_SH = "闪惠收银";
    public static final String TAB_TJ = "消费统计";
    public static final String TAB_ZD = "账单";
    public static final String TAB_TD = "团单管理";

    private MApiRequest getTuanRedDotInfoReq;
    private String gaPageName = "tuanverify";
    private String mHost;
    /**
     * Set in showTab before any index lookup; findTabIndexByName and setBadge both shift indexes
     * by it.
     */
    private boolean huiFlag = true;

    @Override
    public MerchantActivity.ActionBarType actionBarType() {
        return MerchantActivity.ActionBarType.NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tabs must exist before handleIntent selects one by index. On create, mHost is still null
        // inside showTab, so the initial selection comes from handleIntent.
        showTab();

        handleIntent();
    }

    private void setCurrentTab() {
        if (mHost != null) {
            if ("tuanverify".equals(mHost)) {
                mTabHost.setCurrentTabByTag(TAB_YQ);
            } else if ("shanhui".equals(mHost)) {
                mTabHost.setCurrentTabByTag(TAB_SH);
            } else if ("tuandata".equals(mHost)) {
                mTabHost.setCurrentTabByTag(TAB_TJ);
            } else if ("tuanbill".equals(mHost)) {
                mTabHost.setCurrentTabByTag(TAB_ZD);
            } else if ("tuancheck".equals(mHost)) {
                mTabHost.setCurrentTabByTag(TAB_TD);
            }
            // Cleared so a host picked up from an intent is applied only once.
            mHost = null;
        }
    }

    void showTab() {
        huiFlag = PreferencesUtils.getBoolean(this, "HasHui", false);
        addTab(TAB_YQ, R.layout.tab_indicator_yq, ConsumeReceiptNewFragment.class, null);
        if (huiFlag)
            addTab(TAB_SH, R.layout.tab_indicator_hui, HuiVerifyRecordFragment.class, null);
        addTab(TAB_TJ, R.layout.tab_indicator_tj, ZeusSaleStatFragment.class, null);
        addTab(TAB_ZD, R.layout.tab_indicator_zd, ZeusBillFragment.class, null);
        addTab(TAB_TD, R.layout.tab_indicator_tg_manager, DealManageFragment.class, null);

        setCurrentTab();

        showBadge();
    }

    private void showBadge() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The quick-pay badge is restored only when it was stored for the current shop account (-1
        // when absent). It goes through onEvent, so it is discarded if quick-pay is the current
        // page.
        if (huiFlag && sp.getBoolean("shanhui_badge_info", false) && accountService().shopAccountId() == sp.getInt("shanhui_badge_edper", -1)) {
            final SetBadgeJshandler.BadgeInfo badge = new SetBadgeJshandler.BadgeInfo("shanhui", 0);
            onEvent(badge);
        }
        getTuanRedDotInfo();
    }

    private void getTuanRedDotInfo() {
        getTuanRedDotInfoReq = mapiPost("https://api.e.merchant.example/tuangou/app/gettuanreddotinfo.mp", this,
                "edper", accountService().edper(), "customerid", accountService().customerId() + "",
                "shopid", accountService().shopId() == -1 ? "0" : (accountService().shopId() + ""), "privilegeflag", "4");

        mapiService().exec(getTuanRedDotInfoReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Compared by identity: when a newer request has replaced the field, the earlier response
        // no longer matches and is ignored.
        if (request == getTuanRedDotInfoReq) {
            getTuanRedDotInfoReq = null;
            DPObject result = (DPObject) response.result();
            DPObject[] dotInfoList = result.getArray("List");

            SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            for (int i = 0; i < dotInfoList.length; i++) {
                // Only entries with Flag 1 or 2 drive the deal-management badge.
                if (1 == dotInfoList[i].getInt("Flag") || 2 == dotInfoList[i].getInt("Flag")) {
                    int count = dotInfoList[i].getInt("Count");
                    String tuandan_badge_info = sp.getString("tuandan_badge_info", "");
                    if (count > 0) {
                        // The flag digit is appended without checking for duplicates. Two positive
                        // responses for Flag 1 leave "11", and a later zero count removes both
                        // through replace. A count of 0 passed to setBadge shows an 8dp dot
                        // without a number.
                        sp.edit().putString("tuandan_badge_info", tuandan_badge_info + dotInfoList[i].getInt("Flag")).apply();
                        setBadge(new SetBadgeJshandler.BadgeInfo("tuancheck", 0));
                    } else {
                        sp.edit().putString("tuandan_badge_info", tuandan_badge_info.replace("" + dotInfoList[i].getInt("Flag"), "")).apply();
                        // A count of -1 makes setBadge hide the deal tab's badge.
                        setBadge(new SetBadgeJshandler.BadgeInfo("tuancheck", -1));
                    }
                    // Posted for every matching entry, zero counts included, so other subscribers
                    // see both states.
                    EventBus.getDefault().post(new SetBadgeJshandler.BadgeInfo("tuandan_badge_info", count));
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getTuanRedDotInfoReq) {
            getTuanRedDotInfoReq = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent, so the new intent must be stored first.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Sticky registration delivers pending sticky events at once; any exception from
            // registering is logged instead of thrown.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }

        // Refreshes badges on every resume; on first launch this sends a second request after the
        // one from showTab.
        getTuanRedDotInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CheckDealJsHandler.CheckDealResult result) {
        // Deal badges are refetched only when the checked deal was not rejected.
        if (!result.isReject) {
            getTuanRedDotInfo();
        }
    }

    public void onEvent(SetBadgeJshandler.BadgeInfo obj) {
        // A badge for the page currently shown is dropped instead of displayed.
        if (gaPageName.equals(obj.name)) {
            EventBus.getDefault().removeStickyEvent(obj);
        } else {
            setBadge(obj);
        }
    }

    private void setBadge(SetBadgeJshandler.BadgeInfo obj) {
        int tabIndex = findTabIndexByName(obj.name);
        int hui = huiFlag ? 1 : 0;
        // Accepts indexes 0 to 3 + hui, which is the last tab; an unknown name's -1 is skipped.
        if (tabIndex >= 0 && tabIndex <= 3 + hui) {
            TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(tabIndex).findViewById(R.id.ic_new_text);
            // A positive count shows the number in a 16dp badge, 0 shows an empty 8dp dot, and a
            // negative count hides it.
            textView.setText(obj.count > 0 ? String.valueOf(obj.count) : "");
            textView.setVisibility(obj.count < 0 ? View.GONE : View.VISIBLE);
            if (textView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                if (obj.count > 0) {
                    lps.width = PXUtils.dip2px(this, 16);
                    lps.height = PXUtils.dip2px(this, 16);
                } else {
                    lps.width = PXUtils.dip2px(this, 8);
                    lps.height = PXUtils.dip2px(this, 8);
                }
            }
            // Removing the sticky event stops it from being delivered again on the next resume.
            EventBus.getDefault().removeStickyEvent(obj);
        }
    }

    private int findTabIndexByName(String name) {
        int hui = huiFlag ? 1 : 0;
        // Index order is verify 0, quick-pay 1 only when huiFlag, then stats, bill and deals. With
        // quick-pay, "tuanbill" maps to 2 + 1 = 3; unknown names give -1.
        return "tuanverify".equalsIgnoreCase(name) ? 0 :
                huiFlag && "shanhui".equalsIgnoreCase(name) ? 1 :
                        "tuandata".equalsIgnoreCase(name) ? 1 + hui :
                                "tuanbill".equalsIgnoreCase(name) ? 2 + hui :
                                        "tuancheck".equalsIgnoreCase(name) ? 3 + hui : -1;
    }

    void handleIntent() {
        final Intent intent = super.getIntent();
        final Uri uri = intent.getData();
        // Without a data URI, gaPageName keeps its value (initially "tuanverify"), so tab 0 is
        // selected.
        if (uri != null) {
            mHost = uri.getHost();
            gaPageName = mHost;
        }
        int tabIndex = findTabIndexByName(gaPageName);
        mTabHost.setCurrentTab(tabIndex);
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        // The deal-management branch returns early, so that tab's badge stays until a red-dot
        // response clears it. The other tabs hide their badge when opened.
        if (TAB_YQ.equals(tabId)) {
            gaPageName = "tuanverify";
        } else if (TAB_ZD.equals(tabId)) {
            gaPageName = "tuanbill";
        } else if (TAB_TJ.equals(tabId)) {
            gaPageName = "tuandata";
        } else if (TAB_TD.equals(tabId)) {
            gaPageName = "tuancheck";
            return;
        } else if (TAB_SH.equals(tabId)) {
            gaPageName = "shanhui";
        }

        // If tabId matched no branch, gaPageName keeps its previous value and that tab's badge is
        // hidden instead.
        int tabIndex = findTabIndexByName(gaPageName);
        TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(tabIndex).findViewById(R.id.ic_new_text);
        textView.setVisibility(View.GONE);
    }

    @Override
    public String getGAPageName() {
        return gaPageName;
    }
}
