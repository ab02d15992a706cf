/*
 * Shows the consumption detail for either a whole shop or a single item, picked by the "type"
 * intent extra. onCreate reads the shop id from the app's shop config and calls setHeader, which
 * builds the list header from the "detail" extra. It then calls getData, which posts one request.
 * setHeader must come first, because getData reads type and detail, and the callbacks write into
 * views, the chart and myAdapter that setHeader creates. A successful response fills the
 * recent-consumption text, draws the line chart and loads the history rows into the single-page
 * adapter.
 */
package com.dianping.merchant.bizcompass.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.bizcompass.utils.ChartUtils;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.MyMarkerView;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;

public class BizCompassConsumeDetailActivity extends BizCompassBasePtrListActivity {


    /**
     * Shop id from the shared shop config, sent as the "shopid" parameter of the detail request.
     */
    String shopId;

    public static final String ShopDetailUrl = "http://api.merchant.example/compass/consumeshopdetail.mp";
    public static final String ProjectDetailUrl = "http://api.merchant.example/compass/consumeprojectdetail.mp";

    DPObject detail;
    /**
     * Chosen from the "type" extra, defaulting to 0: 0 means the shop layout, while 1 and 2 are
     * item layouts that share the project request.
     */
    int type;

    ImageView icon;
    TextView title;
    TextView online;
    TextView yesterday;
    TextView totle;
    TextView threedayconsume;
    TextView threedaybrowse;
    TextView threedaybrowsepoint;
    TextView totlebrowse;
    TextView percent;

    LinearLayout price;
    TextView priceNew;
    TextView priceOld;
    LinearLayout pointtotle;
    LinearLayout value;


    LineChart chart;

    /**
     * Holds the in-flight detail request; the callbacks match on this reference and clear it.
     */
    MApiRequest getDetailReq;

    View header;

