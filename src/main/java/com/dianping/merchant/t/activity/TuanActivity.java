/*
 * Tabbed merchant screen. getTabFragmentPages builds three or four tab pages, each with a host
 * name, and handleIntent selects the tab whose host matches the incoming URI. The optional Hui tab
 * appears only when the stored HasHui preference is true. The hasHui field set there is what
 * findTabIndexByName reads, so its indexes track the built list. A receiver registered in onCreate
 * and unregistered in onDestroy refreshes tabAdapter whenever a RedAlerts broadcast arrives.
 */
package com.dianping.merchant.t.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.merchant.t.consumedetail.fragment.DealGroupListFragment;
import com.dianping.merchant.t.fragment.ConsumeReceiptNewFragment;
import com.dianping.merchant.t.fragment.HuiVerifyRecordFragmentH5;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PreferencesUtils;

import java.util.ArrayList;

public class TuanActivity extends MerchantTabActivity
{
    private boolean hasHui = false;

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // Read again each time the pages are built. Until then hasHui stays false, and
        // findTabIndexByName treats the Hui tab as absent.
        hasHui = PreferencesUtils.getBoolean(this, "HasHui", false);
        // 验的放在第一位
        ArrayList<FragmentPage> fpList = new ArrayList<FragmentPage>();
        TabItem consumeTabItem = new TabItem("验", false,
                R.drawable.main_index_tuan_pressed,
                R.drawable.main_index_tuan_normal);
        consumeTabItem.elementId = "tab1";
        consumeTabItem.moduleName = "验";
        // The last argument is the host name that findTabIndexByName maps to this tab's index.
        fpList.add(new FragmentPage(ConsumeReceiptNewFragment.class.getName(), consumeTabItem, null, "tuanverify"));

        if (hasHui) {
            TabItem huiTabItem = new TabItem("闪惠收银", false,
                    R.drawable.main_index_shanhui_press,
                    R.drawable.main_index_shanhui_normal);
            huiTabItem.elementId = "tab2";
            huiTabItem.moduleName = "闪惠收银";
            fpList.add(new FragmentPage(HuiVerifyRecordFragmentH5.class.getName(), huiTabItem, null, "shanhui"));
        }
        TabItem staTabItem = new TabItem("消费统计", false,
                R.drawable.main_index_data_pressed,
                R.drawable.main_index_data_normal);
        staTabItem.elementId = "tab3";
        staTabItem.moduleName = "消费统计";
        fpList.add(new FragmentPage(DealGroupListFragment.class.getName(), staTabItem, null, "tuandata"));

        TabItem dealTabItem = new TabItem("团单管理", false,
                R.drawable.main_index_tuan_manager_pressed,
                R.drawable.main_index_tuan_manager_normal);
        dealTabItem.elementId = "tab4";
        dealTabItem.moduleName = "团单管理";
        Bundle tuandanBundle = new Bundle();
        tuandanBundle.putString("url", "https://h5.dianping.com/app/tp-deal-merchant-app-static/pagelist.html");
        // This tab loads a fixed H5 page passed through the url argument of NovaTitansFragment.
        fpList.add(new FragmentPage(NovaTitansFragment.class.getName(), dealTabItem, tuandanBundle, "tuancheck"));

        return fpList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BroadcastUtils.registerActions(this, mainReceiver, "com.dianping.merchant.action.RedAlerts");
        checkLogin();
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.unregisterReceiver(mainReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dianping.merchant.action.RedAlerts")) {
                // Redraws the tab views from tabAdapter's data.
                tabAdapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needed so that handleIntent, which reads getIntent(), sees this new URI rather than the
        // one the activity was first started with.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = super.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String mHost = data.getHost();
            // No tab switch happens while isOnRestart() returns true.
            if (!isOnRestart()) {
                int currentIndexTemp = findTabIndexByName(mHost);
                // An unknown host gives -1 and fails this check; 3 is the highest index because
                // there are at most four tabs.
                if(currentIndexTemp >= 0 && currentIndexTemp <= 3) {
                    currentIndex = currentIndexTemp;
                    setSelectedTab(currentIndex);
                }
            }
        }
    }

    private int findTabIndexByName(String host) {
        // Offset for the tabs after the optional Hui tab. With Hui, tuandata is 2 and tuancheck is
        // 3; without it, they drop to 1 and 2.
        int temp = hasHui ? 0 : -1;
        if ("tuanverify".equalsIgnoreCase(host)) {
            return 0;
        } else if ("shanhui".equalsIgnoreCase(host)) {
            // Without the Hui tab this host has no page, so -1 leaves the current tab unchanged.
            return hasHui ? 1 : -1;
        } else if ("tuandata".equalsIgnoreCase(host)) {
            return temp + 2;
        } else if ("tuancheck".equalsIgnoreCase(host)) {
            return temp + 3;
        }

        return -1;
    }
}
