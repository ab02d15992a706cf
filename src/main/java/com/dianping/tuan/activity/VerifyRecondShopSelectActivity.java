/*
 * Shop picker whose list the base class pages through by calling getShopList with a start offset.
 * Each response is appended to a ShopListAdapter that marks the currently chosen shop. Tapping an
 * MPShop row returns it to the caller under the "MPShop" extra with RESULT_OK and closes the
 * screen.
 */
package com.dianping.tuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.shoplist.impl.ShopListCallback;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.PaladinResources;

public class VerifyRecondShopSelectActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListCallback {

    MApiRequestSpec getShopListReq;

    static {
        PaladinResources.record("bd5d10dddeedef14cb86de5e3c00fe77");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不需要刷新
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        DPObject mpShop = (DPObject) getIntent().getParcelableExtra("MPShop");
        // The adapter marks as selected the ShopId of the MPShop extra when one was passed, or
        // else the shop id from the current shop config.
        setAdapter(new ShopListAdapter(this, (mpShop == null) ? shopConfig().shopId() : mpShop.getInt("ShopId"), this));
        listView.setAdapter(getAdapter());
        initView();
    }

    private  void initView() {
        PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Only rows holding an MPShop DPObject end the selection; taps on any other row are
        // ignored.
        if (DSUtils.isDPObjectof(object, "MPShop")) {
            Intent intent = new Intent();
            intent.putExtra("MPShop", (DPObject)object);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void getShopList(int start) {
        // Builds a GET with the account's edper and the paging offset, sent with CRITICAL cache
        // type.
        Uri.Builder builder = Uri.parse("https://apie.dianping.com/mtuangou/app/mgetreceiptshoplist.mp")
                .buildUpon();
        builder.appendQueryParameter("edper", accountService().edper());
        builder.appendQueryParameter("start", start + "");
        getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == getShopListReq) {
            getShopListReq = null;
            DPObject result = (DPObject) mApiResponse.getResult();
            // The raw List array is kept through setDpShopList, and the full result object is also
            // appended to the adapter.
            setDpShopList(result.getArray("List"));
            getAdapter().appendList(result, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == getShopListReq) {
            getShopListReq = null;
            // A failure appends a null result with the server message, and the pending field is
            // cleared just as on success.
            getAdapter().appendList(null, mApiResponse.getMsg().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