    MyAdapter myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = MerApplication.instance().bizShopConfig().shopId();
        setHeader();
        getData();
    }

    void setHeader() {

        // Every header field is read from this extra with no null check, so callers must always
        // supply it.
        detail = getIntent().getParcelableExtra("detail");
        header = LayoutInflater.from(this).inflate(R.layout.activity_bizcompass_consumedetail, null);

        icon = (ImageView) header.findViewById(R.id.deal_icon);
        title = (TextView) header.findViewById(R.id.title);
        online = (TextView) header.findViewById(R.id.online);
        yesterday = (TextView) header.findViewById(R.id.yesterday);
        totle = (TextView) header.findViewById(R.id.totle);
        threedayconsume = (TextView) header.findViewById(R.id.threedayconsume);

        chart = (LineChart) header.findViewById(R.id.chart);

        // Amounts arrive as strings and are parsed to double; a non-numeric string throws
        // NumberFormatException and stops the header from being built.
        yesterday.setText(StringConvertUtils.formatMoney(Double.parseDouble(detail.getString("YesterdayConsume"))));
        totle.setText(StringConvertUtils.formatMoney(Double.parseDouble(detail.getString("TotalConsume"))));

        type = getIntent().getIntExtra("type", 0);


        // type 0 shows ShopName; types 1 and 2 both show DealGroupName.
        title.setText(detail.getString(type == 0 ? "ShopName" : "DealGroupName"));

        if (type == 0) {

            // For a shop, the icon becomes a 4x14 dp coloured bar, with 15 dp left, 3 dp top and 5
            // dp right margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PXUtils.dip2px(this, 4), PXUtils.dip2px(this, 14));
            params.setMargins(PXUtils.dip2px(this, 15), PXUtils.dip2px(this, 3), PXUtils.dip2px(this, 5), 0);
            icon.setLayoutParams(params);
            icon.setBackgroundColor(getResources().getColor(R.color.new_bg));

            setTitle("门店消费详情");

            // Joins the OnlineHui and OnlineTuan counts into one line, separated by spaces.
            online.setText("在线闪惠：" + StringConvertUtils.setCount(detail.getInt("OnlineHui")) + "     在线团单：" + StringConvertUtils.setCount(detail.getInt("OnlineTuan")));
        } else if (type == 1) {

            // For type 1, the icon is a 25 dp square with 10 dp margins on every side.
            int size = PXUtils.dip2px(this, 25f);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            int margin = PXUtils.dip2px(this, 10f);
            params.setMargins(margin, margin, margin, margin);
            icon.setLayoutParams(params);

            // IsOnline equal to 1 selects the tuan drawable; any other value selects tuan_hui.
            if (detail.getInt("IsOnline") != 1) {
                icon.setImageResource(R.drawable.tuan_hui);
            } else {
                icon.setImageResource(R.drawable.tuan);
            }
            online.setText("在线：" + StringConvertUtils.setCount(detail.getInt("OnlineDays")) + "天");

            price = (LinearLayout) header.findViewById(R.id.price);
            priceNew = (TextView) header.findViewById(R.id.detail_price_new);
            priceOld = (TextView) header.findViewById(R.id.detail_price_old);
            // The price row is made visible only in the type 1 branch.
            price.setVisibility(View.VISIBLE);

            priceNew.setText("¥" + StringConvertUtils.formatMoney(Double.parseDouble(detail.getString("Price"))));
            priceOld.setText("¥" + StringConvertUtils.formatMoney(Double.parseDouble(detail.getString("OriginalPrice"))));
            // Strikes through the original price so it reads as the pre-discount figure.
            priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // The browse-count and purchase-rate rows are shown only when both strings are
            // non-empty; otherwise these views are not touched.
            if (!TextUtils.isEmpty(detail.getString("PurchaseRate")) && !TextUtils.isEmpty(detail.getString("TotalView"))) {

                pointtotle = (LinearLayout) header.findViewById(R.id.pointtotle);
                pointtotle.setVisibility(View.VISIBLE);
                value = (LinearLayout) header.findViewById(R.id.value);
                value.setVisibility(View.VISIBLE);

                totlebrowse = (TextView) header.findViewById(R.id.totlebrowse);
                totlebrowse.setText(StringConvertUtils.setCount(Double.parseDouble(detail.getString("TotalView"))));

                percent = (TextView) header.findViewById(R.id.percent);
                percent.setText(detail.getString("PurchaseRate"));
            }
        } else if (type == 2) {

            // For type 2, the icon is a 33 dp square with 5 dp left and right margins and 10 dp
            // top and bottom margins.
            int size = PXUtils.dip2px(this, 33f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            int marginB = PXUtils.dip2px(this, 10f);
            int marginL = PXUtils.dip2px(this, 5f);
            int marginR = PXUtils.dip2px(this, 5f);
            params.setMargins(marginL, marginB, marginR, marginB);
            icon.setLayoutParams(params);

            // The drawable mapping here is the mirror of type 1: IsOnline equal to 1 gives hui,
            // anything else gives hui_hui.
            if (detail.getInt("IsOnline") == 1) {
                icon.setImageResource(R.drawable.hui);
            } else {
                icon.setImageResource(R.drawable.hui_hui);
            }

            online.setText("在线：" + StringConvertUtils.setCount(detail.getInt("OnlineDays")) + "天");

        }

        // The chart is initialised empty here and filled later by setData when the response
        // arrives.
        ChartUtils.initChart(chart, -1);

        // Single-page adapter whose loadNextData does nothing, so every row comes from the one
        // detail response.
        myAdapter = new MyAdapter(true);

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        listView.getRefreshableView().addHeaderView(header);
        listView.setAdapter(myAdapter);

    }

    /**
     * Only the recent-consumption figure comes from the response; the other header values come
     * from the intent extra.
     */
    private void setValue(DPObject dpDetail) {
        threedayconsume.setText(StringConvertUtils.formatMoney(Double.parseDouble(dpDetail.getString("RecentConsume"))));
    }


    /**
     * Turns the response points into chart data: one x label and one Entry per point, with the
     * Entry's x index equal to the array position.
     */
    void setData(DPObject[] dataDpObject) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        String dateShow;
        float valueShow;

        if (dataDpObject != null) {

            for (int i = 0; i < dataDpObject.length; i++) {
                String date = dataDpObject[i].getString("Date");
                int length = date.length();
                // The label is the last four characters of Date, so an eight-character string
                // yields its characters 4 to 7; a Date shorter than four characters throws
                // StringIndexOutOfBoundsException.
                dateShow = date.substring(length - 4, length);
                valueShow = Float.parseFloat(dataDpObject[i].getString("Value"));
                xVals.add(dateShow);
                // The third argument is the marker text: the label, a fixed caption and the
                // formatted amount.
                yVals.add(new Entry(Float.parseFloat(dataDpObject[i].getString("Value")), i, dateShow + " 消费额 " + StringConvertUtils.setCount(valueShow)));

            }

        }

        // A null array leaves both lists empty, so an empty chart is drawn.
        LineData mLineData = ChartUtils.getLineData(xVals, yVals);

        // The marker view receives the number of x values.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view, mLineData.getXValCount());

        ChartUtils.showChart(chart, mLineData, mv);
    }


    private void getData() {

        if (type == 0) {
            // Shop type uses the shop endpoint with only shopid, and "edper" is sent as an empty
            // string.
            getDetailReq = mapiPost(ShopDetailUrl, this, "edper", "", "shopid", shopId);
        } else {
            // Types 1 and 2 also send the item's DealGroupId from the intent extra.
            getDetailReq = mapiPost(ProjectDetailUrl, this, "edper", "", "shopid", shopId, "dealgroupid", detail.getString("DealGroupId"));
        }

        mapiService().exec(getDetailReq, this);
    }


    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {

        // Responses to any other request are ignored.
        if (request == getDetailReq) {
            getDetailReq = null;
            DPObject dpDetail = (DPObject) response.result();
            setValue(dpDetail);
            setData(dpDetail.getArray("ConsumeDiagram"));
            // The history rows are read from the "ConsumeHistory" array of the same response
            // object.
            myAdapter.appendList(dpDetail, "ConsumeHistory", null);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {

        if (request == getDetailReq) {
            getDetailReq = null;
            // On failure, the server message is passed to the adapter in place of data.
            myAdapter.appendList(null, response.message().content());
        }

    }


    /**
     * Renders one history row per object. Each object has a "Name" made of year and month joined
     * by '-', and a "Value".
     */
    class MyAdapter extends BaseDPAdapter {

        public MyAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        @Override
        public void loadNextData(int nextStartIndex) {

        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {

            DPObject dealGroupHistoryDo = (DPObject) getItem(position);

            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(BizCompassConsumeDetailActivity.this).inflate(R.layout.bizcompass_consumedetail_item, null);

                holder = new ViewHolder();

                holder.vg_year = convertView.findViewById(R.id.vg_year);
                holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
                holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
                holder.tv_deal_ammount = (TextView) convertView.findViewById(R.id.tv_deal_amount);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_deal_ammount.setText(StringConvertUtils.setCount(Double.parseDouble(dealGroupHistoryDo.getString("Value"))));

            String date = dealGroupHistoryDo.getString("Name");
            // Splits Name on '-', taking time[0] as the year and time[1] as the month; a Name
            // without '-' throws ArrayIndexOutOfBoundsException at time[1].
            String[] time = date.split("-");

            holder.tv_month.setText(time[1] + "月");

            // The year header is shown on the first item and whenever the year changes
            if (position == 0) {
                holder.vg_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText(time[0] + "年");
            } else {

                // Compares the first four characters of this Name with those of the previous row,
                // so the year header appears only where that prefix changes; this groups correctly
                // only if rows arrive ordered by year.
                if (!((DPObject) getItem(position - 1)).getString("Name").substring(0, 4).equals(date.substring(0, 4))) {
                    holder.vg_year.setVisibility(View.VISIBLE);
                    holder.tv_year.setText(time[0] + "年");
                } else {
                    // Must be hidden explicitly, because a recycled row may still have the year
                    // header visible.
                    holder.vg_year.setVisibility(View.GONE);
                }

            }

            return convertView;
        }


        /**
         * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            View vg_year;
            TextView tv_year;
            TextView tv_month;
            TextView tv_deal_ammount;
        }


    }

}
