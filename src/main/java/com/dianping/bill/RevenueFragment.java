/*
 * Shows the settlement summary list for one customer, one row per product, inside the inherited
 * pull-to-refresh list. The customer id comes from the arguments that newInstance sets and is sent
 * with each list request. Replies are matched by identity against getTuangouShanhuiInfoReq and
 * passed to RevenueAdapter either as a result or as error text. Each row prints the product, the
 * balance and up to three labelled settlement fields. Tapping a row opens the payment screen for
 * that product.
 */
package com.dianping.bill;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DimensionUtils;
import com.dianping.widget.view.BaseDPAdapter;

public class RevenueFragment extends BillManageBaseFragment {


    private RevenueAdapter adapter;
    /**
     * Holds the pending request, or null. The callbacks compare against it by identity.
     */
    private MApiRequest getTuangouShanhuiInfoReq;

    private static final String CUSTOMERID = "customerid";

    static {
        com.meituan.android.paladin.b.a("ab74366bd08d7d41711068766281968a");
    }

    public static RevenueFragment newInstance(int customerid) {
        RevenueFragment fragment = new RevenueFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CUSTOMERID, customerid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = this.listView.getRefreshableView();
        // Rows are separated by a 3 dp light-grey gap, converted to pixels for this activity's
        // display density.
        listView.setDivider(new ColorDrawable(Color.parseColor("#f5f5f5")));
        listView.setDividerHeight(DimensionUtils.dip2px(this.getActivity(), 3.0F));
        listView.setFooterDividersEnabled(true);
        // The adapter is built with true for its page flag, whereas CostAdapter uses the
        // no-argument constructor.
        adapter = new RevenueAdapter(true);
        listView.setAdapter(adapter);
        handler.sendEmptyMessageDelayed(0, 50);
        listView.setOnItemClickListener(this);

    }

    private void getTuangouShanhuiInfo() {
        // Unlike the cost list, this request carries no start offset.
        getTuangouShanhuiInfoReq = mapiPost(this, "https://apie.merchant.example/billapp/settlesummarylist.mp", "selectedcustomerid", getArguments().getInt("customerid") + "");
        mapiService().exec(getTuangouShanhuiInfoReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        adapter.reset();
    }

    /**
     * Entry point for the hosting activity's refresh. It tolerates being called before the view
     * and the adapter exist.
     */
    public void resonsePullToRefresh() {
        if (listView != null && adapter != null) {
            adapter.reset();
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == getTuangouShanhuiInfoReq) {
            // Cleared first, so the field again means no request is pending.
            getTuangouShanhuiInfoReq = null;
            DPObject result = (DPObject) mApiResponse.result();
            // Success hands over the result with a null error. The failure path below passes null
            // with the server message.
            adapter.appendList(result, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        // Sent whether or not this reply was the list request.
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequestSpec, MApiResponse mApiResponse) {
        if (mApiRequestSpec == getTuangouShanhuiInfoReq) {
            getTuangouShanhuiInfoReq = null;
            String error = mApiResponse.message().content();
            adapter.appendList(null, error);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        handler.sendEmptyMessageDelayed(0, 50);
    }


    class RevenueAdapter extends BaseDPAdapter {
        public RevenueAdapter(boolean page) {
            super(page);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dpo = (DPObject) getItem(position);
            RevenueItemHolder holder = null;
            // A row is inflated only when there is no recycled view. A recycled row brings its
            // holder in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DPApplication.instance()).inflate(com.meituan.android.paladin.b.a(R.layout.fragment_revenue_item), null);
                holder = new RevenueItemHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.revenueType = (TextView) convertView.findViewById(R.id.tv_revenue_type);
                holder.revenueCycle = (TextView) convertView.findViewById(R.id.tv_revenue_cycle);
                holder.revenueDate = (TextView) convertView.findViewById(R.id.tv_revenue_date);
                convertView.setTag(holder);
            } else {
                holder = (RevenueItemHolder) convertView.getTag();
            }
            holder.title.setText(dpo.getString("ProductName"));
            holder.money.setText(dpo.getString("RealBalanceStr"));

            // label prefix in grey, value in dark grey
            String settleType = dpo.getString("SettleType");
            // Each label is cleared first, so a recycled row does not keep the previous product's
            // text when this field is empty or only whitespace.
            holder.revenueType.setText("");
            if (!TextUtils.isEmpty(settleType) && !TextUtils.isEmpty(settleType.trim())) {
                String RevenueType = "结算方式:" + settleType;
                SpannableString revenue = new SpannableString(RevenueType);
                // The prefix is four characters plus a colon, so the range 0 to 5 covers it. The
                // value span starts where the value is found: a settleType of "T+1" gives an
                // 8-character text and a span from 5 to 8.
                revenue.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                revenue.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), RevenueType.indexOf(settleType), RevenueType.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.revenueType.setText(revenue);
            }
            String settleCycle = dpo.getString("SettleCycleAndWithDrawTypeStr");
            holder.revenueCycle.setText("");
            if (!TextUtils.isEmpty(settleCycle) && !TextUtils.isEmpty(settleCycle.trim())) {
                String RevenueCycle = "结款周期:" + settleCycle;
                SpannableString revenue = new SpannableString(RevenueCycle);
                // Uses the same two-span layout for the settlement cycle, whose prefix is again
                // five characters long.
                revenue.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                revenue.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), RevenueCycle.indexOf(settleCycle), RevenueCycle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.revenueCycle.setText(revenue);
            }
            String nextPayDate = dpo.getString("NextPayDateStr");
            holder.revenueDate.setText("");
            if (!TextUtils.isEmpty(nextPayDate) && !TextUtils.isEmpty(nextPayDate.trim())) {
                String RevenueDate = "下次结款:" + nextPayDate;
                SpannableString revenue = new SpannableString(RevenueDate);
                revenue.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                revenue.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), RevenueDate.indexOf(nextPayDate), RevenueDate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.revenueDate.setText(revenue);
            }
            return convertView;
        }

        @Override
        public void loadNextData(final int index) {
            // The index is not passed on, so each load sends the same request.
            getTuangouShanhuiInfo();
        }

        class RevenueItemHolder {
            TextView title;
            TextView money;
            TextView revenueType;
            TextView revenueCycle;
            TextView revenueDate;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose item is a DPObject open the payment screen. Other positions yield
        // something else or null and are ignored.
        if (parent.getItemAtPosition(position) != null && parent.getItemAtPosition(position) instanceof DPObject) {
            DPObject item = (DPObject) parent.getItemAtPosition(position);
            // The extras use the keys that RevenueActivity reads, including its costomer_id
            // spelling. The customer id comes from this fragment's arguments.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://payment"));
            intent.putExtra("product_code", item.getInt("ProductCode"));
            intent.putExtra("product_name", item.getString("ProductName"));
            intent.putExtra("costomer_id", getArguments().getInt("customerid"));
            startActivity(intent);
        }
    }
}
