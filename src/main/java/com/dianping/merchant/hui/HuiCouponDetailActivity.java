/*
 * Shows the details and daily statistics of one coupon promotion, named by the "promoid" query
 * parameter of the launching URI. getCouponDetail fetches the record, onRequestFinish copies its
 * fields into the activity, and updateView fills the labels and calls refreshChart. refreshChart
 * sums each day's consumption total and customer count over the selected shops, and drawChart
 * plots one of the two series. Ending a coupon goes through a confirm dialog, deleteCoupon and
 * then a fresh detail fetch. The shop selection is kept in the "jsbridge_storage" preferences
 * under a key that ends with the coupon id: it is written after each detail load, read back when
 * the shop-range web page returns, and removed in onDestroy.
 */
package com.dianping.merchant.hui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.hui.chart.CustomeCircleColorLineChart;
import com.dianping.merchant.hui.chart.HuiChartUtils;
import com.dianping.merchant.t.widget.MyMarkerView;
import com.dianping.widget.LoadingErrorView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 优惠详情
 */
public class HuiCouponDetailActivity extends MerchantActivity implements View.OnClickListener, LoadingErrorView.LoadRetry {

    /**
     * Both endpoints are called with GET and caching disabled, so every call goes to the network.
     */
    public static final String URL_COUPON_DETAIL = "https://api.shop-platform.example/coupon/coupondetail.mp";
    public static final String URL_DELETE_COUPON = "https://api.shop-platform.example/coupon/coupondelete.mp";

    private String promoId;
    private MApiRequest couponDetailRequest;
    private MApiRequest finishCouponRequest;

    private AlertDialog alertDialog;
    private int couponId;

    /**
     * Both button texts are also state: onClick compares the button's current text with
     * FINISH_COUPON_TEXT to decide whether a click ends the coupon or opens the edit page.
     */
    private String FINISH_COUPON_TEXT = "结束优惠";
    private String REPUBLISH_COUPON_TEXT = "重新发布";

    /**
     * The coupon id is appended to this prefix, so coupon 7 uses "market-shop:selectedShopIds-7"
     * in the "jsbridge_storage" preferences.
     */
    private String SELECTED_SHOP_IDS_KEY = "market-shop:selectedShopIds-";

    /**
     * 图表
     */
    private LineChart mChart;
    private View mContentLayout;
    private View mWholeLayout;
    private View mChartLayout;
    private View mIvNoChartData;
    private View mLineLeft;
    private View mLineRight;
    private LoadingErrorView mErrorLayout;


    /**
     * 优惠券信息
     */
    private TextView mTvCouponValue;
    private TextView mTvCouponName;
    private TextView mTvCouponRule;
    //使用时间
    private TextView mTvCouponUseDate;
    //使用范围
    private TextView mTvUsedShopName;
    //使用限制
    private TextView mTvUseLimit;
    //未启用
    private TextView mTvUnusedDate;
    //生效
    private TextView mTvEffectiveDate;
    //失效
    private TextView mTvOutEffectiveDate;
    private TextView mTvDaySendNum;
    private TextView mTvGetTotalNum;
    private TextView mTvTotalUseNum;
    private TextView mTvUseRadio;
    private TextView mTvUseDayCount;
    private TextView mTvBusinessUseRadio;
    private TextView mTvCustomeTotalFee;
    private TextView mTvCustomeerCount;
    private TextView mTvDataDeadline;
    private TextView mTvMore;
    private TextView tvStatisticsRange;
    //优惠详情
    private View mRlCouponDetail;

    private View mLlMore;
    private View mCoupontDetailDividerTopLine;

    private View mRlStatisticsRange;

    private Button mBtnModifyCoupon;
    private Button mBtnFinishAndRestartCoupon;
    /**
     * 优惠详情table的数据
     */
    private DPObject[] tableData;
    private String receiveCount;
    private String verifyCount;
    private String reduceStock;
    private String day;
    private String useRate;
    private String avgUseRate;
    private int shopSize;
    private int couponStatus;
    private String invalidTime;
    private String effectTime;
    private String exceptTime;
    private String useLimit;
    private String reduceEndTime;
    private String reduceStartTime;
    private String reduceAmt;
    private String retailPrice;

    /**
     * Shop ids that are counted in the chart, as strings. It stays null until a detail response
     * carries shop ids, and while it is null or empty the chart is hidden.
     */
    private String[] mShopIds;

