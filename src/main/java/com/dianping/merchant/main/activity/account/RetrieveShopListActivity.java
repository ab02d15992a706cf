/*
 * Searches shops by keyword in a city passed in the intent, so the user can pick the shop whose
 * account is to be recovered. The title bar is replaced by a search box prefilled with the key;
 * its button resets the adapter and requests results from offset 0. ShopAdapter asks for later
 * pages through loadNextData. getShopList sends at most one request at a time: while
 * getShopListReq is non-null, further calls are dropped. Results or an error message are appended
 * to the adapter. Tapping a shop opens the account list for that shop id for a result, and a
 * RESULT_OK from there closes this screen with RESULT_OK.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.base.widget.ShopPower;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.model.City;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.PaladinResources;

import java.math.BigDecimal;

public class RetrieveShopListActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {
    EditText searchEditView;
    /**
     * Supplies the city id and coordinates sent with every search.
     */
    City city;
    /**
     * Current search text; replaced from the search box each time the button is tapped.
     */
    String key;

    /**
     * Non-null only while a search is in flight; it also acts as the guard against overlapping
     * requests.
     */
    MApiRequestSpec getShopListReq;

    BaseDPAdapter adapter;

    static {
        PaladinResources.register("69e7dd5bbad0d65bc02c62509c0107d3");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        city = (City) getIntent().getParcelableExtra("city");
        key = getIntent().getStringExtra("key");
        // The title bar is built before the null check, so the search box is inflated even when
        // the screen then finishes for missing extras.
        initTitleBar();
        if (city == null || key == null) {
            showShortToast("缺少必要参数");
            finish();
            return;
        }
        // Pull gestures are disabled; new searches come only from the search button and paging.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new ShopAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void initTitleBar() {
        View view = LayoutInflater.from(this).inflate(PaladinResources.resolve(R.layout.search_bar_layout), null, true);
        getTitleBar().setCustomContentView(view);
        searchEditView = (EditText) view.findViewById(R.id.search_text);
        searchEditView.setText(key);
        searchEditView.setSelection(searchEditView.getText().length());
        getTitleBar().removeAllRightViewItem();
        getTitleBar().addRightViewItem("搜索", "search_shop", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(v, "tap");
                // The adapter is reset before the new key is read and page 0 is requested.
                onPullToRefresh();
                key = searchEditView.getText().toString();
                getShopList(0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Only MPShop objects are acted on, so taps on other rows are ignored.
        if (DSUtils.isDPObjectof(object, "MPShop")) {
            chooseFinish((DPObject) object);
        }
    }

    private void initView() {
        PullToRefreshListView listview = (PullToRefreshListView) findViewById(R.id.list);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void onPullToRefresh() {
        adapter.reset(true);
    }

    private void getShopList(int start) {
        // A call made while a request is pending is dropped, not queued, so its start offset is
        // lost.
        if (getShopListReq == null) {
            getShopListReq = mapiPost(
                    "https://mapi.service.example/mapi/searchshop.mp",
                    this,
                    "key", key,
                    "cityid", city.id() + "",
                    "longtitude", city.longitude() + "",
                    "latitude", city.latitude() + "",
                    "start", start + "");
            mapiService().exec(getShopListReq, this);
            showProgressDialog("正在搜索门店...");
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == getShopListReq) {
            dismissDialog();
            DPObject result = (DPObject) response.getResult();
            adapter.appendList(result, null);
            // Removes this request's entry from the mapi cache after its result has been appended.
            mapiCacheService().remove(getShopListReq);
            // Clearing the field here lets the next page or search go out.
            getShopListReq = null;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == getShopListReq) {
            dismissDialog();
            getShopListReq = null;
            // A null list with the server message lets the adapter show the error in place of
            // rows.
            adapter.appendList(null, response.getMsg().content());
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (getShopListReq != null) {
            mapiService().abort(getShopListReq, this, true);
            getShopListReq = null;
        }
    }

    private void chooseFinish(DPObject shop) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://retrievebyshopaccountlist"));
        // ShopId is passed as an int extra to the account list screen; request code 1 routes its
        // result to onActivityResult.
        intent.putExtra("shopid", shop.getInt("ShopId"));
        startActivityForResult(intent, 1);

    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    /**
     * Renders each MPShop result row and forwards paging requests to getShopList.
     */
    class ShopAdapter extends BaseDPAdapter {

        /**
         * Holds the row's child views, stored in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder2 {
            public TextView shopName;
            public TextView regionName;
            public TextView address;
            public TextView distance;
            public ShopPower power;
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // A null convertView means a new row is inflated; otherwise the holder is taken from
            // its tag.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(PaladinResources.resolve(R.layout.shop_search_list_item), parent, false);
                holder = new ViewHolder2();
                holder.shopName = (TextView) convertView.findViewById(R.id.shop_name_textview);
                holder.regionName = (TextView) convertView.findViewById(R.id.region_textview);
                holder.address = (TextView) convertView.findViewById(R.id.address_textview);
                holder.distance = (TextView) convertView.findViewById(R.id.distance_textview);
                holder.power = (ShopPower) convertView.findViewById(R.id.shop_power);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            DPObject shop = (DPObject) getItem(position);
            String shopName = shop.getString("ShopName");
            String branchName = shop.getString("BranchName");
            if (!TextUtils.isEmpty(branchName)) {
                // For example ShopName "A" with BranchName "B" becomes "A(B)"; an empty branch
                // leaves the name unchanged.
                shopName = shopName + "(" + branchName + ")";
            }
            // Score must be a numeric string, or parseInt throws. Integer division floors it to
            // tens and scales by 5: 37 gives 3 * 5 = 15, and 45 gives 20.
            int score = Integer.parseInt(shop.getString("Score"));
            score = score / 10 * 5;

            holder.power.setPower(score);
            holder.shopName.setText(shopName);
            holder.regionName.setText(shop.getString("MainRegionName"));
            holder.address.setText(shop.getString("Address"));
            // Distance must be a numeric string, or parseDouble throws.
            holder.distance.setText(formatDistance(Double.parseDouble(shop.getString("Distance"))));
            return convertView;
        }

        /**
         * Treats the value as meters and rounds up to one decimal. For example, 50 gives "<100m";
         * 345.61 gives 345.7, shown as "345.7m"; 2345 gives 2.345, rounded up to "2.4km"; 150000
         * gives ">100km". Exactly 100000 falls to the last branch and gives "100.0km".
         */
        public String formatDistance(double distance) {
            if (distance < 100d) {
                return "<100m";
            } else if (distance < 1000d) {
                return BigDecimal.valueOf(distance).setScale(1, BigDecimal.ROUND_UP).floatValue() + "m";
            } else if (distance > 100000d) {
                return ">100km";
            } else {
                return BigDecimal.valueOf(distance / 1000d).setScale(1, BigDecimal.ROUND_UP).floatValue()
                        + "km";
            }
        }

        @Override
        public void loadNextData(int start) {
            // start is the adapter's offset for the next page; the call is dropped if a search is
            // still pending.
            getShopList(start);
        }
    }

}
