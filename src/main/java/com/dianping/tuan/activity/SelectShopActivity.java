/*
 * Lists the shops linked to the current account so the user can choose one for verification.
 * getShopList builds a GET request carrying the account's edper value and a start offset, then
 * keeps it in getShopListReq. onRequestFinish and onRequestFailed act only on a response to that
 * stored request: they hand either the shop data or a message to the adapter, clear the field and
 * end the list's refresh state. Tapping an MPShop row switches the shop config and returns
 * RESULT_OK with the original intent.
 */
package com.dianping.tuan.activity;

import android.app.Activity;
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
import com.dianping.utils.StringUtils3;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.PaladinResources;

public class SelectShopActivity extends BaseShopListActivity implements
        AdapterView.OnItemClickListener, ShopListCallback {

    MApiRequestSpec getShopListReq;

    static {
        PaladinResources.register("e0bc8e78e3891022a93fdee487e58d95");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is turned off, and the adapter is given the currently configured shop
        // id.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        setAdapter(new ShopListAdapter(this, shopConfig().shopId(), this));
        listView.setAdapter(getAdapter());
        initView();
    }

    private void initView() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Object obj = parent.getItemAtPosition(position);
        // Only MPShop rows select a shop; taps on any other row object are ignored.
        if (DSUtils.isDPObjectof(obj, "MPShop")) {
            DPObject shop = (DPObject) obj;
            chooseFinish(shop, false);
        }
    }

    @Override
    public void getShopList(int start) {
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mtuangou/app/mgetreceiptshoplist.mp")
                .buildUpon();
        builder.appendQueryParameter("edper", accountService().edper());
        // The paging offset is sent as a decimal string, e.g. 20 becomes "20".
        builder.appendQueryParameter("start", start + "");
        getShopListReq = mapiGet(builder.build().toString(), this,
                CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // The identity check ignores responses to any request other than the one last stored.
        if (request == getShopListReq) {
            DPObject res = (DPObject) response.result();
            DPObject[] list = res.getArray("List");
            // An empty or missing list puts a no-linked-shops message into the adapter instead of
            // shop data.
            if (StringUtils3.isEmpty(list)) {
                getAdapter().appendList(null,
                        "当前账号未关联任何门店，请使用其他账号进行验券!");
            } else {
                setDpShopList(list);
                getAdapter().appendList(res, null);
            }
            // Clearing the field lets a later response for this request be ignored.
            getShopListReq = null;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            // The server's failure message is shown through the adapter in place of the list.
            getAdapter().appendList(null, response.getMsg().content());
            listView.onRefreshComplete();
        }
    }

    ////////////////////////////////////// 内部实现 //////////////////////////////////////

    private void chooseFinish(DPObject shop, boolean refresh) {
        // Items picked from the list pass refresh=false to switchShop.
        shopConfig().switchShop(shop, refresh);
        this.setResult(Activity.RESULT_OK, this.getIntent());
        this.finish();
    }
}
