/*
 * Shows, for one deal, a pull-to-refresh list of shops with the number of coupons consumed at
 * each. The list sits under a header built from the DealInfo object in the intent, or from a fixed
 * sample object when the schemetest parameter is "1". The adapter pages by calling loadNextData,
 * which posts a shop-list request with the deal id, product type and start offset. onRequestFinish
 * appends the page and ends the refresh; onRequestFailed only ends it. When onItemClick gets a
 * shop row with a nonzero count, it opens the daily list screen with the shop, deal and product
 * type.
 */
package com.dianping.tuan.activity;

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
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.tuan.widget.ConsumeDetailShopListHeader;
import com.dianping.utils.DPObjectUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.PaladinResources;

public class ConsumeDetailShopListActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {
    int productType;
    /**
     * Kept as a string because it is only ever sent as a form value.
     */
    String dealId;
    /**
     * Holds the request in flight. Responses are matched against it by identity, and it is cleared
     * once a response or failure arrives.
     */
    MApiRequestSpec getShopListReq;
    ListView mListView;
    DPObject dealInfo;

    BaseDPAdapter adapter;

    static {
        PaladinResources.register("b241c85053e80cd33543bac4cc44b284");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //test scheme
        if (getStringParam("schemetest") != null && getStringParam("schemetest").equals("1")) {
            // The sample object has zero ids and placeholder strings, so the screen can render
            // without real intent data.
            dealInfo = new DPObject().edit()
                                     .putInt("DealId", 0)
                                     .putInt("ProductType", 0)
                                     .putString("DealName", "DealName")
                                     .putString("Price", "Price")
                                     .putString("OnlineTime", "OnlineTime")
                                     .putInt("ConsumedNum", 0)
                                     .build();
        } else {
            dealInfo = (DPObject)getIntent().getParcelableExtra("DealInfo");
        }
        // dealInfo must be non-null by this point; both branches are expected to supply it. The
        // int becomes text by concatenation, e.g. 0 becomes "0".
        dealId = dealInfo.getInt("DealId")+"";
        productType = dealInfo.getInt("ProductType");
        // listView comes from the base class. If it is null, no header or adapter is created and
        // adapter stays null.
        if (listView != null) {
            mListView = listView.getRefreshableView();
            ConsumeDetailShopListHeader header = new ConsumeDetailShopListHeader(this, dealInfo);
            // The header is added before setAdapter, the order older ListView versions require for
            // header views.
            mListView.addHeaderView(header);
            adapter = new ShopListAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(adapter);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Object obj = parent.getItemAtPosition(pos);
        // The position can land on the header, which is not a ConsumeShop object, so the type
        // check filters it out. Shops with zero consumption open nothing.
        if (DPObjectUtils.isDPObjectOf(obj, "ConsumeShop")) {
            DPObject shop = (DPObject)obj;
            if (shop.getInt("ConsumedNum") == 0) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
            intent.putExtra("ConsumeShop", shop);
            intent.putExtra("DealInfo", dealInfo);
            intent.putExtra("producttype", productType);
            startActivity(intent);
        }
    }

    @Override
    protected void onPullToRefresh() {
        adapter.reset(true);
    }

    void getShopList (int start) {
        String url = Uri.parse("https://api.merchant.example/mtuangou/transaction/mconsumeshoplist.mp").buildUpon().build().toString();
        // Every parameter is sent as a string. start is the offset the adapter passes in, and
        // edper comes from the account service.
        getShopListReq = mapiPost(url, this, "edper", this.accountService().edper(), "start", start+"","dealid",dealId,"producttype",productType+"");
        mapiService().exec(getShopListReq, this);

    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == getShopListReq) {
           getShopListReq = null;
           // The reply is cast to DPObject and appended as the next page with no error message.
           DPObject responseObj = (DPObject)response.getData();
           adapter.appendList(responseObj, null);
           if (listView != null) {
               listView.onRefreshComplete();
           }
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == getShopListReq) {
           getShopListReq = null;
           if (listView != null) {
               listView.onRefreshComplete();
           }
        }
    }


    class ShopListAdapter extends BaseDPAdapter {



        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            // The item is cast to DPObject before use.
            DPObject item = (DPObject)getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(ConsumeDetailShopListActivity.this).inflate(PaladinResources.resolve(R.layout.consume_detail_shoplist_item), parent, false);
            }
            TextView number = (TextView)convertView.findViewById(R.id.num);
            TextView shopName= (TextView)convertView.findViewById(R.id.shopname);

            number.setText(item.getInt("ConsumedNum")+"");
            // A non-empty branch name is shown in parentheses after the shop name, e.g. ShopName
            // plus "(BranchName)". Otherwise only the shop name is shown.
            if (!TextUtils.isEmpty(item.getString("BranchName"))) {
                shopName.setText(item.getString("ShopName")+"("+ item.getString("BranchName")+")");
            } else {
                shopName.setText(item.getString("ShopName"));
            }

            return convertView;
        }

        @Override
        public void loadNextData(int startPosition) {
            // The adapter asks for more rows here, and the offset flows into the request's start
            // parameter.
            getShopList(startPosition);
        }
    }


}
