/*
 * Builds the tab screen from MainViewPager's pages and holds the data source and the keypad
 * controller that the pages reach through the getters. All home data is loaded once at creation
 * and again, after a reset, whenever a BR_MAIN_REFRESH broadcast arrives. The pad sits in a frame
 * added to the root layout, hidden until showKeyboard, which applies the stored height only when
 * it is positive. Each resume broadcasts BR_HOME; destroy unregisters the receiver and drops the
 * data source's requests before the superclass tears down.
 */
package com.dianping.merchant.main.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.merchant.main.entity.BRAction;
import com.dianping.merchant.main.entity.MainViewPager;
import com.dianping.merchant.main.entity.MerchantMainDataSource;
import com.dianping.merchant.verify.consumereceipt.util.ReceiptKeypadController;
import com.dianping.utils.BroadcastUtils;

import java.util.ArrayList;

/**
 * The older home: a tab screen of MainViewPager's four fixed pages (the dashboard with the module
 * grid, the expertise page, the tools page and the "my" page, which is tab 3). The pages read what
 * one MerchantMainDataSource loads, and a tap on the dashboard's coupon field opens the number pad
 * above the tabs, as tall as the dashboard measured it (setKeyboardHeight). Back closes the pad
 * first and tells the dashboard to reset.
 */
public class MerchantMainActivity extends MerchantTabActivity {

    /**
     * These three arrays are indexed by page position, so each needs at least as many entries as
     * MainViewPager.getCount() returns.
     */
    private static final String[] PAGE_TITLES = {"首页", "生意经", "工具", "我的"};
    private static final int[] PAGE_ICONS_ON = {R.drawable.dpgj_home_toolbar_icon_home_click,
            R.drawable.dpgj_home_toolbar_icon_syj_click, R.drawable.message_on, R.drawable.dpgj_home_toolbar_icon_my_click};
    private static final int[] PAGE_ICONS_OFF = {R.drawable.dpgj_home_toolbar_icon_home,
            R.drawable.dpgj_home_toolbar_icon_syj, R.drawable.message_off, R.drawable.dpgj_home_toolbar_icon_my};

    private MerchantMainDataSource dataSource;
    private ReceiptKeypadController consumeReceiptHelper;
    private FrameLayout keyboardLayout;
    /**
     * Stays 0 until setKeyboardHeight is called; while it is 0 or less, the frame keeps its
     * wrap-content height.
     */
    private int keyboardHeight;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data is reset before the reload so the pages do not go on showing values from
            // before the refresh.
            dataSource.resetData();
            loadData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because its padView goes into the keyboard frame just below.
        consumeReceiptHelper = new ReceiptKeypadController(this);
        dataSource = new MerchantMainDataSource(this);
        keyboardLayout = new FrameLayout(this);
        keyboardLayout.setVisibility(View.GONE);
        keyboardLayout.addView(consumeReceiptHelper.padView);
        // The frame is added over the root layout with a wrap-content height, which showKeyboard
        // may override.
        getRootLayout().addView(keyboardLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registered before the first load; onDestroy unregisters it.
        BroadcastUtils.registerActions(this, refreshReceiver, BRAction.BR_MAIN_REFRESH);
        loadData();
    }

    /** The tabs are MainViewPager's pages, in its order, each with its arguments. */
    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // This pager is built only to read each page's class and arguments; the tabs receive just
        // the class name and a Bundle.
        MainViewPager pages = new MainViewPager(getSupportFragmentManager());
        ArrayList<FragmentPage> tabs = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            Fragment page = pages.getItem(i);
            TabItem tab = new TabItem(PAGE_TITLES[i], false, PAGE_ICONS_ON[i], PAGE_ICONS_OFF[i]);
            tab.moduleName = PAGE_TITLES[i];
            // Pages without arguments get an empty Bundle, so every tab is given a non-null one.
            tabs.add(new FragmentPage(page.getClass().getName(), tab,
                    page.getArguments() == null ? new Bundle() : page.getArguments()));
        }
        return tabs;
    }

    /**
     * Each call starts one of the data source's loads; the refresh receiver runs all five again
     * after resetData.
     */
    private void loadData() {
        dataSource.requireModuleData();
        dataSource.requireDashboard();
        dataSource.requireBusiness();
        dataSource.requireBanner();
        dataSource.requireDlgAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every return to the activity, not only the first.
        BroadcastUtils.sendBroadcast(this, BRAction.BR_HOME, null);
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so a refresh broadcast cannot start new loads after the
        // requests are dropped.
        unregisterReceiver(refreshReceiver);
        dataSource.destroyAllRequests();
        super.onDestroy();
    }

    public MerchantMainDataSource getDataSource() {
        return dataSource;
    }

    public ReceiptKeypadController getConsumeReceiptHelper() {
        return consumeReceiptHelper;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void showKeyboard() {
        // Without a measured height the frame keeps its previous height.
        if (keyboardHeight > 0) {
            ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
            params.height = keyboardHeight;
            keyboardLayout.setLayoutParams(params);
        }
        keyboardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open pad and tells the pages to reset instead of leaving the activity.
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.setVisibility(View.GONE);
            BroadcastUtils.sendBroadcast(this, BRAction.BR_HOME_RESET, null);
            return;
        }
        super.onBackPressed();
    }
}
