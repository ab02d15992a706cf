/*
 * Lets the user pick one of the merchant's shops for bank-card features. The shop list is loaded
 * from a remote endpoint into a ShopListAdapter. A tap on a shop row stores that shop as the
 * current one in the bank-card config and returns RESULT_OK to the caller. The request that
 * getShopList sends is kept in a field, and the success and failure callbacks act only on that
 * request. Pull-to-refresh is switched off.
 */
package com.dianping.merchant.t.bankcard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.android_jla_bankcard_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.bankcard.utils.BankcardShopConfig;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class SelectShopForBankcardActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener,ShopListAdapterImpl{


    /**
     * Holds the request in flight from getShopList. Both callbacks compare against it by identity
     * and reset it to null once handled, so any other or repeated response is ignored.
     */
    MApiRequest getShopListReq;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter is given the shop id currently saved in the bank-card config, and this
        // activity as its ShopListAdapterImpl callback. It has to be set before the list view
        // takes it on the next line.
        setAdapter(new ShopListAdapter(this, BankcardShopConfig.getBankcardShopConfig(getApplicationContext()).shopId() , this));
        this.listView.setAdapter(getAdapter());
        initView();
    }

    private void initView(){
        ((PullToRefreshListView) findViewById(R.id.list)).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object shop =  parent.getItemAtPosition(position);
        // Only rows holding an MPShop DPObject can be chosen; a tap on any other row does nothing.
        if (DSUtils.isDPObjectof(shop, "MPShop")) {
            chooseFinish((DPObject) shop);
        }
    }

    public void getShopList(int startIndex) {
        Uri.Builder builder = Uri.parse("https://merchant-api.example/tuangou/app/getshoplistforbankcard.mp").buildUpon();
        // The account's edper is the only query parameter. The request is kept so that the
        // callbacks can recognise it, and it is read with CacheType.CRITICAL.
        builder.appendQueryParameter("edper", accountService().edper());
        this.getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(this.getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == this.getShopListReq) {
            // The result is cast straight to DPObject and its "List" array is read, so a
            // successful response is expected to have that shape.
            DPObject shopListResult = (DPObject) response.result();
            DPObject[] shopList = shopListResult.getArray("List") ;
            setDpShopList(shopList);
            // On success the adapter gets the whole result with a null message; on failure it gets
            // a null result and the error text instead.
            getAdapter().appendList(shopListResult,null);
            this.getShopListReq = null;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == this.getShopListReq) {
            this.getShopListReq = null;
            getAdapter().appendList(null, response.message().content());
            listView.onRefreshComplete();
        }
    }

    private void chooseFinish(DPObject newShop) {
        // The chosen shop is saved before this screen closes, so the caller can read the new shop
        // when it handles RESULT_OK. The neterror extra is always false on this path.
        BankcardShopConfig.getBankcardShopConfig(getApplicationContext()).switchShop(newShop, false);
        Intent intent = new Intent();
        intent.putExtra("neterror", false);
        setResult(RESULT_OK, intent);
        finish();
    }

}
