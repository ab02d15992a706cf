/*
 * Lists the shops linked to the signed-in account so the user can pick one to verify coupons for.
 * The base list activity and the adapter call getShopList with a start offset. The request is sent
 * through the mapi service, and this class is its callback: results or error messages are appended
 * to the adapter. Tapping a shop switches the current shop in shopConfig and returns RESULT_OK
 * with the original intent.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.b;

public class SelectShopActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListAdapterImpl {
    MApiRequest getShopListReq;

    static {
        b.a("1b8d7f7a582091875c49683477fd561c");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is disabled, so the list loads only through getShopList.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The adapter gets the current shop id from shopConfig and this activity as its
        // ShopListAdapterImpl, which supplies getShopList.
        this.setAdapter(new ShopListAdapter(this, shopConfig().shopId(), this));
        listView.setAdapter(getAdapter());
        this.initView();
    }

    private void initView() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // Only rows that hold an MPShop DPObject respond to a tap; any other row is ignored.
        if (DSUtils.isDPObjectof(obj, "MPShop")) {
            this.chooseFinish((DPObject) obj, false);
        }
    }

    @Override
    public void getShopList(int start) {
        String url = "https://apie.dianping.com/mtuangou/app/mgetreceiptshoplist.mp";
        Uri.Builder ub = Uri.parse(url).buildUpon();
        ub.appendQueryParameter("edper", accountService().edper());
        // start is passed as a query value, so successive calls can ask for later parts of the
        // list.
        ub.appendQueryParameter("start", "" + start);
        this.getShopListReq = mapiGet(ub.build().toString(), this, CacheType.CRITICAL);
        this.mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        // Responses are matched by reference to the pending request. The field is cleared
        // afterwards, so a later callback with that request no longer matches.
        if (req == getShopListReq) {
            DPObject obj = (DPObject) resp.result();
            DPObject[] shops = obj.getArray("List");
            if (CollectionUtils.isEmpty(shops)) {
                // An empty or missing list appends only a message that no shop is linked to this
                // account.
                getAdapter().appendList(null, "当前账号未关联任何门店，请使用其他账号进行验券!");
            } else {
                setDpShopList(shops);
                getAdapter().appendList(obj, null);
            }
            this.getShopListReq = null;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        if (req == getShopListReq) {
            this.getShopListReq = null;
            // On failure, the server's message is shown in place of the list.
            getAdapter().appendList(null, resp.message().content());
            listView.onRefreshComplete();
        }
    }

    private void chooseFinish(DPObject dpShop, boolean addToHotList) {
        // Switches the current shop without adding it to the hot list, then returns RESULT_OK with
        // the unchanged starting intent.
        shopConfig().switchShop(dpShop, addToHotList);
        this.setResult(Activity.RESULT_OK, this.getIntent());
        this.finish();
    }
}
