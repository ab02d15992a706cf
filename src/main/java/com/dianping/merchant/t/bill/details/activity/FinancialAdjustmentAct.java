/*
 * Pull-to-refresh list of financial adjustments for one pay plan. The adapter asks for pages
 * through loadNextData, which calls loadData to POST the pay plan's account and plan ids with the
 * start offset. The result, or the error message on failure, is appended to the adapter and the
 * refresh indicator is closed. The request field links each response to the call that sent it.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class FinancialAdjustmentAct extends BasePtrListActivity {
    private FinancialAdapter adpater;
    /**
     * Holds the request in flight, or null when none is pending. Responses belonging to any other
     * request are ignored.
     */
    private MApiRequest request;
    private DPObject payDPObject;
    /**
     * Product code sent with each page, taken from the type extra and set to 1 when the extra is
     * absent.
     */
    private int productcode;

    static {
        b.a("2495e229449ddf22b68e32f948742380");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payDPObject = getIntent().getParcelableExtra("PayPlanDo");
        productcode = getIntent().getIntExtra("type", 1);
        setTitle("财务调整");
        // Pulling is allowed only from the top, and row dividers are removed.
        if (listView != null) {
            adpater = new FinancialAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.getRefreshableView().setDividerHeight(0);
            listView.setAdapter(adpater);
        }
    }

    void loadData(int startPos) {
        // Without a pay plan no request is sent, so the list receives no data.
        if (payDPObject == null)
            return;
        String url = "https://apie.dianping.com/billapp/financialadjustment.mp";
        request = mapiPost(
                this,
                url,
                "productcode", productcode + "",
                "start", startPos + "",
                "accountid", payDPObject.getString("AccountId"),
                "isold", payDPObject.getInt("IsOld") + "",
                "payplanid", payDPObject.getInt("PayPlanId") + "");
        mapiService().exec(request, this);
    }

    @Override
    protected void onPullToRefresh() {
        // Refresh is handed to the adapter's reset; this activity sends no request here itself.
        adpater.reset();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Only the tracked request's response is used, and clearing the field marks that nothing
        // is in flight.
        if (request == this.request) {
            this.request = null;
            DPObject dpObject = (DPObject) response.result();
            // The whole result object goes to the adapter with no error message.
            adpater.appendList(dpObject, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (this.request == request) {
            // On failure the adapter receives no data and gets the server message text instead.
            adpater.appendList(null, response.message().content());
            this.request = null;
        }
        // Unlike the success path, the refresh indicator closes even for untracked requests.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int loaded, int total) {
        //上传和下载信息更新
    }

    class FinancialAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            BasicViewHolder basicViewHolder;
            // A new row is inflated and its views are looked up once, then cached in the tag.
            // Recycled rows read the holder back from the tag.
            if (convertView == null) {
                itemView = getLayoutInflater().inflate(b.a(R.layout.list_bill_adjustment_item), parent, false);
                basicViewHolder = new BasicViewHolder();
                basicViewHolder.tvOrderID = (TextView) itemView.findViewById(R.id.tvOrderID);
                basicViewHolder.tvMoney = (TextView) itemView.findViewById(R.id.tvMoney);
                basicViewHolder.tvContentName = (TextView) itemView.findViewById(R.id.tvContentName);
                basicViewHolder.tvContent = (TextView) itemView.findViewById(R.id.tvContent);
                basicViewHolder.tvIsChange = (TextView) itemView.findViewById(R.id.tvIsChange);
                basicViewHolder.tvTime = (TextView) itemView.findViewById(R.id.tvTime);
                basicViewHolder.llCenter = (LinearLayout) itemView.findViewById(R.id.llCenter);
                itemView.setTag(basicViewHolder);
            } else {
                basicViewHolder = (BasicViewHolder) itemView.getTag();
            }
            DPObject dpObject = (DPObject) getItem(position);
            basicViewHolder.tvOrderID.setText(dpObject.getString("TypeName"));
            basicViewHolder.tvMoney.setText(dpObject.getString("AmountStr"));
            // The label is fixed text, and the deal name follows it.
            basicViewHolder.tvContentName.setText("套餐名");
            basicViewHolder.tvContent.setText(dpObject.getString("DealName"));
            basicViewHolder.tvTime.setText(dpObject.getString("AddtimeStr"));

            // TextUtils.isEmpty treats both null and an empty string as empty. Rows without a deal
            // name hide the whole centre block with GONE, which collapses its space.
            if (!TextUtils.isEmpty(dpObject.getString("DealName"))) {
                basicViewHolder.llCenter.setVisibility(View.VISIBLE);
            } else {
                basicViewHolder.llCenter.setVisibility(View.GONE);
            }
            return itemView;
        }

        @Override
        public void loadNextData(int start) {
            loadData(start);
        }

        public class BasicViewHolder {
            public TextView tvOrderID;
            public TextView tvMoney;
            public TextView tvContentName;
            public TextView tvContent;
            public TextView tvIsChange;
            public TextView tvTime;
            public LinearLayout llCenter;
        }
    }
}
