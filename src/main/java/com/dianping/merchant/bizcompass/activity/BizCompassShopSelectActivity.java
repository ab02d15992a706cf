/*
 * Shop picker that lists the account's shops page by page. A tap switches the shared shop config
 * and returns RESULT_OK to the caller. getShopList(startIndex), the ShopListAdapterImpl callback,
 * issues one GET with edper and the start offset. On success the ShopItemDoList array is stored
 * through setDpShopList and appended to the adapter; on failure the message text is appended
 * instead.
 */
package com.dianping.merchant.bizcompass.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.bizcompass.adapter.BizcompassShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.utils.DSUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

/**
 * 店铺选择界面
 *
 */
public class BizCompassShopSelectActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListAdapterImpl {

    /**
     * Key of the shop array in the response, and type name of each shop object. onItemClick acts
     * only on objects of ListItemName.
     */
    public static final String ListName = "ShopItemDoList";
    public static final String ListItemName = "ShopItemDo";

    MApiRequest getShopListReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is disabled; loading happens only through getShopList.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter receives the current shop id and this activity as its ShopListAdapterImpl.
        setAdapter(new BizcompassShopListAdapter(this, MerApplication.instance().bizShopConfig().shopId(), this));
        listView.setAdapter(getAdapter());

        initView();
    }

    private void initView() {
        ((PullToRefreshListView) findViewById(R.id.list)).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        Object obj = parent.getItemAtPosition(position);
        if (DSUtils.isDPObjectof(obj, ListItemName)) {
            // Switches with false, as the main screen does for multi-shop lists. Setting the
            // result before finishing is what lets the caller see RESULT_OK and reload.
            MerApplication.instance().bizShopConfig().switchShop((DPObject) obj, false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void getShopList(int startIndex) {
        Uri.Builder builder = Uri.parse("https://api.e.dianping.com/compass/compassselectshop.mp").buildUpon();
        builder.appendQueryParameter("edper", accountService().edper());
        // startIndex is the offset of the requested page.
        builder.appendQueryParameter("start", "" + startIndex);
        getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            DPObject dpShopListResult = (DPObject) response.result();
            DPObject[] dpShopList = dpShopListResult.getArray(ListName);
            // The raw array is stored, and the whole result object goes to the adapter together
            // with ListName.
            setDpShopList(dpShopList);
            getAdapter().appendList(dpShopListResult, ListName, null);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            getAdapter().appendList(null, response.message().content());
            // Ends any refresh state once the error has been handed to the adapter.
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void finish() {
        // The left-side animations run after finishing, mirroring the right-side ones the main
        // screen uses when it opens this picker.
        super.finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
    }

}
