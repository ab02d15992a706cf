/*
 * Lists the merchant's bindable shops and returns the tapped one to the caller under shopinfo. The
 * base list activity drives paging by calling getShopList with a start offset. Each response goes
 * to the adapter, which is also given the selectshopid passed in. Pull-to-refresh is turned off,
 * and this screen skips the login check.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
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

public class BindShopListActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListAdapterImpl {

    private MApiRequest getShopListReq;

    private String selectShopName;
    private int selectShopId;

    static {
        b.a("4f0a2952ee9aded28d6b91324e61b890");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectShopName = getIntent().getStringExtra("selectshopname");
        // The adapter gets -1 when the extra is missing, while getShopList sends 0 as
        // defaultshopid in that case.
        selectShopId = getIntent().getIntExtra("selectshopid", -1);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        setAdapter(new ShopListAdapter(this, selectShopId, this));
        listView.setAdapter(getAdapter());

        initView();
    }

    private void initView() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Object object = adapterView.getItemAtPosition(i);
        // Only rows backed by a BindShopInfoDo object finish the screen. Tapping any other row
        // does nothing.
        if (DSUtils.isDPObjectof(object, "BindShopInfoDo")) {
            chooseFinish((DPObject) object);
        }
    }

    private void chooseFinish(DPObject dpShopInfo) {
        Intent intent = new Intent();
        intent.putExtra("shopinfo", dpShopInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void getShopList(int start) {
        getShopListReq = mapiPost("https://api.merchant.example/mapi/findbindshopidlist.mp", this,
                "edper", accountService().edper(),
                "defaultshopid", getIntent().getIntExtra("selectshopid", 0) + "",
                "start", start + "");
        mapiService().exec(getShopListReq, this);

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            DPObject obj = (DPObject) response.result();
            // The List array goes to setDpShopList, and the whole response goes to appendList. The
            // request field is then cleared and the refresh indicator stopped.
            setDpShopList(obj.getArray("List"));
            getAdapter().appendList(obj, null);
            getShopListReq = null;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            // On failure the adapter gets null data plus the server message.
            getAdapter().appendList(null, response.message().content());
            listView.onRefreshComplete();
        }
    }


    @Override
    protected boolean needCheckLogin() {
        // Returning false lets this screen open without the base class's login check.
        return false;
    }
}
