/*
 * A two-tab order screen. The tab bar and pager adapters are built lazily on first request.
 * Switching tabs broadcasts the new position so the matching web tab reloads. Print broadcasts
 * from the order pages are parsed as JSON and handed to a print controller. The print receiver is
 * registered in onCreate, and it is released in onDestroy together with any pending print request.
 */
package com.dianping.merchant.dish.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.dianping.base.activity.ZeusFragmentTabActivity;
import com.dianping.base.entity.TabAdapter;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.dputils.CollectionUtils;
import com.dianping.merchant.dish.entity.OrderDishFragmentAdapter;
import com.dianping.merchant.dish.printer.DishPrintController;
import com.dianping.utils.BroadcastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDishActivity extends ZeusFragmentTabActivity {

    /**
     * Shared with OrderDishTabFragment; the broadcast's "tag" extra holds the tab position as a
     * string.
     */
    public static final String REFRESH_ACTION = "com.dianping.merchant.orderdish.TAB_REFRESH";

    private ArrayList<TabItem> tabItemList;

    private TabAdapter tabAdapter;
    private FragmentStatePagerAdapter viewPagerAdapter;

    /** The order pages print through the print bridge: its broadcast's content is the order's JSON. */
    public static final String PRINT_ACTION = "com.dianping.dpmerchant.action.push.DISHPRINT";
    private final DishPrintController printController = new DishPrintController();
    private final BroadcastReceiver printReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Malformed content throws JSONException, which is printed, and that print is
                // dropped.
                printController.printOrder(new JSONObject(intent.getStringExtra("content")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        hideActionBar();
        BroadcastUtils.registerActions(this, printReceiver, PRINT_ACTION);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(printReceiver);
        // Runs after the receiver is unregistered, so no new print can start once the pending one
        // is cancelled.
        printController.cancelRequest();
        super.onDestroy();
    }

    @Override
    public TabAdapter getTabAdapter() {
        if (null == tabAdapter) {
            tabAdapter = new TabAdapter(this, getTabView(), getTabItems());
        }
        return tabAdapter;
    }


    @Override
    public FragmentStatePagerAdapter getViewPagerAdapter() {
        if (null == viewPagerAdapter) {
            // A null or empty edper becomes "", so the page URLs end with "edper=" rather than
            // "edper=null".
            String edper = TextUtils.isEmpty(accountService().edper()) ? "" : accountService().edper();
            viewPagerAdapter = new OrderDishFragmentAdapter(getSupportFragmentManager(), edper);
        }
        return viewPagerAdapter;
    }

    private List<TabItem> getTabItems() {
        // Built only once; the order of the two entries must match pager positions 0 and 1 in
        // OrderDishFragmentAdapter.
        if (CollectionUtils.isEmpty(tabItemList)) {
            tabItemList = new ArrayList<>(4);
            TabItem homeTabItem = new TabItem("点单订单", false, R.drawable.dpgj_order__icon_order_click, R.drawable.dpgj_order__icon_order);
            tabItemList.add(homeTabItem);
            TabItem baseInfoTabItem = new TabItem("菜单管理", false, R.drawable.dpgj_order__icon_guanli_click, R.drawable.dpgj_order__icon_guanli);
            tabItemList.add(baseInfoTabItem);
        }
        return tabItemList;
    }

    @Override
    protected void onTabChanged(int position) {
        Bundle data = new Bundle();
        // Position 1 becomes tag "1", the tag that OrderDishFragmentAdapter gives the second page.
        String pos = position + "";
        data.putString("tag", pos);
        BroadcastUtils.sendBroadcast(this, REFRESH_ACTION, data);
    }
}
