/*
 * A web tab page that reloads itself when the hosting order screen announces a tab switch carrying
 * this page's tag. The tag comes from the fragment arguments set by newInstance. The receiver is
 * registered in onCreate and unregistered in onDestroy, so reloads reach only fragments that are
 * still alive.
 */
package com.dianping.merchant.dish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.merchant.dish.activity.OrderDishActivity;
import com.dianping.utils.BroadcastUtils;
import com.dianping.web.zeus.component.MerchantZeusFragment;

public class OrderDishTabFragment extends MerchantZeusFragment {
    private String tag = "";

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both tags must be non-empty and equal: a broadcast with tag "1" reloads only the
            // fragment built with tag "1".
            if (intent.getAction().equals(OrderDishActivity.REFRESH_ACTION
            ) && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(intent.getStringExtra("tag"))) {
                if (tag.equals(intent.getStringExtra("tag"))) {
                    refreshWebView();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BroadcastUtils.registerActions(getActivity(), broadcastReceiver, OrderDishActivity.REFRESH_ACTION);

    }

    @Override
    protected void handleArgments() {
        super.handleArgments();
        // This can become null if the arguments lack a tag; the receiver's isEmpty check then
        // skips every reload.
        tag = getArguments().getString("tag");
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public static OrderDishTabFragment newInstance(String url, String tag) {
        return newInstance(url, tag, true);
    }

    public static OrderDishTabFragment newInstance(String url, String tag, boolean showBack) {
        OrderDishTabFragment orderDishTabFragment = new OrderDishTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("showback", showBack);
        bundle.putString("tag", tag);
        orderDishTabFragment.setArguments(bundle);
        return orderDishTabFragment;
    }

    public void refreshWebView(){
        // Reloads the current page inside the web view through a JavaScript URL, so the address
        // stays the same.
        getRealWebView().loadUrl("javascript:location.reload()");
    }


}
