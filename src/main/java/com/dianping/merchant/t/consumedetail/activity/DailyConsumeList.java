/*
 * Lists per-day consumption counts for one deal at one shop and, on tap, opens the coupon
 * verification list for the chosen day. onCreate accepts either a ConsumeShop with a DealInfo,
 * sent from the branch list, or a DailyInfo with ShopID and ShopName extras, sent from the deal
 * list. It fills the header from whichever is present and stores dealID, shopID and producttype.
 * Those three values go into every page request the adapter triggers through loadNextData, and
 * each page or error message is appended in the request callbacks.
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
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

public class DailyConsumeList extends BasePtrListActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private View header;
    private DailyListAdapter dailyListAdapter;
    /**
     * Pending daily-list request; cleared when it finishes, fails or is aborted from the progress
     * dialog.
     */
    private MApiRequest getConsumeListReq;
    private TextView dealName;
    private TextView shopName;
    private TextView dealNumber;
    /**
     * dealID, shopID and producttype are set once in onCreate and reused for each page request and
     * for the tap handoff.
     */
    private String dealID;
    private String shopID;
    private int producttype;

    static {
        b.a("74e0d664b63a521c6d4f941c472021b8");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPObject consumeShop;
        DPObject dealInfo;
        DPObject dailyInfo;
        /**
         * 调试
         */
        if (getStringParam("schemetest") != null && (getStringParam("schemetest").equals("1"))) {
            // Placeholder inputs used when the schemetest parameter is "1", covering both input
            // shapes.
            consumeShop = new DPObject().edit()
                    .putString("BranchName", "BranchName")
                    .putString("ShopName", "ShopName")
                    .putInt("ConsumedNum", 0)
                    .putInt("ShopId", 0)
                    .generate();
            dealInfo = new DPObject().edit()
                    .putString("DealName", "DealName")
                    .putInt("DealId", 0)
                    .generate();
            dailyInfo = new DPObject().edit()
                    .putInt("ConsumedNum", 0)
                    .putString("DealName", "DealName")
                    .putInt("DealId", 0)
                    .putInt("ProductType", 0)
                    .generate();
        } else {
            consumeShop = (DPObject) getIntent().getParcelableExtra("ConsumeShop");
            dealInfo = (DPObject) getIntent().getParcelableExtra("DealInfo");
            dailyInfo = (DPObject) getIntent().getParcelableExtra("DailyInfo");
        }
        if (null != listView) {
            mListView = listView.getRefreshableView();
            header = LayoutInflater.from(this).inflate(b.a(R.layout.consume_daily_header), null);
            dealName = (TextView) header.findViewById(R.id.deal_name);
            shopName = (TextView) header.findViewById(R.id.company_name);
            dealNumber = (TextView) header.findViewById(R.id.consume_num);
            /**
             * 情况分类：
             * 1.带分店信息过来，2.只带单品信息过来
             */
            if (consumeShop != null){ //有分店信息
                if (!TextUtils.isEmpty(consumeShop.getString("BranchName"))) {  //所有分店名字都采取 店名+分店名 的形式
                    shopName.setText(consumeShop.getString("ShopName") + "(" + consumeShop.getString("BranchName") + ")");
                } else {
                    shopName.setText(consumeShop.getString("ShopName"));
                }
                dealNumber.setText(consumeShop.getInt("ConsumedNum") + "");
                // ShopId is turned into a string, so 0 becomes "0".
                shopID = consumeShop.getInt("ShopId") + "";
                // Without a DealInfo the deal name stays blank and dealID stays null.
                if (dealInfo != null) {
                    dealName.setText(dealInfo.getString("DealName"));
                    dealID = dealInfo.getInt("DealId") + "";
                }
                // In this path the product type arrives as its own int extra, defaulting to 0 when
                // absent.
                producttype = getIntent().getIntExtra("producttype", 0);
            } else if (dailyInfo != null) {  //无分店信息，直接从单品列表过来的
                // The deal list omits these extras when it found no shops, leaving shopID null and
                // the shop name empty.
                shopName.setText(getIntent().getStringExtra("ShopName"));
                dealNumber.setText(dailyInfo.getInt("ConsumedNum") + "");
                dealName.setText(dailyInfo.getString("DealName"));
                dealID = dailyInfo.getInt("DealId") + "";
                shopID = getIntent().getStringExtra("ShopID");
                // Here the product type is read from the DailyInfo object itself.
                producttype = dailyInfo.getInt("ProductType");
            }
            // The header is added in every case, even when neither input was present.
            mListView.addHeaderView(header);
            dailyListAdapter = new DailyListAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(dailyListAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int pos, long id) {
        DPObject item = (DPObject) parent.getItemAtPosition(pos);
        // The header row and anything that is not a ConsumeDailyListItem are skipped.
        if (!DSUtils.isDPObjectof(item, "ConsumeDailyListItem")) {
            return;
        } else {
            // One analytics event is sent per tap on a day.
            GAHelper.instance().contextStatisticsEvent(this, "ConsumptionStatistics_3", null, "tap");
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumecouponverifylist"));
            // The tapped day object travels under the key DealInfo, with the deal and shop ids as
            // strings and producttype as an int.
            it.putExtra("DealInfo", item);
            it.putExtra("DealID", dealID);
            it.putExtra("ShopID", shopID);
            it.putExtra("producttype", producttype);
            startActivity(it);
        }
    }

    @Override
    protected void onPullToRefresh() {
        if (null != listView) {
            // Refresh swaps in a new empty adapter instead of resetting the old one, and closes
            // the pull indicator after a fixed 200 ms delay rather than when data arrives.
            dailyListAdapter = new DailyListAdapter();
            listView.setAdapter(dailyListAdapter);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    private void getDailyListReq(int start) {
        // Each value is sent as a string; a producttype of 2 goes out as "2".
        getConsumeListReq = mapiPost("https://api.merchant.example/mtuangou/transaction/mconsumedailylist.mp", this, "start", start + "", "dealid", dealID, "shopid", shopID, "producttype", producttype+"");
        mapiService().exec(getConsumeListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Only the latest request is honored, and its page goes to whichever adapter is current
        // when the reply arrives.
        if (request == getConsumeListReq) {
            DPObject consumeResult = (DPObject) response.result();
            dailyListAdapter.appendList(consumeResult, null);
            getConsumeListReq = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        if (request == getConsumeListReq) {
            getConsumeListReq = null;
            // A null page with the server's message lets the adapter show the error in the list.
            dailyListAdapter.appendList(null, response.message().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Cancelling the progress dialog aborts the pending request and forgets it.
        if (getConsumeListReq != null) {
            mapiService().abort(getConsumeListReq, this, true);
            getConsumeListReq = null;
        }
    }

    public class DailyListAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ConsumeItemHolder holder;
            // View-holder pattern: views are looked up once per inflated row and kept in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(b.a(R.layout.consume_daily_item), null);
                holder = new ConsumeItemHolder();
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.dailyNum = (TextView) convertView.findViewById(R.id.daily_num);
                convertView.setTag(holder);
            } else {
                holder = (ConsumeItemHolder) convertView.getTag();
            }
            DPObject dailyItem = (DPObject) getItem(position);
            // A null item leaves the recycled row's previous text in place.
            if (dailyItem != null) {
                holder.time.setText(dailyItem.getString("Date"));
                holder.dailyNum.setText(dailyItem.getInt("ConsumedNum") + "");
            }
            return convertView;
        }

        @Override
        public void loadNextData(int start) {
            // Paging hook from the adapter to the daily-list request.
            getDailyListReq(start);
        }

        public class ConsumeItemHolder {
            TextView dailyNum;
            TextView time;
        }
    }
}
