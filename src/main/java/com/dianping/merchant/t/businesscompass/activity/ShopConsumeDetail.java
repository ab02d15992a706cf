/*
 * Shows consumption details for the one shop given in the "detail" intent extra: summary text, a
 * line chart of daily consume counts, and one list that combines online deal groups with dated
 * history rows. getData posts the shop id, and onRequestFinish fills the summary, converts each of
 * the three optional response lists into models or chart points, then rebuilds the chart and the
 * adapter. ListViewAdapter serves deal rows first, limited to three until the "more" view is
 * tapped, and then history rows, using two view types. Pull-to-refresh runs initList before
 * getData so that all lists start empty again.
 */
package com.dianping.merchant.t.businesscompass.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.businesscompass.model.BusinessCompassHistoryModel;
import com.dianping.merchant.t.businesscompass.model.BusinessCompassOnlineDealModel;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.MyMarkerView;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopConsumeDetail extends MerchantActivity {

    TextView shopName, onlineDealNumber, yesterdayConsume, totalConsume;
    TableView historyDealList;
    RelativeLayout net_error;
    LinearLayout detail;
    PullToRefreshScrollView scrollView;
    /**
     * True only while more than three deals exist and just the first three are shown; it decides
     * whether the third deal row shows the "more" view.
     */
    boolean moreList;

    ListViewAdapter listViewAdapter;
    List<BusinessCompassHistoryModel> historyModelList;
    List<BusinessCompassOnlineDealModel> onlineModelList;
    /**
     * The deals actually displayed: either a subList view over the first three entries of
     * onlineModelList or onlineModelList itself.
     */
    List<BusinessCompassOnlineDealModel> realOnlineModelList;


    LineChart chart;
    MyMarkerView mv;
    /**
     * xValues holds the chart labels and yValues the points; index i of one pairs with index i of
     * the other.
     */
    ArrayList<String> xValues;
    ArrayList<Entry> yValues;

    DPObject detailObject;
    DPObject shopSaleDo;
    List<DPObject> dpShopHistoryDoList;
    List<DPObject> dpShopSaleRevenueDoList;
    List<DPObject> dpDealGroupSaleDoList;

    MApiRequest getShopDealDetail;

    int shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_compass_shopdetail);
        detailObject = getIntent().getParcelableExtra("detail");
        // shopId is read once here and sent by every getData call, including refreshes.
        shopId = detailObject.getInt("ShopId");

        initList();
        initView();
        getData();
    }

    /**
     * Recreates every list. The response handlers only addAll into these lists, so without this a
     * refresh would append to the old data.
     */
    public void initList() {
        historyModelList = new ArrayList<BusinessCompassHistoryModel>();
        onlineModelList = new ArrayList<BusinessCompassOnlineDealModel>();
        realOnlineModelList = new ArrayList<BusinessCompassOnlineDealModel>();
        dpShopHistoryDoList = new ArrayList<DPObject>();
        dpShopSaleRevenueDoList = new ArrayList<DPObject>();

        dpDealGroupSaleDoList = new ArrayList<DPObject>();
        xValues = new ArrayList<String>();
        yValues = new ArrayList<Entry>();
    }

    public void initView() {
        shopName = (TextView) findViewById(R.id.businesscompass_shopname);
        onlineDealNumber = (TextView) findViewById(R.id.online_deal_number);
        yesterdayConsume = (TextView) findViewById(R.id.yesterday_consume);
        totalConsume = (TextView) findViewById(R.id.totle_consume);
        historyDealList = (TableView) findViewById(R.id.deal_history_list);
        net_error = (RelativeLayout) findViewById(R.id.net_error);
        detail = (LinearLayout) findViewById(R.id.detail);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initList();
                getData();
            }
        });
        chart = (LineChart) findViewById(R.id.deal_chart);
    }

    /**
     * Builds line data from the current labels and points; the marker view is given the number of
     * x values. It also runs on failure with whatever the lists hold.
     */
    public void setChart() {
        LineData mLineData = ChartUtils.getLineData(this.xValues, this.yValues);
        mv = new MyMarkerView(ShopConsumeDetail.this, com.dianping.dppos.R.layout.custom_marker_view, mLineData.getXValCount());
        ChartUtils.showChart(this.chart, mLineData, Color.WHITE, mv);

    }

    /**
     * A new adapter is attached on each response because the model lists were replaced by
     * initList.
     */
    public void setAdapter() {
        listViewAdapter = new ListViewAdapter();
        historyDealList.setAdapter(listViewAdapter);
    }

    public void getData() {
        getShopDealDetail = mapiPost("http://api.merchant.example/transaction/shoprevenuedetail.mp", ShopConsumeDetail.this, "shopid", "" + this.shopId);
        mapiService().exec(getShopDealDetail, ShopConsumeDetail.this);
        // The dialog is shown after exec and dismissed in both onRequestFinish and
        // onRequestFailed.
        showProgressDialog();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getShopDealDetail) {
            // Shows the content and hides the error view, which reverses the state left by an
            // earlier failure.
            net_error.setVisibility(View.GONE);
            detail.setVisibility(View.VISIBLE);
            dismissProgressDialog();
            getShopDealDetail = null;
            DPObject dpBusinessCompassHistory = (DPObject) response.result();

            shopSaleDo = dpBusinessCompassHistory.getObject("ShopSaleDo");

            if (shopSaleDo != null) {
                setShopSaleDo();
            }

            // Each of the three sections is optional. Its rows sit in a "List" array inside a
            // nested object.
            if (dpBusinessCompassHistory.getObject("ShopHistoryDoList") != null) {
                dpShopHistoryDoList.addAll(Arrays.asList(dpBusinessCompassHistory.getObject("ShopHistoryDoList").getArray("List")));
                getShopHistoryDoListModel(dpShopHistoryDoList);
            }

            if (dpBusinessCompassHistory.getObject("ShopSaleRevenueDoList") != null) {
                dpShopSaleRevenueDoList.addAll(Arrays.asList(dpBusinessCompassHistory.getObject("ShopSaleRevenueDoList").getArray("List")));
                getShopSaleRevenueDoListModel(dpShopSaleRevenueDoList);
            }

            if (dpBusinessCompassHistory.getObject("DealGroupSaleDoList") != null) {
                dpDealGroupSaleDoList.addAll(Arrays.asList(dpBusinessCompassHistory.getObject("DealGroupSaleDoList").getArray("List")));
                getDealGroupSaleDoListModel(dpDealGroupSaleDoList);
            }

            // The chart and adapter are rebuilt even when sections were missing, so they show the
            // current, possibly empty, lists.
            setChart();
            setAdapter();
            scrollView.onRefreshComplete();
        }
    }

    public void setShopSaleDo() {
        shopName.setText(shopSaleDo.getString("ShopName"));
        onlineDealNumber.setText("在线团单：" + StringConvertUtils.setCount(shopSaleDo.getInt("OnlineDealGroupCount")));
        // The amounts come as strings and are parsed to double, while the deal-group count comes
        // as an int.
        totalConsume.setText(StringConvertUtils.setCount(Double.parseDouble(shopSaleDo.getString("TotalConsumeAmount"))));
        yesterdayConsume.setText(StringConvertUtils.setCount((Double.parseDouble(shopSaleDo.getString("ConsumeAmount")))));
    }

    public void getShopHistoryDoListModel(List<DPObject> dpObjectList) {

        for (DPObject dpObject : dpObjectList) {
            BusinessCompassHistoryModel businessCompassHistoryModel = new BusinessCompassHistoryModel();
            businessCompassHistoryModel.setHistoryDate(dpObject.getString("Date"));
            // Unlike the standalone history screen, the consume value here is the integer
            // ConsumeCount, not an amount.
            businessCompassHistoryModel.setHistoryConsume(StringConvertUtils.setCount(dpObject.getInt("ConsumeCount")));
            historyModelList.add(businessCompassHistoryModel);
        }
    }

    public void getShopSaleRevenueDoListModel(List<DPObject> dpObjectList) {

        // The loop index is used as the point's x index, so entry i lines up with label i in
        // xValues.
        for (int i = 0; i < dpObjectList.size(); i++) {
            DPObject dpObject = dpObjectList.get(i);
            String date = dpObject.getString("Date");
            int length = date.length();
            // Keeps the last five characters of the date as the label, e.g. a "yyyy-MM-dd" value
            // becomes "MM-dd"; a date shorter than five characters throws
            // StringIndexOutOfBoundsException.
            xValues.add(date.substring(length - 5, length));
            yValues.add(new Entry(dpObject.getInt("ConsumeCount"), i));
        }
    }

    public void getDealGroupSaleDoListModel(List<DPObject> dpObjectList) {

        for (DPObject dpObject : dpObjectList) {
            // Entries whose IsOnline value is 2 are skipped; any other value becomes a deal row.
            if (dpObject.getInt("IsOnline") != 2) {
                BusinessCompassOnlineDealModel businessCompassOnlineDealModel = new BusinessCompassOnlineDealModel();
                businessCompassOnlineDealModel.setOnlineDays(dpObject.getInt("OnlineDays"));
                businessCompassOnlineDealModel.setTotalConsumeAmount(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("TotalConsumeAmount"))));
                businessCompassOnlineDealModel.setConsumeAmount(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("ConsumeAmount"))));
                businessCompassOnlineDealModel.setDealGroupName(dpObject.getString("DealGroupName"));
                businessCompassOnlineDealModel.setDealPrice(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("Price"))));
                businessCompassOnlineDealModel.setProduct(1);
                onlineModelList.add(businessCompassOnlineDealModel);
            }
        }
        // Example: five online deals give subList(0, 3) and moreList true; three or fewer deals
        // show the whole list with moreList false.
        if (onlineModelList.size() > 3) {
            realOnlineModelList = onlineModelList.subList(0, 3);
            moreList = true;
        } else {
            realOnlineModelList = onlineModelList;
            moreList = false;
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getShopDealDetail) {
            dismissProgressDialog();
            getShopDealDetail = null;
            // The chart is redrawn from the lists as they stand even though no new data arrived.
            setChart();
            showShortToast(response.message().content());
            // On failure the error view replaces the detail content until a later request
            // succeeds.
            net_error.setVisibility(View.VISIBLE);
            detail.setVisibility(View.GONE);
            scrollView.onRefreshComplete();
        }
    }


    /**
     * Adapter that serves two lists in one sequence: positions below realOnlineModelList.size()
     * are deals, and later positions index historyModelList. E.g. three visible deals and four
     * history rows give a count of 7, and position 5 maps to history index 2.
     */
    class ListViewAdapter extends BasicAdapter {

        private static final int TYPE_DEAL = 0;
        private static final int TYPE_HISTORY = 1;
        private static final int TYPE_COUNT = 2;
        /**
         * Scratch value set at the start of each getView call; it carries no state between calls.
         */
        private int currentType;

        @Override
        public int getCount() {
            return realOnlineModelList.size() + historyModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return position < realOnlineModelList.size() ? realOnlineModelList.get(position) : historyModelList.get(position - realOnlineModelList.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types keep recycled views within the same row type, so the cast of getTag in
         * getView matches the holder that was stored.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return position < realOnlineModelList.size() ? TYPE_DEAL : TYPE_HISTORY ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            currentType = getItemViewType(position);
            if (currentType == TYPE_DEAL) {
                ViewHolder_Deal viewHolder_deal;
                BusinessCompassOnlineDealModel businessCompassOnlineDealModel = realOnlineModelList.get(position);
                if (convertView == null) {
                    viewHolder_deal = new ViewHolder_Deal();
                    convertView = LayoutInflater.from(ShopConsumeDetail.this).inflate(R.layout.business_compass_shop_list_item, null);
                    viewHolder_deal.shoplist_title = (TextView) convertView.findViewById(R.id.shoplist_title);
                    viewHolder_deal.dealGroupName = (TextView) convertView.findViewById(R.id.deal_group_name);
                    viewHolder_deal.dealPrice = (TextView) convertView.findViewById(R.id.deal_price);
                    viewHolder_deal.onlineDays = (TextView) convertView.findViewById(R.id.online_days);
                    viewHolder_deal.consumeAmount = (TextView) convertView.findViewById(R.id.consume_amount);
                    viewHolder_deal.totalConsumeAmount = (TextView) convertView.findViewById(R.id.total_consume_amount);
                    viewHolder_deal.moreDeal = (LinearLayout) convertView.findViewById(R.id.more_deal_view);
                    convertView.setTag(viewHolder_deal);
                } else {
                    viewHolder_deal = (ViewHolder_Deal) convertView.getTag();
                }

                // Visibility is reset before the checks because a recycled view keeps whatever
                // state its last row left.
                viewHolder_deal.shoplist_title.setVisibility(View.GONE);
                if (position == 0) {
                    viewHolder_deal.shoplist_title.setVisibility(View.VISIBLE);
                }
                viewHolder_deal.moreDeal.setVisibility(View.GONE);
                // Position 2 is the last row of the three-deal preview. A click switches to the
                // full list, clears the flag and redraws, after which no row shows the view.
                if (moreList && position == 2) {
                    viewHolder_deal.moreDeal.setVisibility(View.VISIBLE);
                    viewHolder_deal.moreDeal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            realOnlineModelList = onlineModelList;
                            moreList = false;
                            listViewAdapter.notifyDataSetChanged();
                        }
                    });
                }
                viewHolder_deal.dealGroupName.setText(businessCompassOnlineDealModel.getDealGroupName());
                viewHolder_deal.dealPrice.setText("¥ " + businessCompassOnlineDealModel.getDealPrice());
                viewHolder_deal.onlineDays.setText("在线时长：" + StringConvertUtils.setCount(businessCompassOnlineDealModel.getOnlineDays()) + "天");
                viewHolder_deal.consumeAmount.setText(businessCompassOnlineDealModel.getConsumeAmount());
                viewHolder_deal.totalConsumeAmount.setText(businessCompassOnlineDealModel.getTotalConsumeAmount());
            } else if (currentType == TYPE_HISTORY) {
                ViewHolder_History viewHolder_history;
                // Converts the global position into an index within historyModelList by
                // subtracting the deal rows shown above it.
                int historyPosition = position - realOnlineModelList.size();
                BusinessCompassHistoryModel businessCompassHistoryModel = historyModelList.get(historyPosition);
                if (convertView == null) {
                    viewHolder_history = new ViewHolder_History();
                    convertView = LayoutInflater.from(ShopConsumeDetail.this).inflate(R.layout.businesscompass_history_list_item, null);
                    viewHolder_history.year = (TextView) convertView.findViewById(R.id.history_year);
                    viewHolder_history.line = convertView.findViewById(R.id.line);
                    viewHolder_history.title = (TextView) convertView.findViewById(R.id.history_title);
                    viewHolder_history.consume = (TextView) convertView.findViewById(R.id.history_consume);
                    viewHolder_history.month = (TextView) convertView.findViewById(R.id.history_month);
                    convertView.setTag(viewHolder_history);
                } else {
                    viewHolder_history = (ViewHolder_History) convertView.getTag();
                }

                // The date needs the year in its first four characters and the month from index 5
                // on, e.g. "yyyy-MM" gives year "yyyy" and month "MM".
                String date = businessCompassHistoryModel.getHistoryDate();
                String year = date.substring(0, 4);
                String month = date.substring(5);

                viewHolder_history.year.setVisibility(View.GONE);
                viewHolder_history.title.setVisibility(View.GONE);
                viewHolder_history.line.setVisibility(View.GONE);
                // The first history row shows the year, title and line. Later rows show the year
                // and line only when their year differs from the previous row's year, which groups
                // rows correctly only if same-year entries are adjacent.
                if (historyPosition == 0) {
                    viewHolder_history.year.setVisibility(View.VISIBLE);
                    viewHolder_history.title.setVisibility(View.VISIBLE);
                    viewHolder_history.line.setVisibility(View.VISIBLE);
                    viewHolder_history.year.setText(year + "年");
                    viewHolder_history.month.setText(month + "月");
                    viewHolder_history.consume.setText(businessCompassHistoryModel.getHistoryConsume());
                } else if (!year.equals(historyModelList.get((historyPosition) - 1).getHistoryDate().substring(0, 4))){
                    viewHolder_history.year.setVisibility(View.VISIBLE);
                    viewHolder_history.line.setVisibility(View.VISIBLE);
                    viewHolder_history.year.setText(year + "年");
                    viewHolder_history.month.setText(month + "月");
                    viewHolder_history.consume.setText(businessCompassHistoryModel.getHistoryConsume());
                } else {
                    viewHolder_history.month.setText(month + "月");
                    viewHolder_history.consume.setText(businessCompassHistoryModel.getHistoryConsume());

                }
            }
            return convertView;
        }

        /**
         * Cached child views of a history row, stored as the row view's tag so findViewById runs
         * only when the view is first inflated.
         */
        class ViewHolder_History{
            TextView year;
            TextView title;
            TextView consume;
            TextView month;
            View line;
        }

        /**
         * Cached child views of a deal row, stored in the tag the same way; moreDeal is the "show
         * all deals" view.
         */
        class ViewHolder_Deal{
            TextView shoplist_title;
            TextView dealPrice;
            TextView dealGroupName;
            TextView onlineDays;
            TextView consumeAmount;
            TextView totalConsumeAmount;
            LinearLayout moreDeal;
        }
    }
}
