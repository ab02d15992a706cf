/*
 * Lets the user pick a settlement shop and returns its id and name to the calling activity.
 * onCreate reads the current shop, product code and customer id from the intent. getShopList then
 * fetches the shops for that product and customer. The response array is kept in dpShopList as the
 * full list that searchShop filters by name, while the adapter shows only the current matches.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.widget.PullToRefreshBase;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class BillShopSelectActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListAdapterImpl {

    private int product_code;
    private int selected_customer_id;

    static {
        b.a("708165afe42b6b92bd09a343c4fb6aa7");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is turned off; the list is filled from getShopList.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Missing extras default to 0. shopId goes to the adapter to mark the current shop.
        int shopId = getIntent().getIntExtra("shop_id", 0);
        product_code = getIntent().getIntExtra("product_code", 0);
        selected_customer_id = getIntent().getIntExtra("selected_customer_id", 0);
        setAdapter(new BillShopSelectAdapter(this, shopId, this));
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DPObject d = (DPObject)(parent.getItemAtPosition(position));
        Intent intent = new Intent();
        intent.putExtra("shop_id", d.getInt("SettleShopId"));
        intent.putExtra("shop_name", d.getString("SettleShopName"));
        // RESULT_OK with shop_id and shop_name goes back to the caller, then the screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }


    MApiRequest getShopListReq;

    @Override
    public void getShopList(int version) {
        Uri.Builder builder = Uri.parse("https://api.merchant-app.example/billapp/settleaccountshoplist.mp").buildUpon();
        builder.appendQueryParameter("selectedproductcode", product_code + "");
        builder.appendQueryParameter("selectedcustomerid", selected_customer_id + "");
        getShopListReq = mapiGet(this, builder.build().toString(), CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            DPObject dpResult = (DPObject) response.result();
            // The List array is kept as the full set for searchShop, and the whole result object
            // goes to the adapter.
            setDpShopList(dpResult.getArray("List"));
            getAdapter().appendList(dpResult, null);
        }
    }


    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            getAdapter().appendList(null, response.message().content());
        }
    }


    @Override
    public void searchShop(String paramString) {
        // Nothing happens without search text, a loaded list or an adapter.
        if (paramString == null || dpShopList == null || dpShopList.length <= 0 || adapter == null)
            return;

        String filter = "";

        ArrayList<DPObject> arraylist2 = new ArrayList<DPObject>();
        filter = paramString;
        for (int i = 0; i < dpShopList.length; i++) {
            // One adapter item is removed per shop, so the loop removes as many items as the full
            // list holds before the matches are appended.
            adapter.remove(adapter.getItem(0));
            String str1 = dpShopList[i].getString("SettleShopName") == null ? "" : dpShopList[i]
                    .getString("SettleShopName");
            // normalize the search text before matching it against the shop name
            filter = filter.replace(" ", "");
            // For example, "A（1）" becomes "A(1": the full-width open bracket turns ASCII and both
            // close brackets are dropped, then a shop matches if its name contains that text.
            filter = filter.replace("（", "(");
            filter = filter.replace("）", "");
            filter = filter.replace(")", "");
            if (str1.indexOf(filter) != -1)
                arraylist2.add(dpShopList[i]);
        }
        adapter.appendDPObject(arraylist2);

    }


}
