/*
 * Lists settlement shops for the product and customer passed in the launching intent, and returns
 * the tapped shop's id and name to the caller with RESULT_OK. SettleShopAdapter gets this activity
 * as its ShopListCallback. getShopList sends the request, and onRequestFinish or onRequestFailed
 * feeds the reply to the adapter. The success path also caches the raw shop array, and searchShop
 * filters that cache locally without a new request.
 */
package com.dianping.bill;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.shoplist.impl.ShopListCallback;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class BillShopSelectActivity extends BaseShopListActivity implements OnItemClickListener, ShopListCallback {

    static {
        com.meituan.android.paladin.b.a("1b8f09bf2b30fcae2d346e301427d4a2");
    }

    private int selected_customer_id;
    private int product_code;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pulling is disabled, so the list is loaded only through the adapter's callback.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Missing extras default to 0.
        int shop_id = getIntent().getIntExtra("shop_id", 0);
        product_code = getIntent().getIntExtra("product_code", 0);
        selected_customer_id = getIntent().getIntExtra("selected_customer_id", 0);
        setAdapter(new SettleShopAdapter(this, shop_id, this));
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DPObject shop = (DPObject) parent.getItemAtPosition(position);
        Intent data = new Intent();
        // These keys match what Bill_Fragment.onActivityResult reads back.
        data.putExtra("shop_id", shop.getInt("SettleShopId"));
        data.putExtra("shop_name", shop.getString("SettleShopName"));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void getShopList(int startIndex) {
        Builder builder = Uri.parse("https://api.billing.example/billapp/settleaccountshoplist.mp").buildUpon();
        builder.appendQueryParameter("selectedproductcode", "" + product_code);
        builder.appendQueryParameter("selectedcustomerid", "" + selected_customer_id);
        getShopListReq = mapiGet(this, builder.build().toString(), CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    MApiRequest getShopListReq;

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Identity comparison ignores replies to any other request. Clearing the field marks that
        // no shop request is in flight.
        if (request == getShopListReq) {
            getShopListReq = null;
            DPObject result = (DPObject) response.result();
            // The raw array is kept so searchShop can filter it without refetching.
            setDpShopList(result.getArray("List"));
            getAdapter().appendList(result, null);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            // A null result with the error message goes to the adapter in place of data.
            getAdapter().appendList(null, response.message().content());
        }
    }

    @Override
    public void searchShop(String keyword) {
        // A null keyword or an empty cache leaves the list as it is.
        if (keyword != null && dpShopList != null && dpShopList.length > 0) {
            if (adapter != null) {
                List<DPObject> shops = new ArrayList<DPObject>();
                for (int i = 0; i < dpShopList.length; i++) {
                    // One item is removed from the front for each cached shop, so an adapter
                    // holding exactly the cached shops ends up empty before the matches are
                    // appended.
                    adapter.remove(adapter.getItem(0));
                    String showName = dpShopList[i].getString("SettleShopName") == null ? "" : dpShopList[i].getString("SettleShopName");
                    // Only the keyword is normalized. Spaces are removed, a full-width opening
                    // parenthesis becomes ASCII, and both kinds of closing parenthesis are
                    // dropped, so "店 （A）" becomes "店(A".
                    keyword = keyword.replace(" ", "").replace("（", "(").replace("）", "").replace(")", "");
                    // Plain substring match: any shop whose name contains the normalized keyword
                    // is kept.
                    if (showName.indexOf(keyword) != -1) {
                        shops.add(dpShopList[i]);
                    }
                }
                adapter.appendDPObject(shops);
            }
        }
    }
}
