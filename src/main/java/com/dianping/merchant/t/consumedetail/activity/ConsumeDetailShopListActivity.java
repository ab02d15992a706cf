/*
 * Shows how many units of one deal were consumed at each branch shop, and opens that shop's daily
 * list when a row with a nonzero count is tapped. onCreate takes the deal from the DealInfo extra,
 * or builds a placeholder when the schemetest parameter is "1", keeps its id and product type, and
 * installs a header and a paging adapter. The adapter asks for each page through loadNextData,
 * which posts the shop-list request from that offset, and onRequestFinish appends the page and
 * closes any running pull-to-refresh. Callbacks act only on the request held in getShopListReq.
 */
package com.dianping.merchant.t.consumedetail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.consumedetail.widget.ConsumeDetailShopListHeader;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

/**
 * 单品的总消费量，点击进去后根据分店分类来展示每个分店的订单量
 */
public class ConsumeDetailShopListActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {
    ListView mListView;
    BaseDPAdapter adapter;
    /**
     * Pending shop-list request; both callbacks compare against it and clear it, so replies to
     * older requests are ignored.
     */
    MApiRequest getShopListReq;
    DPObject dealInfo;
    /**
     * Kept as a string because it is only sent as a form parameter; a DealId of 123 is stored as
     * "123".
     */
    String dealId;
    int productType;

    static {
        b.a("4bf997426e5d2431f151f4bc27c67ad4");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 调试用的模拟单品数据
         */
        if (getStringParam("schemetest") != null && (getStringParam("schemetest").equals("1"))) {
            dealInfo = new DPObject().edit()
                    .putInt("DealId", 0)
                    .putInt("ProductType", 0)
                    .putString("DealName", "DealName")
                    .putString("Price", "Price")
                    .putString("OnlineTime", "OnlineTime")
                    .putInt("ConsumedNum", 0)
                    .generate();
        } else {
            dealInfo = (DPObject) getIntent().getParcelableExtra("DealInfo");
        }
        dealId = dealInfo.getInt("DealId") + "";
        productType = dealInfo.getInt("ProductType");
        if (null != listView) {
            mListView = listView.getRefreshableView();
            ConsumeDetailShopListHeader mHeader = new ConsumeDetailShopListHeader(this, dealInfo);
            // The header takes position 0, which is why onItemClick reads rows through the parent
            // view rather than the adapter.
            mListView.addHeaderView(mHeader);
            adapter = new ListViewAdapter();
            // Pulling is allowed only from the top; further pages come from the adapter calling
            // loadNextData.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int pos, long id) {
        Object item = parent.getItemAtPosition(pos);
        // The header and any row that is not a ConsumeShop object stop here.
        if (!DSUtils.isDPObjectof(item, "ConsumeShop")) {
            return;
        } else {
            DPObject shop = (DPObject) item;
            // A shop with ConsumedNum 0 opens nothing; otherwise the shop, the deal and the
            // product type are passed on, the last under the lowercase key the daily list reads.
            if (0 != shop.getInt("ConsumedNum")) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                it.putExtra("ConsumeShop", shop);
                it.putExtra("DealInfo", dealInfo);
                it.putExtra("producttype", productType);
                startActivity(it);
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Refreshing is left to the adapter; the pull indicator is closed in the request
        // callbacks.
        adapter.reset(true);
    }

    /**
     * 拉取分店数据
     */
    void getShopList(int start) {
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mtuangou/transaction/mconsumeshoplist.mp").buildUpon();
        String uri = builder.build().toString();
        // The start offset comes from the adapter, and every value is sent as a string alongside
        // the account's edper.
        getShopListReq = mapiPost(uri,
                this,
                "edper" , accountService().edper(),
                "start", start + "",
                "dealid", dealId,
                "producttype", productType + ""
        );
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            DPObject shopListResult = (DPObject) response.result();
            adapter.appendList(shopListResult, null);
            if (null != listView) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // On failure the request is cleared and the pull indicator closed, but nothing is appended
        // to the adapter.
        if (request == getShopListReq) {
            getShopListReq = null;
            if (null != listView) {
                listView.onRefreshComplete();
            }
        }
    }

    class ListViewAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dp = (DPObject) getItem(position);
            // Inflated only when there is no recycled view; the two text views are looked up on
            // every bind.
            if (null == convertView) {
                convertView = LayoutInflater.from(ConsumeDetailShopListActivity.this)
                        .inflate(b.a(R.layout.consume_detail_shoplist_item),
                                parent, false);
            }
            TextView num = (TextView) convertView.findViewById(R.id.num);
            TextView shopname = (TextView) convertView.findViewById(R.id.shopname);
            num.setText(dp.getInt("ConsumedNum") + "");
            // Names show shop plus branch: ShopName "A" with BranchName "B" gives "A(B)", and an
            // empty branch gives just "A".
            if (!TextUtils.isEmpty(dp.getString("BranchName"))) {
                shopname.setText(dp.getString("ShopName") + "(" + dp.getString("BranchName") + ")");
            } else {
                shopname.setText(dp.getString("ShopName"));
            }
            return convertView;
        }

        @Override
        public void loadNextData(int start) {
            // Each page the adapter needs becomes a shop-list request from that offset.
            getShopList(start);
        }
    }
}