    //0:消费总额 1:消费人数
    private int selectedChart = 0;

    /**
     * totalMoney stays null until refreshChart first runs, so a tab click before then makes
     * drawChart return without drawing. dateArr and isRedFlagArr are indexed by day and share one
     * length.
     */
    double[] totalMoney;
    int[] allCustomer = new int[]{};
    int[] isRedFlagArr = new int[]{};
    String[] dateArr = new String[]{};

    /**
     * Rebuilt from mShopIds at the start of each refreshChart.
     */
    ArrayList<String> selectedShopIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hui_coupon_detail);
        initView();
        // When the parameter is missing or empty, the activity closes before any request is sent.
        promoId = getIntent().getData().getQueryParameter("promoid");
        if (TextUtils.isEmpty(promoId)) {
            finish();
            return;
        }
        getCouponDetail();
    }

    private void initView() {
        mChart = (CustomeCircleColorLineChart) findViewById(R.id.hui_chart);
        mChart.setNoDataText("暂无数据");

        mErrorLayout = (LoadingErrorView) findViewById(R.id.error_layout);
        mErrorLayout.setCallBack(this);
        mContentLayout = findViewById(R.id.content_layout);
        mWholeLayout = findViewById(R.id.whole_layout);

        mLineLeft = findViewById(R.id.line_left);
        mLineRight = findViewById(R.id.line_right);
        mIvNoChartData = findViewById(R.id.no_chart_data_layout);
        mChartLayout = findViewById(R.id.chart_layout);

        mTvCouponValue = (TextView) findViewById(R.id.tv_coupon_value);
        mCoupontDetailDividerTopLine = findViewById(R.id.coupont_detail_divider_line_top);

        mTvCouponName = (TextView) findViewById(R.id.tv_coupon_name);
        mTvCouponRule = (TextView) findViewById(R.id.tv_coupon_rule);
        mTvCouponUseDate = (TextView) findViewById(R.id.tv_coupon_use_date);
        mTvUsedShopName = (TextView) findViewById(R.id.tv_used_shop_name);
        mTvUseLimit = (TextView) findViewById(R.id.tv_use_restrict);
        mTvUnusedDate = (TextView) findViewById(R.id.tv_unused_date);
        mTvEffectiveDate = (TextView) findViewById(R.id.tv_effective_date);
        mTvOutEffectiveDate = (TextView) findViewById(R.id.tv_out_effective_date);
        mTvDaySendNum = (TextView) findViewById(R.id.tv_day_send_num);
        mTvGetTotalNum = (TextView) findViewById(R.id.tv_get_total_num);
        mTvTotalUseNum = (TextView) findViewById(R.id.tv_total_use_num);
        mTvUseRadio = (TextView) findViewById(R.id.tv_fit_radio);
        mTvUseDayCount = (TextView) findViewById(R.id.tv_use_day_count);
        mTvBusinessUseRadio = (TextView) findViewById(R.id.tv_business_use_radio);
        mTvCustomeTotalFee = (TextView) findViewById(R.id.tv_custome_total_fee);

        mTvCustomeerCount = (TextView) findViewById(R.id.tv_customeer_count);
        mTvCustomeTotalFee.setOnClickListener(this);
        mTvCustomeerCount.setOnClickListener(this);

        mTvDataDeadline = (TextView) findViewById(R.id.tv_data_deadline);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mRlStatisticsRange = findViewById(R.id.rl_statistics_range);
        mRlStatisticsRange.setOnClickListener(this);
        tvStatisticsRange = (TextView) findViewById(R.id.tv_statistics_range);
        mRlCouponDetail = findViewById(R.id.rl_coupon_detail);
        mLlMore = findViewById(R.id.ll_more);
        mLlMore.setOnClickListener(this);
        mBtnFinishAndRestartCoupon = (Button) findViewById(R.id.btn_delete_coupon);
        mBtnModifyCoupon = (Button) findViewById(R.id.btn_modify_coupon);
        mBtnFinishAndRestartCoupon.setOnClickListener(this);
        mBtnModifyCoupon.setOnClickListener(this);
    }

    /**
     * Any request still in flight is aborted first, so couponDetailRequest always refers to the
     * latest request. The identity checks in onRequestFinish and onRequestFailed depend on that.
     */
    public void getCouponDetail() {
        showProgressDialog("请稍候...");
        if (couponDetailRequest != null)
            mapiService().abort(couponDetailRequest, this, true);
        Uri.Builder builder = Uri.parse(URL_COUPON_DETAIL).buildUpon();
        builder.appendQueryParameter("promoid", promoId);
        couponDetailRequest = BasicMApiRequest.mapiGet(builder.build().toString(), CacheType.DISABLED);
        mapiService().exec(couponDetailRequest, this);
    }

    /**
     * couponId comes from the last detail response and keeps the int default 0 until one arrives.
     */
    public void deleteCoupon() {
        showProgressDialog("请稍候...");
        if (finishCouponRequest != null)
            mapiService().abort(finishCouponRequest, this, true);
        Uri.Builder builder = Uri.parse(URL_DELETE_COUPON).buildUpon();
        builder.appendQueryParameter("couponid", couponId + "");
        finishCouponRequest = BasicMApiRequest.mapiGet(builder.build().toString(), CacheType.DISABLED);
        mapiService().exec(finishCouponRequest, this);
    }


    /**
     * Expects onRequestFinish to have filled the fields first. It also redraws the chart, which
     * rebuilds dateArr, and that is why the deadline line is set only after refreshChart.
     */
    private void updateView() {

        mTvUsedShopName.setText("全部优惠门店（共" + shopSize + "家）");
        mTvCouponValue.setText(reduceAmt);
        mTvCouponName.setText(reduceAmt + "元抵用券");
        mTvCouponRule.setText("（闪惠支付满" + retailPrice + "可用）");
        mTvCouponUseDate.setText(reduceStartTime + "至" + reduceEndTime);
        mTvUseLimit.setText(useLimit);
        mTvUnusedDate.setText(exceptTime);
        mTvEffectiveDate.setText(effectTime);
        mTvOutEffectiveDate.setText(invalidTime);
        mTvDaySendNum.setText(reduceStock);
        mTvGetTotalNum.setText(receiveCount);
        mTvTotalUseNum.setText(verifyCount);
        mTvUseRadio.setText(useRate);
        mTvUseDayCount.setText(day);
        tvStatisticsRange.setText("全部优惠门店（共" + shopSize + "家）");

        // Status 0 shows the republish label and hides the modify button; statuses 1 and 2 show
        // the finish label and the modify button. Any other status leaves both buttons as they
        // were.
        if (couponStatus == 0) {
            mBtnFinishAndRestartCoupon.setText(REPUBLISH_COUPON_TEXT);
            mBtnModifyCoupon.setVisibility(View.GONE);
        } else if (couponStatus == 1 || couponStatus == 2) {
            mBtnFinishAndRestartCoupon.setText(FINISH_COUPON_TEXT);
            mBtnModifyCoupon.setVisibility(View.VISIBLE);
        }

        // An empty average rate hides the view; nothing here makes it visible again.
        if (!TextUtils.isEmpty(avgUseRate)) {
            mTvBusinessUseRadio.setText(avgUseRate);
        } else {
            mTvBusinessUseRadio.setVisibility(View.GONE);
        }

        mContentLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);

        refreshChart(tableData);
        // The deadline is the last chart date; for three dates it shows the third. If refreshChart
        // returned early, dateArr keeps its earlier value, which starts out as an empty array, so
        // no text is set.
        if (dateArr != null && dateArr.length > 0) {
            mTvDataDeadline.setText("数据截至" + dateArr[dateArr.length - 1]);
        }
    }

    /**
     * mWholeLayout is shown for every response. Which branch runs is decided by comparing the
     * request object itself with the stored request fields.
     */
    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        super.onRequestFinish(request, response);
        DPObject result = (DPObject) response.result();
        mWholeLayout.setVisibility(View.VISIBLE);
        if (request == couponDetailRequest) {

            dismissDialog();
            couponDetailRequest = null;
            tableData = result.getArray("TableData");
            // couponId must be set before transformAndSaveShopIds, because that method builds the
            // preference key from it.
            couponId = result.getInt("CouponId");
            couponStatus = result.getInt("Status");
            avgUseRate = result.getString("AvgUseRate");
            day = result.getString("Day");
            useRate = result.getString("UseRate");
            receiveCount = result.getString("ReceiveCount");
            verifyCount = result.getString("VerifyCount");
            reduceStock = result.getString("ReduceStock");
            shopSize = result.getInt("ShopSize");

            invalidTime = result.getString("InvalidTime");
            effectTime = result.getString("EffectTime");
            exceptTime = result.getString("ExceptTime");
            useLimit = result.getString("UseLimit");

            reduceEndTime = result.getString("ReduceEndTime");
            reduceStartTime = result.getString("ReduceStartTime");
            retailPrice = result.getString("RetailPrice");
            reduceAmt = result.getString("ReduceAmt");

            // Must run before updateView, because refreshChart hides the chart whenever mShopIds
            // is null or empty.
            transformAndSaveShopIds(result.getIntArray("ShopIds"));

            updateView();

        } else if (request == finishCouponRequest) {

            finishCouponRequest = null;
            String content = result.getString("Content");
            showShortToast(content);
            // Puts "reload" under "market-shop:list" in the shared preferences after a coupon is
            // ended.
            SharedPreferences sp = getSharedPreferences("jsbridge_storage", MODE_PRIVATE);
            sp.edit().putString("market-shop:list", "reload").apply();

            // The buttons switch to the republish state at once. The detail fetch that follows
            // sets them again from the returned status, and its progress dialog takes the place of
            // the one opened by deleteCoupon.
            mBtnFinishAndRestartCoupon.setText(REPUBLISH_COUPON_TEXT);
            mBtnModifyCoupon.setVisibility(View.GONE);
            getCouponDetail();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        super.onRequestFailed(request, response);
        // A failed detail load swaps the content for the error view; its retry calls loadRetry,
        // which fetches the detail again.
        if (request == couponDetailRequest) {
            dismissDialog();
            mWholeLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
        } else if (request == finishCouponRequest) {
            dismissDialog();
            // The server message is shown when it has text; otherwise a fixed retry prompt is
            // shown.
            if (!TextUtils.isEmpty(response.message().content())) {
                showShortToast(response.message().content());
            } else {
                showShortToast("促销结束未成功，请重试");
            }
        }
    }

    /**
     * A null or empty array returns early and leaves mShopIds as it was. Otherwise the ids are
     * stored as strings, and the list is saved with ArrayList.toString, so ids 101 and 202 are
     * saved as "[101, 202]". onActivityResult parses that format back.
     */
    private void transformAndSaveShopIds(int[] shopIds) {

        if (shopIds == null || shopIds.length == 0) {
            return;
        }

        mShopIds = new String[shopIds.length];

        for (int i = 0; i < shopIds.length; i++) {
            mShopIds[i] = shopIds[i] + "";
        }

        if (mShopIds != null && mShopIds.length > 0) {

            ArrayList<String> list = new ArrayList<String>();

            SharedPreferences sp = getSharedPreferences("jsbridge_storage", MODE_PRIVATE);

            for (int i = 0; i < mShopIds.length; i++) {
                list.add(mShopIds[i]);
            }

            sp.edit().putString(SELECTED_SHOP_IDS_KEY + couponId, list.toString()).apply();
        }
    }

    /**
     * Builds the per-day totals that both charts use. Dates and red flags come from the first
     * shop's "ShopData", and every other shop's days are matched by position. Each shop's array
     * must therefore be in the same date order as the first and no longer than it.
     */
    private void refreshChart(DPObject[] tableData) {
        if (tableData == null || tableData.length == 0 || mShopIds == null || mShopIds.length == 0) {
            mChartLayout.setVisibility(View.GONE);
            mIvNoChartData.setVisibility(View.VISIBLE);
            return;
        }
        mChartLayout.setVisibility(View.VISIBLE);
        mIvNoChartData.setVisibility(View.GONE);

        selectedShopIdList.clear();

        for (int i = 0; i < mShopIds.length; i++) {
            selectedShopIdList.add(mShopIds[i]);
        }

        // The first entry's day count sets the size of every per-day array built below.
        DPObject[] shanDetailDatas = tableData[0].getArray("ShopData");
        int dayCount = shanDetailDatas.length;

        dateArr = new String[dayCount];
        isRedFlagArr = new int[dayCount];

        for (int i = 0; i < dayCount; i++) {
            dateArr[i] = shanDetailDatas[i].getString("Date");
            isRedFlagArr[i] = shanDetailDatas[i].getInt("IsRed");
        }

        ArrayList<ArrayList<DPObject>> sameDayDpObjectList = new ArrayList<>(dayCount);

        for (int i = 0; i < dateArr.length; i++) {
            ArrayList<DPObject> oneDayAllShopDpObjecs = new ArrayList<>();
            sameDayDpObjectList.add(oneDayAllShopDpObjecs);
        }

        // Shops not in selectedShopIdList are skipped, so the daily sums cover only the selected
        // range.
        for (int i = 0; i < tableData.length; i++) {
            //一个商户所有天的数据
            DPObject[] oneShopAllDayData = tableData[i].getArray("ShopData");

            int shopid = tableData[i].getInt("ShopId");

            if (isContainsId(selectedShopIdList, shopid)) {
                for (int oneShopOneDay = 0; oneShopOneDay < oneShopAllDayData.length; oneShopOneDay++) {

                    DPObject dayData = oneShopAllDayData[oneShopOneDay];

                    sameDayDpObjectList.get(oneShopOneDay).add(dayData);
                }
            }

        }
        //每天统计结果
        totalMoney = new double[dayCount];
        allCustomer = new int[dayCount];

        // Sums across shops for each day. For example, two selected shops with CustomerAmt 3 and 5
        // on day 0 give allCustomer[0] = 8, and their ConsumeAmt values add up in totalMoney[0].
        for (int dayIndex = 0; dayIndex < dayCount; dayIndex++) {
            ArrayList<DPObject> list = sameDayDpObjectList.get(dayIndex);
            for (DPObject object : list) {
                allCustomer[dayIndex] += object.getInt("CustomerAmt");
                totalMoney[dayIndex] += object.getDouble("ConsumeAmt");
            }
        }
        // Draws whichever series the user last picked, so a change of shop range keeps the current
        // tab.
        if (selectedChart == 0) {
            drawChart(totalMoney);
        } else {
            drawChart(allCustomer);
        }

    }

    /**
     * Linear scan. Each entry is trimmed before parsing because ids read back from storage can
     * carry a leading space, as in " 202". An entry that is not numeric after trimming makes
     * parseInt throw NumberFormatException.
     */
    private boolean isContainsId(ArrayList<String> selectedShopIdList, int mShopId) {
        boolean isContains = false;
        for (int i = 0; i < selectedShopIdList.size(); i++) {
            if (Integer.parseInt(selectedShopIdList.get(i).trim()) == mShopId) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * The x labels are the dates, and each y entry gets its day index and that day's IsRed flag as
     * attached data. chartData must have at least as many elements as dateArr. Gray and orange
     * colour values are passed to HuiChartUtils.getLineData.
     */
    private void drawChart(int[] chartData) {
        if (chartData == null || chartData.length == 0) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < dateArr.length; i++) {
            xVals.add(dateArr[i]);
        }
        for (int i = 0; i < dateArr.length; i++) {
            Entry entry = new Entry(chartData[i], i);
            entry.setData(isRedFlagArr[i]);
            yVals.add(entry);
        }
        LineData mLineData = HuiChartUtils.getLineData(xVals, yVals, new int[]{getResources().getColor(R.color.tuan_common_gray), getResources().getColor(R.color.tuan_common_orange)});
        MyMarkerView mv = new MyMarkerView(this, R.layout.hui_custom_marker_view, mLineData.getXValCount());
        HuiChartUtils.showHuiChart(mChart, mLineData, mv);
    }

    /**
     * Same as the int overload, except that each double is narrowed to a float through BigDecimal,
     * because chart entries hold float values.
     */
    private void drawChart(double[] chartData) {
        if (chartData == null || chartData.length == 0) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < dateArr.length; i++) {
            xVals.add(dateArr[i]);
        }
        for (int i = 0; i < dateArr.length; i++) {
            BigDecimal bigDecimal = new BigDecimal(chartData[i]);
            float tempFloat = bigDecimal.floatValue();
            Entry entry = new Entry(tempFloat, i);
            entry.setData(isRedFlagArr[i]);
            yVals.add(entry);
        }
        LineData mLineData = HuiChartUtils.getLineData(xVals, yVals, new int[]{getResources().getColor(R.color.tuan_common_gray), getResources().getColor(R.color.tuan_common_orange)});
        MyMarkerView mv = new MyMarkerView(this, R.layout.hui_custom_marker_view, mLineData.getXValCount());
        HuiChartUtils.showHuiChart(mChart, mLineData, mv);
    }

    @Override
    public void onClick(View v) {
        // The "more" row toggles the detail section: the arrow icon, the label and the top divider
        // line change with it. The icon bounds are set because setCompoundDrawables draws a
        // drawable only with bounds already set.
        if (v == mLlMore) {
            if (mRlCouponDetail.getVisibility() == View.GONE) {
                mRlCouponDetail.setVisibility(View.VISIBLE);
                Drawable drawable = getResources().getDrawable(R.drawable.navibar_arrow_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvMore.setText("收起");
                mTvMore.setCompoundDrawables(null, null, drawable, null);
                mCoupontDetailDividerTopLine.setVisibility(View.VISIBLE);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.navibar_arrow_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvMore.setCompoundDrawables(null, null, drawable, null);
                mTvMore.setText("查看更多");
                mCoupontDetailDividerTopLine.setVisibility(View.GONE);
                mRlCouponDetail.setVisibility(View.GONE);

            }
        } else if (v == mTvCustomeTotalFee) {
            mTvCustomeTotalFee.setTextColor(getResources().getColor(R.color.tuan_common_orange));
            mTvCustomeerCount.setTextColor(getResources().getColor(R.color.deep_gray));
            selectedChart = 0;
            drawChart(totalMoney);
            mLineLeft.setVisibility(View.VISIBLE);
            mLineRight.setVisibility(View.INVISIBLE);
        } else if (v == mTvCustomeerCount) {
            mTvCustomeTotalFee.setTextColor(getResources().getColor(R.color.deep_gray));
            mTvCustomeerCount.setTextColor(getResources().getColor(R.color.tuan_common_orange));
            selectedChart = 1;
            mLineLeft.setVisibility(View.INVISIBLE);
            mLineRight.setVisibility(View.VISIBLE);
            drawChart(allCustomer);
        } else if (v == mBtnModifyCoupon) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
            intent.putExtra("url", "https://www.shop-platform.example/market/app/coupon/update?couponId=" + couponId);
            startActivity(intent);
        } else if (v == mBtnFinishAndRestartCoupon) {
            if (FINISH_COUPON_TEXT.equals(mBtnFinishAndRestartCoupon.getText().toString())) {
                showAlertDialog("后续该抵用券将无法被领取,但已被领取的仍可使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCoupon();
                    }
                });
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
                intent.putExtra("url", "https://www.shop-platform.example/market/app/coupon/update?couponId=" + couponId);
                startActivity(intent);
            }
        } else if (v == mRlStatisticsRange) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
            intent.putExtra("url", "https://www.shop-platform.example/market/app/coupon/shop?couponId=" + couponId);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Whatever string the per-coupon key holds on return is
        // parsed: at least 3 characters are needed, such as "[1]", and the first and last
        // characters are cut off before the split. "[101, 202]" becomes "101" and " 202", and the
        // chart is then rebuilt from the same tableData.
        if (requestCode == 100) {
            SharedPreferences sp = getSharedPreferences("jsbridge_storage", MODE_PRIVATE);
            String shopIds = sp.getString(SELECTED_SHOP_IDS_KEY + couponId, "");
            if (!TextUtils.isEmpty(shopIds) && shopIds.length() >= 3) {
                String[] ids = shopIds.substring(1, shopIds.length() - 1).split(",");
                mShopIds = ids;
                shopSize = ids.length;
                tvStatisticsRange.setText("全部优惠门店共（" + shopSize + "）家");
                refreshChart(tableData);
            }

        }
    }

    /**
     * Dismisses any dialog still showing, so that only one confirm dialog is open. It cannot be
     * cancelled with back; the negative button only closes it, and the positive button runs the
     * listener passed in.
     */
    public void showAlertDialog(String title, DialogInterface.OnClickListener onPositiveButtonClickListener) {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton("确定", onPositiveButtonClickListener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes this coupon's shop selection, so it does not outlive the screen. couponId is
        // still 0 if no detail ever loaded.
        SharedPreferences sp = getSharedPreferences("jsbridge_storage", MODE_PRIVATE);
        sp.edit().remove(SELECTED_SHOP_IDS_KEY + couponId).apply();
        super.onDestroy();
    }

    /**
     * 将BigDecimal型数据转为字符串，小数位后末尾的0去掉
     *
     * @param bigDecimal
     * @param decimalNums
     * @return
     */
    public static String bigDecimalTrailingZerosToString(BigDecimal bigDecimal, int decimalNums) {

        BigDecimal bigDecimal1 = new BigDecimal(bigDecimal.toPlainString());

        return bigDecimal1.setScale(decimalNums, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Called by the error view's retry action, and runs the detail request again.
     */
    @Override
    public void loadRetry(View v) {
        getCouponDetail();
    }
}
