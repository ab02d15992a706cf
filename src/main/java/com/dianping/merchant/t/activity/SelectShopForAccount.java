/*
 * Shows the same shop list request as SelectShopActivity, but puts a synthetic "all shops" entry
 * with ShopId 0 at the top. Picking an entry does not change the current shop; it returns the
 * display name and id in a new result intent. Response handling builds the extended array, stores
 * it with setDpShopList and writes it back into the response object before that object is appended
 * to the adapter.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.b;

public class SelectShopForAccount extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListAdapterImpl {

    private MApiRequest getShopListReq;

    static {
        b.a("87d754ef042fa57dc0ac5ac6906a6051");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // -1 is passed where SelectShopActivity passes the current shop id.
        this.setAdapter(new ShopListAdapter(this, -1, this));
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
        if (DSUtils.isDPObjectof(obj, "MPShop")) {
            this.chooseFinish((DPObject) obj);
        }
    }

    private void chooseFinish(DPObject obj) {
        String name = obj.getString("ShopName");
        String branch = obj.getString("BranchName");
        if (!TextUtils.isEmpty(branch)) {
            // For example, ShopName "A" with BranchName "B" gives "A(B)". The synthetic entry has
            // an empty branch, so its name is used alone.
            name = name + "(" + branch + ")";
        }
        Intent it = new Intent();
        it.putExtra("shop_name", name);
        // The synthetic all-shops entry returns ShopId 0.
        it.putExtra("shop_id", obj.getInt("ShopId"));
        this.setResult(Activity.RESULT_OK, it);
        this.finish();
    }

    @Override
    public void getShopList(int start) {
        String url = "https://apie.dianping.com/mtuangou/app/mgetreceiptshoplist.mp";
        Uri.Builder ub = Uri.parse(url).buildUpon();
        // Unlike SelectShopActivity, the start argument is not added to the query.
        ub.appendQueryParameter("edper", accountService().edper());
        this.getShopListReq = mapiGet(ub.build().toString(), this, CacheType.CRITICAL);
        this.mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        if (req == getShopListReq) {
            DPObject obj = (DPObject) resp.result();
            DPObject[] shops = obj.getArray("List");
            // A missing list is treated as empty, so the result always holds at least the
            // all-shops entry and no empty-list message appears.
            if (shops == null) {
                shops = new DPObject[0];
            }

            // Built with the MPShop type so it passes the same check in onItemClick as real shops.
            DPObject allShops = new DPObject("MPShop")
                    .edit()
                    .putString("ShopName", "所有门店")
                    .putString("BranchName", "")
                    .putInt("ShopId", 0)
                    .generate();
            // Real shops move down one slot: three shops give an array of four, with the synthetic
            // entry at index 0.
            DPObject[] newShops = new DPObject[shops.length + 1];
            newShops[0] = allShops;
            for (int i = 0; i < shops.length; i++) {
                newShops[i + 1] = shops[i];
            }

            setDpShopList(newShops);

            // The response's List is replaced so the adapter receives the same prepended array
            // that setDpShopList stored.
            obj = obj.edit().remove("List").putArray("List", newShops).generate();

            getAdapter().appendList(obj, null);
            this.getShopListReq = null;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        if (req == getShopListReq) {
            this.getShopListReq = null;
            // On failure, the server's message is shown in place of the list, and the all-shops
            // entry is not added.
            getAdapter().appendList(null, resp.message().content());
            listView.onRefreshComplete();
        }
    }
}
