/*
 * Shows the sales detail of one deal group as a pull-to-refresh list. The list header holds
 * summary figures and a line chart, and each row gives a monthly history count. On creation the
 * header is filled from the "detail" intent extra, the chart is configured and a detail request is
 * sent. When the response arrives, the rows get the history list and both chart series are rebuilt
 * from the revenue list. The series matching the checked radio button is then shown. The
 * sales/consumption buttons swap the chart series and re-render the rows, which read the same
 * button to pick which count to show.
 */
package com.dianping.merchant.t.businesscompass.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.MyMarkerView;
import com.dianping.widget.view.BaseDPAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class TuandanDealDetailActivity extends BasePtrListActivity {
    private View header;
    private LineChart chart;
    private MyMarkerView mv;
    private MyAdapter adapter;
    /**
     * Read by the adapter for every row and by onRequestFinish to decide which series to show, so
     * it must be set before any response arrives.
     */
    private RadioButton rb_deal_ammount;

    /**
     * Stays 0 when the intent has no "detail" extra; it is sent as the request's dealgroupid
     * parameter either way.
     */
    private int deal_group_id;
    /**
     * Holds the in-flight request so the callbacks can match it by identity; it is cleared once
     * that request finishes or fails.
     */
    MApiRequest getDetailRequest;

    /**
     * Cached chart series built from the last response; null means the next updateHeader call
     * rebuilds the header text and both series.
     */
    private LineData line_data_sale;
    private LineData line_data_consume;

    /**
     * Last successful response, reused when the radio buttons toggle; while it is null a toggle
     * changes only the labels and rows, not the chart.
     */
    private DPObject dpResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initListView must run before onPullToRefresh because that uses the adapter. initChart
        // must also run first because updateHeader uses chart and mv.
        super.onCreate(savedInstanceState);
        initListView();
        initChart();
        onPullToRefresh();
    }

    private void initListView() {
        ListView lv = listView.getRefreshableView();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setBackgroundColor(0);
        lv.setBackgroundColor(0);
        header = LayoutInflater.from(this).inflate(R.layout.lv_tuandan_sale_detail_header, null);

        // Without this extra the header keeps its layout defaults until the response fills it.
        DPObject dpObject = (DPObject) getIntent().getParcelableExtra("detail");
        if (dpObject != null) {
            deal_group_id = dpObject.getInt("DealGroupId");
            ((TextView) header.findViewById(R.id.tv_deal_name)).setText(dpObject.getString("DealGroupName"));
            ((TextView) header.findViewById(R.id.tv_deal_online_time)).setText("在线时长：" + dpObject.getInt("Comment") + "天");

            // Each amount is parsed and formatted only when its string is non-empty; otherwise the
            // field keeps its previous text.
            if(!TextUtils.isEmpty(dpObject.getString("ConsumeAmount"))){
                ((TextView) header.findViewById(R.id.tv_consumption_yesterday)).setText(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("ConsumeAmount"))));
            }
            if(!TextUtils.isEmpty(dpObject.getString("TotalConsumeAmount"))){
                ((TextView) header.findViewById(R.id.tv_consumption_sum)).setText(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("TotalConsumeAmount"))));
            }
            if(!TextUtils.isEmpty(dpObject.getString("Price"))){
                ((TextView) header.findViewById(R.id.tv_deal_price)).setText("¥ " +StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("Price"))));
            }
            ((TextView) header.findViewById(R.id.tv_pv)).setText(StringConvertUtils.setCount(dpObject.getInt("TotalScanQuantity")));

        }

        lv.addHeaderView(header);
        // A single-page adapter: the whole history list is appended at once by onRequestFinish.
        adapter = new MyAdapter(true);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        lv.setHeaderDividersEnabled(false);

        rb_deal_ammount = (RadioButton) header.findViewById(R.id.rb_deal_ammount);
        RadioButton rb_consumption = (RadioButton) header.findViewById(R.id.rb_consumption);

        rb_deal_ammount.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both listeners act only on the button becoming checked, so the unchecked
                // button's callback does nothing.
                if (isChecked) {
                    ((TextView) header.findViewById(R.id.tv_list_header)).setText("历史销售量（单）");
                    ((TextView) header.findViewById(R.id.tv_chart_name)).setText("近30天销售量（单）");
                    // After a response the series are already cached, so this call only swaps the
                    // chart data without rebuilding.
                    updateHeader(dpResult, true);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        rb_consumption.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((TextView) header.findViewById(R.id.tv_list_header)).setText("历史消费量（单）");
                    ((TextView) header.findViewById(R.id.tv_chart_name)).setText("近30天消费量（单）");
                    updateHeader(dpResult, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initChart() {
        chart = (LineChart) findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        // no description text
        chart.setDescription("");
        chart.setNoDataText("暂无数据");

        // enable touch gestures
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // With Y scaling off, pinch and scale gestures zoom only along the X axis.
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(true);

        chart.getAxisRight().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        mv = new MyMarkerView(this, R.layout.custom_marker_view);
        chart.setMarkerView(mv);

        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Rebuilds the header text and both series only while line_data_sale is null, which is the
     * first call after a response. Later calls just clear the chart and load the cached series
     * chosen by showSaleDetai.
     */
    private void updateHeader(DPObject dpResult, boolean showSaleDetai) {
        if (dpResult != null) {
            // header
            if (line_data_sale == null) {
                DPObject dealGroupSaleDo = dpResult.getObject("DealGroupSaleDo");
                if (dealGroupSaleDo != null) {
                    ((TextView) header.findViewById(R.id.tv_deal_name)).setText(dealGroupSaleDo.getString("DealGroupName"));
                    ((TextView) header.findViewById(R.id.tv_deal_online_time)).setText("在线时长：" + dealGroupSaleDo.getInt("OnlineDays") + "天");

                    if(!TextUtils.isEmpty(dealGroupSaleDo.getString("ConsumeAmount"))) {
                        ((TextView) header.findViewById(R.id.tv_consumption_yesterday)).setText(StringConvertUtils.setCount(Double.parseDouble(dealGroupSaleDo.getString("ConsumeAmount"))));
                    }
                    if(!TextUtils.isEmpty(dealGroupSaleDo.getString("TotalConsumeAmount"))) {
                        ((TextView) header.findViewById(R.id.tv_consumption_sum)).setText(StringConvertUtils.setCount(Double.parseDouble(dealGroupSaleDo.getString("TotalConsumeAmount"))));
                    }
                    ((TextView) header.findViewById(R.id.tv_pv)).setText(StringConvertUtils.setCount(dealGroupSaleDo.getInt("TotalScanQuantity")));
                    if(!TextUtils.isEmpty(dealGroupSaleDo.getString("Price"))) {
                        ((TextView) header.findViewById(R.id.tv_deal_price)).setText("¥ " + StringConvertUtils.setCount(Double.parseDouble(dealGroupSaleDo.getString("Price"))));
                    }
                }
                // chart
                DPObject ss = dpResult.getObject("DealGroupRevenueList");
                // A missing revenue object or missing "List" array leaves both series null, so the
                // chart is cleared and the marker gets a count of 0.
                DPObject[] dealGroupRevenueDo = ss == null ? null : ss.getArray("List");
                if (dealGroupRevenueDo != null) {
                    // handle x
                    ArrayList<String> chart_x_values = new ArrayList<>();
                    for (DPObject revenue : dealGroupRevenueDo) {
                        // Date is split on '-', so a yyyy-MM-dd value becomes an MM/dd label;
                        // labels keep the array order.
                        String[] time = revenue.getString("Date").split("-");
                        chart_x_values.add(time[1] + "/" + time[2]);
                    }
                    // handle y
                    ArrayList<Entry> chart_y_sale_values = new ArrayList<>();
                    ArrayList<Entry> chart_y_consume_values = new ArrayList<>();
                    for (int i = 0; i < dealGroupRevenueDo.length; i++) {
                        // Each Entry takes the count as its value and i as its X index, so point i
                        // lines up with label i.
                        chart_y_sale_values.add(new Entry(dealGroupRevenueDo[i].getInt("SalesCount"), i));
                        chart_y_consume_values.add(new Entry(dealGroupRevenueDo[i].getInt("ConsumeCount"), i));
                    }
                    // set data
                    line_data_sale = handleChartYValues(chart_x_values, chart_y_sale_values);
                    line_data_consume = handleChartYValues(chart_x_values, chart_y_consume_values);
                    // The minimum X scale is points/6, so 30 points open the chart zoomed 5x with
                    // about six points visible.
                    chart.setScaleMinima(chart_x_values.size() / 6f, 1f);
                    chart.setAutoScaleMinMaxEnabled(false);
                    // scroll to right
                    chart.moveViewToX(chart_x_values.size() - 1);
                }
            }
            if (showSaleDetai) {
                // Clearing before setData drops the previous series; the marker receives the X
                // count of the series being shown, or 0 when it is null.
                chart.clear();
                mv.setMaxConut(line_data_sale == null ? 0 : line_data_sale.getXValCount());
                chart.setData(line_data_sale);
            } else {
                chart.clear();
                mv.setMaxConut(line_data_consume == null ? 0 : line_data_consume.getXValCount());
                chart.setData(line_data_consume);
            }
        }
    }

    /**
     * Builds a one-dataset LineData over the shared X labels. Both series get identical styling,
     * with point values hidden; a fill alpha is set but filling is off.
     */
    private LineData handleChartYValues(ArrayList<String> chart_x_values,
                                        ArrayList<Entry> chart_y_values) {
        LineDataSet data_set = new LineDataSet(chart_y_values, "");
        data_set.setColor(Color.rgb(128, 175, 253));
        data_set.setCircleColor(Color.rgb(128, 175, 253));
        data_set.setLineWidth(1f);
        data_set.setCircleSize(3f);
        data_set.setDrawValues(false);
        data_set.setFillAlpha(65);
        data_set.setDrawFilled(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(data_set);
        LineData data = new LineData(chart_x_values, dataSets);
        return data;
    }

    @Override
    protected void onPullToRefresh() {
        // Resets the adapter before requesting, so a refresh replaces the rows instead of
        // appending to them.
        adapter.reset(true);
        sendDetailRequest();
    }

    private void sendDetailRequest() {
        // The group id is sent as a string parameter; the reply comes back through the callbacks
        // below, with this activity as the handler.
        getDetailRequest = mapiPost("http://api.e.example/transaction/dealgrouprevenuedetail.mp",
                this, "dealgroupid", deal_group_id + "");
        mapiService().exec(getDetailRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Responses to any other request are ignored.
        if (mApiRequest == getDetailRequest) {
            getDetailRequest = null;
            dpResult = (DPObject) mApiResponse.result();
            if (dpResult != null) {
                // A null response still calls appendList with nulls, so the adapter can finish its
                // loading state.
                adapter.appendList(dpResult.getObject("DealGroupHistoryList"), null);
            } else {
                adapter.appendList(null, null);
            }
            listView.onRefreshComplete();
            // Dropping the cached series forces updateHeader to rebuild the header and both series
            // from this response.
            line_data_consume = null;
            line_data_sale = null;
            updateHeader(dpResult, rb_deal_ammount.isChecked());
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getDetailRequest) {
            getDetailRequest = null;
            // The error message goes to the adapter and a toast. The chart, cached series and
            // dpResult are left as they were, so an earlier chart stays visible.
            adapter.appendList(null, mApiResponse.message().content());
            listView.onRefreshComplete();
            Toast.makeText(this, mApiResponse.message().content(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Row adapter for the monthly history. Each row shows a month and a count, and a year label
     * appears where the year changes.
     */
    class MyAdapter extends BaseDPAdapter {
        public MyAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        class ViewHolder {
            View vg_year;
            TextView tv_year;
            TextView tv_month;
            TextView tv_deal_ammount;
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dealGroupHistoryDo = (DPObject) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and reused, with their views cached in a ViewHolder
                // stored as the row's tag.
                convertView = LayoutInflater.from(TuandanDealDetailActivity.this).inflate(R.layout.lv_tuandan_sale_detail_item, null);
                holder = new ViewHolder();
                holder.vg_year = convertView.findViewById(R.id.vg_year);
                holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
                holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
                holder.tv_deal_ammount = (TextView) convertView.findViewById(R.id.tv_deal_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Which count appears follows the checked radio button, which is why the toggle
            // listeners call notifyDataSetChanged.
            if(rb_deal_ammount.isChecked()){
                holder.tv_deal_ammount.setText("" + dealGroupHistoryDo.getInt("SalesCount"));
            } else {
                holder.tv_deal_ammount.setText("" + dealGroupHistoryDo.getInt("ConsumeCount"));
            }
            String date = dealGroupHistoryDo.getString("Date");
            // Date is expected as year-month-day split on '-'; index 1 gives the month label and
            // index 0 the year label.
            String[] time = date.split("-");
            holder.tv_month.setText(time[1] + "月");
            // The first row always shows its year. A later row shows it only when the first four
            // characters of its Date differ from the previous row's, which groups consecutive
            // months under one year label.
            if (position == 0) {
                holder.vg_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText(time[0] + "年");
            } else {
                if (!((DPObject) getItem(position - 1)).getString("Date").substring(0, 4).equals(date.substring(0, 4))) {
                    holder.vg_year.setVisibility(View.VISIBLE);
                    holder.tv_year.setText(time[0] + "年");
                } else {
                    // Hiding the year view here is needed because a recycled row may still have it
                    // visible from an earlier position.
                    holder.vg_year.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Left empty because all history arrives in a single response and the adapter is
         * single-page.
         */
        @Override
        public void loadNextData(int nextStartIndex) {

        }
    }

}
