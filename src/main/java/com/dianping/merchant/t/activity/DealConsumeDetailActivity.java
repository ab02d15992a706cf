/*
 * Shows a paged, pull-to-refresh list of coupon verifications for one deal at one shop on one
 * date. initListView reads the deal id, shop id, date and product type from the intent, or fixed
 * test values when the schemetest param is 1. It shows the date in a header, then replaces it with
 * epoch milliseconds for the requests. MyAdapter asks for each page through loadNextData, which
 * posts the verify-list request. onRequestFinish appends the page and shows the total count, and
 * onRequestFailed appends an error instead; both handle only the request held in getDetailRequest.
 */
package com.dianping.merchant.t.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DealConsumeDetailActivity extends BasePtrListActivity {

    private View header;
    private MyAdapter adapter;

    /**
     * Holds the page request in flight; the callbacks match responses to it by identity and clear
     * it, so a response to any other request is ignored.
     */
    MApiRequest getDetailRequest;

    private String deal_id;
    private String shop_id;
    /**
     * Starts as yyyy-MM-dd text from the intent and is overwritten with its epoch-millisecond
     * string before any request is sent.
     */
    private String time;
    private int productType;

    static {
        b.a("b4851a9b408deaad5d3358b99b5a3afe");
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initListView();
    }

    private void initListView() {
        ListView realListView = listView.getRefreshableView();

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setBackgroundColor(Color.TRANSPARENT);
        realListView.setBackgroundColor(Color.TRANSPARENT);
        header = LayoutInflater.from(this).inflate(
                b.a(R.layout.lv_deal_consume_detail_header), null);

        // Test scheme override: fixed ids, date and product type are used instead of the intent
        // extras.
        if (getIntParam("schemetest")==1){
            deal_id = "7923741";
            shop_id = "42478951";
            time = "2017-10-24";
            productType = 4;
        }else if (getIntent() != null) {
            deal_id = getIntent().getStringExtra("DealID");
            shop_id = getIntent().getStringExtra("ShopID");
            // time is set only when a DealInfo object is present; otherwise it stays null and the
            // screen finishes below.
            DPObject dpObject = getIntent().getParcelableExtra("DealInfo");
            if (dpObject != null) {
                time = dpObject.getString("Date");
            }
            productType = getIntent().getIntExtra("producttype", 0);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        TextView date = (TextView) header.findViewById(R.id.tv_date);
        // The header shows the raw yyyy-MM-dd text, before it is converted to milliseconds.
        date.setText(time);
        // a missing date is handled by the empty check below
        if (time != null) {
            try {
                // Parsed in the device's default time zone, so the value is the millis of that
                // day's local midnight, written as decimal text. On ParseException, time keeps its
                // original text.
                time = sdf.parse(time).getTime() + "";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // finish() does not return from this method, so the header and adapter below are still
        // attached.
        if (TextUtils.isEmpty(deal_id) || TextUtils.isEmpty(shop_id) || TextUtils.isEmpty(time)) {
            this.finish();
        }

        realListView.addHeaderView(header);
        adapter = new MyAdapter();
        realListView.setAdapter(adapter);
        realListView.setDivider(null);
        realListView.setHeaderDividersEnabled(false);
    }

    @Override
    protected void onPullToRefresh() {
        // Only the adapter is reset here; listView.onRefreshComplete is called from both request
        // callbacks.
        adapter.reset();
    }

    private void sendDetailRequest(int nextIndex) {
        // nextIndex comes from the adapter's loadNextData and is sent as nextstartindex; time + ""
        // would send the text "null" if time were null.
        getDetailRequest = mapiPost(this, "https://apie.dianping.com/mtuangou/transaction/mgetcouponverifylist.mp", "edper", accountService().edper(),
                "shopid", shop_id, "dealid", deal_id, "nextstartindex", nextIndex + "", "date", time + "",
                "producttype", productType + "");
        mapiService().exec(getDetailRequest, this);
    }

    public void onRequestFinish(MApiRequest paramMApiRequest, MApiResponse paramMApiResponse) {
        if (paramMApiRequest == getDetailRequest) {
            getDetailRequest = null;
            DPObject data = (DPObject) paramMApiResponse.result();
            // The whole response object is handed to the adapter, even when it is null.
            adapter.appendList(data, null);

            TextView text = (TextView) findViewById(R.id.tv_consume_deal_ammount);
            if (text != null && data != null) {
                // Example: TotalCount 12 gives "消费12张"; indexOf("12") is 2, so characters 2 to 4
                // are coloured #ff6633. The first match is always the number, because the prefix
                // holds no digits.
                String amount = "" + data.getInt("TotalCount");
                String ammount = "消费" + amount + "张";
                SpannableString ss = new SpannableString(ammount);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6633"));
                ss.setSpan(colorSpan, ammount.indexOf(amount), ammount.indexOf(amount) + amount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setText(ss);
            }
            listView.onRefreshComplete();
        }
    }

    public void onRequestFailed(MApiRequest paramMApiRequest, MApiResponse paramMApiResponse) {
        if (paramMApiRequest == this.getDetailRequest) {
            this.getDetailRequest = null;
            // Passing null data with the error text lets the adapter show the failure in the list,
            // as well as in the toast below.
            adapter.appendList(null, paramMApiResponse.message().content());
            listView.onRefreshComplete();
            showShortToast(paramMApiResponse.message().content());
        }
    }

    class MyAdapter extends BaseDPAdapter {

        /**
         * Each adapter has its own formatter, which uses the default time zone and shows only the
         * time of day.
         */
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject wording = (DPObject) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(DealConsumeDetailActivity.this).inflate(b.a(R.layout.lv_deal_consume_detail_item), null);
                holder = new ViewHolder();
                holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                holder.tv_consume_time = (TextView) convertView.findViewById(R.id.tv_consume_time);
                holder.tv_coupon_num = (TextView) convertView.findViewById(R.id.tv_coupon_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_coupon_num.setText(wording.getString("CouponNum"));
            // VerifiedTime must be a decimal millisecond string; any other text throws
            // NumberFormatException here.
            long millis = Long.parseLong(wording.getString("VerifiedTime"));
            holder.tv_consume_time.setText(simpleDateFormat.format(new Date(millis)));
            // Shows a 1-based row number: position 0 is shown as "1".
            holder.tv_id.setText("" + (position + 1));

            return convertView;
        }

        @Override
        public void loadNextData(int index) {
            // The adapter's index is passed straight through as the request's nextstartindex.
            sendDetailRequest(index);
        }

        /**
         * Cached on the row view through setTag, so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView tv_id;
            TextView tv_consume_time;
            TextView tv_coupon_num;
        }

    }
}
