/*
 * Shows a revenue header: a dismissible notice of the statistics period, a link to history, two
 * comparison tabs, a line chart and summary figures. Setting up the views ends by posting a
 * revenue summary request, and refresh() posts it again. When the stored request finishes, the
 * response fills the chart with one point per day's consume amount and fills the summary fields
 * with formatted amounts. The sign of the week-over-week value picks the arrow and the color. A
 * failed request only shows a toast with the response message.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.dputils.PXUtils;
import com.dianping.dputils.ScreenUtils;
import com.dianping.merchant.t.businesscompass.activity.ChartUtils;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.MApiRequestUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.meituan.android.paybase.widgets.notice.AlwaysMarqueeTextView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BusinessCompassHeader extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse>, SeekBar.OnSeekBarChangeListener,OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Context from the constructor, used for inflating, for screen-size math and for the chart
     * marker view.
     */
    Context context;

    AlwaysMarqueeTextView pointTextView;
    ImageView pointImageView;
    RelativeLayout pointLayout;
    TextView yesterdayConsume;
    TextView lastWeek;
    ImageView lastWeekImage;
    TextView consume;
    TextView sale;
    RelativeLayout history;
    CompassTitleTab compassTitleTab;
    /**
     * Tab titles; each title is also its tab's tag, and the array length divides the width shared
     * between the tabs.
     */
    public String[] CONTENT = {"项目比较", "门店比较"};

    LineChart chart;

    /**
     * The request in flight, so onRequestFinish can tell its response apart; it is cleared once
     * that response arrives.
     */
    MApiRequest getBusinessCompassHeaderReq;

    /**
     * Views are built and the request is sent during construction, so loading starts as soon as
     * the header exists.
     */
    public BusinessCompassHeader(Context context) {
        super(context);
        this.context = context;

        setView();
    }

    void setView() {

        // Inflated without a parent; it is attached below with MATCH_PARENT layout params.
        View containerView = LayoutInflater.from(context).inflate(R.layout.business_compass_fragment_header, null);

        pointLayout = (RelativeLayout) containerView.findViewById(R.id.point_layout);
        pointImageView = (ImageView) containerView.findViewById(R.id.point_dismiss);
        // Hiding the notice lasts only for this view instance; nothing here stores the choice.
        pointImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pointLayout.setVisibility(GONE);
            }
        });
        // The statistics period ends at the end of yesterday
        Calendar c = Calendar.getInstance();
        // Subtracting one day from now gives yesterday, which is formatted as yyyy-MM-dd for the
        // end of the period.
        c.add(Calendar.DATE, -1);
        Date yesterdayDate = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        pointTextView = (AlwaysMarqueeTextView) containerView.findViewById(R.id.point_textview);
        pointTextView.setText("此数据统计时段为 2015-4-1 0:00 至 " + dateFormat.format(yesterdayDate) + " 23:59");
        yesterdayConsume = (TextView) containerView.findViewById(R.id.yesterday_consume);
        lastWeek = (TextView) containerView.findViewById(R.id.last_week);
        lastWeekImage = (ImageView) containerView.findViewById(R.id.last_week_image);
        consume = (TextView) containerView.findViewById(R.id.consume);
        sale = (TextView) containerView.findViewById(R.id.sale);
        history = (RelativeLayout) containerView.findViewById(R.id.history);
        // The click casts the hosting context to MerchantActivity, so this header must live inside
        // one or the click throws ClassCastException.
        history.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MerchantActivity) BusinessCompassHeader.this.getContext()).startActivity("dpmer://businesscompasshistory");
            }
        });
        compassTitleTab = (CompassTitleTab) containerView.findViewById(R.id.title);
        chart = (LineChart) containerView.findViewById(R.id.chart);

        compassTitleTab.addTab(CONTENT[0], CONTENT[0]);
        compassTitleTab.addTab(CONTENT[1], CONTENT[1]);
        // setTabWidth only resizes tabs that already exist, so it must run after both addTab
        // calls. If 40dp converts to 120px on a 1080px-wide screen, each tab gets (1080 - 120) / 2
        // = 480px.
        compassTitleTab.setTabWidth((ScreenUtils.getScreenWidthPixels(context) - PXUtils.dip2px(context, 40)) / CONTENT.length);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sent last, after every view that the response handler writes to has been found.
        getBusinessCompassHeader();

    }

    /**
     * Goes through the tab's onClick, so any listener set with setCommentbOnTabChangeListener is
     * told about the change.
     */
    public void setTitleTabIndex(int index) {
        compassTitleTab.setCurrentTab(index);
    }
    /**
     * Replaces the stored request; a response to an earlier request then fails the identity check
     * in onRequestFinish and is ignored.
     */
    public void refresh(){
        getBusinessCompassHeader();
    }
    /**
     * Each x label is the last five characters of Date, so a yyyy-MM-dd date keeps its MM-dd part.
     * Each y value is ConsumeAmount parsed as a float at x index i. A null array gives an empty
     * chart, not an error. A Date shorter than five characters makes substring throw.
     */
    private void setData(DPObject[] dataDpObject) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        if (dataDpObject != null) {
            for (int i = 0; i < dataDpObject.length; i++) {
                String date = dataDpObject[i].getString("Date");
                int length = date.length();
                xVals.add(date.substring(length - 5, length));
                yVals.add(new Entry(Float.parseFloat(dataDpObject[i].getString("ConsumeAmount")), i));
            }
        }
        LineData mLineData = ChartUtils.getLineData(xVals, yVals);
        // The marker view receives how many x values the chart holds.
        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view, mLineData.getXValCount());
        ChartUtils.showChart(chart, mLineData, -1, mv);
    }

    public void setCommentbOnTabChangeListener(CompassTitleTab.OnTabClickListener onTabChangeListener) {
        compassTitleTab.setOnTabChangeListener(onTabChangeListener);
    }

    /**
     * Services are looked up by name on the application singleton at each call, not cached.
     */
    private Object getService(String name) {
        return DPApplication.instance().getService(name);
    }

    private DefaultAccountService accountService() {
        return (DefaultAccountService) getService("account");
    }

    private MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType defaultCacheType, String... forms) {
        return MApiRequestUtils.mapiPost(this, url, handler, defaultCacheType, forms);
    }

    /**
     * Defaults to CacheType.DISABLED, so every request goes to the network.
     */
    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, String... forms) {
        return mapiPost(url, handler, CacheType.DISABLED, forms);
    }

    private void getBusinessCompassHeader() {
        // The only form field is edper, taken from the account service at the time of the call.
        getBusinessCompassHeaderReq = mapiPost("https://api.merchant.example/transaction/revenuesummary.mp", this, "edper", accountService().edper());
        mapiService().exec(getBusinessCompassHeaderReq, this);
    }

    @Override
    public void onRequestStart(MApiRequest request) {

    }

    @Override
    public void onRequestProgress(MApiRequest request, int currentProgress, int responseSize) {

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse data) {
        // Identity comparison with the stored request; other requests passed to this handler are
        // ignored.
        if (request == getBusinessCompassHeaderReq) {
            getBusinessCompassHeaderReq = null;
            DPObject dpCommentResult = (DPObject) data.result();
            DPObject businessRevenueSummaryDo = dpCommentResult.getObject("BusinessRevenueSummaryDo");
            DPObject summaryRevenuePrimaryDoList = dpCommentResult.getObject("SummaryRevenuePrimaryDoList");
            // A missing list object is passed on as null, which setData turns into an empty chart.
            setData(summaryRevenuePrimaryDoList != null ? summaryRevenuePrimaryDoList.getArray("List") : null);
            if (businessRevenueSummaryDo != null) {
                yesterdayConsume.setText(StringConvertUtils.setCount(Double.parseDouble(businessRevenueSummaryDo.getString("ConsumeAmount"))));

                // A leading minus sign means a decrease compared with last week
                String lastWeekComp = businessRevenueSummaryDo.getString("CompareLastWeek");
                // Any "-" in the string counts as a decrease and selects the down arrow; otherwise
                // the up arrow is shown.
                lastWeekImage.setImageResource(lastWeekComp.indexOf("-") > -1 ? R.drawable.dpgj_icon_arrow_down : R.drawable.dpgj_icon_arrow_up);
                lastWeek.setTextColor(getResources().getColor(lastWeekComp.indexOf("-") > -1 ? R.color.text_color_business_compass_down : R.color.text_color_business_compass_up));
                // The same string is then parsed as a double and formatted as a percentage.
                lastWeek.setText(StringConvertUtils.setPercent(Double.parseDouble(lastWeekComp)));

                consume.setText(StringConvertUtils.setCount(Double.parseDouble(businessRevenueSummaryDo.getString("TotalConsumeAmount"))));
                sale.setText(StringConvertUtils.setCount(Double.parseDouble(businessRevenueSummaryDo.getString("TotalSaleAmount"))));
            }
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse data) {

        // The toast shows the response message; the view's existing data is left as it was.
        Toast.makeText(getContext(), data.message().content(), Toast.LENGTH_SHORT).show();

    }

    /**
     * This and the remaining chart and seek bar callbacks only satisfy the implemented interfaces
     * and do nothing.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }
}
