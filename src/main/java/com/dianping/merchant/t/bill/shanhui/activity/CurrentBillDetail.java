/*
 * Shows the settlement detail of one pay plan. onCreate reads the account, pay-plan and
 * product-type identifiers either from the PayPlanDo object in the intent or, when the schemetest
 * param is 1, from fixed values. It then builds the views and posts one detail request. The
 * response fills the rows through setView, and rows whose field is empty stay hidden.
 * Pull-to-refresh repeats the same request. Row taps open further screens chosen by the product
 * type, and each is handed the same PayPlanDo object.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BasicSingleItem;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.shanhui.widget.ShanhuiBillDetailItem;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshScrollView;
import com.meituan.android.paladin.b;

public class CurrentBillDetail extends MerchantActivity implements View.OnClickListener {
    private TextView payment;
    private RelativeLayout payment_layout;
    private ShanhuiBillDetailItem payee ;
    private ShanhuiBillDetailItem bank_account;
    private ShanhuiBillDetailItem bank_name;
    private ShanhuiBillDetailItem pay_time;
    private ShanhuiBillDetailItem status;
    private TextView zhifu_textview;
    private ShanhuiBillDetailItem settlement;
    private BasicSingleItem tuangou_income;
    private BasicSingleItem refund;
    private BasicSingleItem return_baodi;
    private BasicSingleItem financial_adjustment;
    private BasicSingleItem dikouwangqi;
    private PullToRefreshScrollView scrollView;

    /**
     * Sent as the accountid query parameter. isOld and payPlanId below are also kept as strings
     * because they only ever travel as query parameters.
     */
    private String accountId;
    private String isOld;
    private String payPlanId;
    /**
     * Forwarded unchanged as the PayPlanDo extra to every screen opened from here. It stays null
     * on the schemetest path.
     */
    private DPObject payDPObject;
    /**
     * Product code. It picks the income row's title, hides the guarantee row for 11, and decides
     * which list screen a row tap opens.
     */
    private int type;

    /**
     * The request in flight, if any. The callbacks compare against it by identity, so only the
     * latest request's result is applied.
     */
    private MApiRequest getCurrentBillDetailReq;

    static {
        b.a("92f80562b8e3ef7b8ef86cf1d07cfd2b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The schemetest path neither reads the intent nor sets a title, so payDPObject stays
        // null.
        if (getIntParam("schemetest") == 1) {
            accountId = "210000408756";
            isOld = "0";
            payPlanId = "17477249";
            type = 1;
        } else {

            payDPObject = getIntent().getParcelableExtra("PayPlanDo");
            if (payDPObject == null) {
                // Returning here skips setContentView, initView and the request, so the screen
                // shows no layout and nothing is fetched.
                return;
            }

            accountId = payDPObject.getString("AccountId");
            // IsOld and PayPlanId are ints turned into strings by concatenation, e.g. a PayPlanId
            // of 42 becomes "42".
            isOld = "" + payDPObject.getInt("IsOld");
            payPlanId = "" + payDPObject.getInt("PayPlanId");
            type = getIntent().getIntExtra("type", 0);
            setTitle(payDPObject.getString("SettleTimeRangeStr"));
        }
        // The layout must be set before initView looks up views. initView must run before the
        // request because the callbacks use scrollView.
        setContentView(b.a(R.layout.shanhui_current_bill_detail_activity));
        initView();
        getCurrentBillDetail();
    }

    private void initView() {
        payment = (TextView) findViewById(R.id.payment);
        payment_layout = (RelativeLayout) findViewById(R.id.payment_layout);
        zhifu_textview = (TextView) findViewById(R.id.zhifu_textview);
        payee = (ShanhuiBillDetailItem) findViewById(R.id.payee);
        bank_account = (ShanhuiBillDetailItem) findViewById(R.id.bank_account);
        bank_name = (ShanhuiBillDetailItem) findViewById(R.id.bank_name);
        pay_time = (ShanhuiBillDetailItem) findViewById(R.id.pay_time);
        status = (ShanhuiBillDetailItem) findViewById(R.id.status);
        settlement = (ShanhuiBillDetailItem) findViewById(R.id.settlement);
        tuangou_income = (BasicSingleItem) findViewById(R.id.tuangou_income);
        // Only types 1, 7, 11 and 8 get a new title; any other type, such as 3, keeps the title
        // from the layout.
        if (type == 1) {
            tuangou_income.setTitle("团购收入");
        } else if (type == 7){
            tuangou_income.setTitle("KTV 收入");
        } else if (type == 11) {
            tuangou_income.setTitle("预定收入");
        } else if (type == 8) {
            tuangou_income.setTitle("收入");
        }
        refund = (BasicSingleItem) findViewById(R.id.refund);
        return_baodi = (BasicSingleItem) findViewById(R.id.return_baodi);
        financial_adjustment = (BasicSingleItem) findViewById(R.id.financial_adjustment);
        dikouwangqi = (BasicSingleItem) findViewById(R.id.dikouwangqi);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.bill_scrollview);
        // A pull reissues the detail request, and the new request replaces
        // getCurrentBillDetailReq.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getCurrentBillDetail();
            }
        });
        payment_layout.setOnClickListener(this);
        tuangou_income.setOnClickListener(this);
        refund.setOnClickListener(this);
        return_baodi.setOnClickListener(this);
        financial_adjustment.setOnClickListener(this);
        // The help link is built at tap time from the current shop account id, with payPlanId
        // passed as referId.
        findViewById(R.id.encountered_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String uri = new Uri.Builder().scheme("https").authority("help.billing.example").appendPath("csCenter").appendPath("access").appendPath("shop_account_detail_steward_dpapp").appendQueryParameter("userId", DPApplication.instance().accountService().shopAccountId() + "").appendQueryParameter("referId", payPlanId + "").toString();
                TitansIntentUtils.startActivity(CurrentBillDetail.this, uri);
            }
        });
    }

    /**
     * Applies one detail response to the views. A null response leaves every view unchanged. Each
     * row is shown only when its field is non-empty and gets that field as its value. PayStatus
     * drives both the header status text and the status row.
     */
    private void setView(DPObject dpObject) {
        int visible = View.VISIBLE;
        if (dpObject != null) {

            // A missing amount shows as empty text rather than the text left from before.
            payment.setText(dpObject.getString("PayPlanAmountStr") == null ? "" : dpObject.getString("PayPlanAmountStr"));
            zhifu_textview.setVisibility(TextUtils.isEmpty(dpObject.getString("PayStatus")) ? View.GONE : visible);
            zhifu_textview.setText(dpObject.getString("PayStatus"));
            payee.setVisibility(TextUtils.isEmpty(dpObject.getString("BankAccountName")) ? View.GONE : visible);
            payee.setValue(dpObject.getString("BankAccountName"));
            bank_account.setVisibility(TextUtils.isEmpty(dpObject.getString("BankAccountNo")) ? View.GONE : visible);
            bank_account.setValue(dpObject.getString("BankAccountNo"));
            bank_name.setVisibility(TextUtils.isEmpty(dpObject.getString("BankName")) ? View.GONE : visible);
            bank_name.setValue(dpObject.getString("BankName"));
            pay_time.setVisibility(TextUtils.isEmpty(dpObject.getString("PayDateStr")) ? View.GONE : visible);
            pay_time.setValue(dpObject.getString("PayDateStr"));
            status.setVisibility(TextUtils.isEmpty(dpObject.getString("PayStatus")) ? View.GONE : visible);
            status.setValue(dpObject.getString("PayStatus"));
            settlement.setVisibility(TextUtils.isEmpty(dpObject.getString("SettleRange")) ? View.GONE : visible);
            settlement.setValue(dpObject.getString("SettleRange"));
            tuangou_income.setVisibility(TextUtils.isEmpty(dpObject.getString("IncomeAmountStr")) ? View.GONE : visible);
            tuangou_income.setSubTitle(dpObject.getString("IncomeAmountStr"));
            refund.setVisibility(TextUtils.isEmpty(dpObject.getString("DeductAmountStr")) ? View.GONE : visible);
            refund.setSubTitle(dpObject.getString("DeductAmountStr"));
            return_baodi.setVisibility(TextUtils.isEmpty(dpObject.getString("GuaranteeAmountStr")) ? View.GONE : visible);
            return_baodi.setSubTitle(dpObject.getString("GuaranteeAmountStr"));
            // For type 11 this overrides the visibility just set, so the guarantee row stays
            // hidden even when GuaranteeAmountStr has a value.
            if (type == 11) {
                return_baodi.setVisibility(View.GONE);
            }
            financial_adjustment.setVisibility(TextUtils.isEmpty(dpObject.getString("FinancialAdjustmentStr")) ? View.GONE : visible);
            financial_adjustment.setSubTitle(dpObject.getString("FinancialAdjustmentStr"));
            // This row gets no click listener in initView, so it only displays the amount.
            dikouwangqi.setVisibility(TextUtils.isEmpty(dpObject.getString("FormerDeductAmountStr")) ? View.GONE : visible);
            dikouwangqi.setIndicator(0);
            dikouwangqi.setSubTitle(dpObject.getString("FormerDeductAmountStr"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.payment_layout) {
            Intent paymentPrograss = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://paymentprogress"));
            paymentPrograss.putExtra("PayPlanDo", payDPObject);
            startActivity(paymentPrograss);
        } else if (id == R.id.tuangou_income) {
            if (type == 1) {
                Intent tuangouIncome = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://summarylist"));
                tuangouIncome.putExtra("type", 1);
                tuangouIncome.putExtra("PayPlanDo", payDPObject);
                startActivity(tuangouIncome);
            } else if (type == 3 || type == 7 || type == 11 || type == 8) {
                Intent tuangouIncome = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuishoplist"));
                tuangouIncome.putExtra("type", 1);
                tuangouIncome.putExtra("product_code", type);
                tuangouIncome.putExtra("PayPlanDo", payDPObject);
                startActivity(tuangouIncome);
            }
        } else if (id == R.id.refund) {
            // Type 1 and the list 3, 7, 11, 8 never overlap, so at most one of these two blocks
            // starts a screen.
            if (type == 1) {
                Intent refund = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://summarylist"));
                refund.putExtra("type", 2);
                refund.putExtra("PayPlanDo", payDPObject);
                startActivity(refund);
            }
            if (type == 3 || type == 7 || type == 11 || type == 8) {
                Intent refund = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuishoplist"));
                refund.putExtra("type", 2);
                refund.putExtra("product_code", type);
                refund.putExtra("PayPlanDo", payDPObject);
                startActivity(refund);
            }
        } else if (id == R.id.return_baodi) {
            if (type == 1) {
                Intent returnBaodi = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://summarylist"));
                returnBaodi.putExtra("type", 3);
                returnBaodi.putExtra("PayPlanDo", payDPObject);
                startActivity(returnBaodi);
            }
            if (type == 3 || type == 7 || type == 11 || type == 8) {
                Intent returnBaodi = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuishoplist"));
                returnBaodi.putExtra("type", 3);
                returnBaodi.putExtra("product_code", type);
                returnBaodi.putExtra("PayPlanDo", payDPObject);
                startActivity(returnBaodi);
            }
        } else if (id == R.id.financial_adjustment) {
            // This row also sends the product type as "type", while the other rows use "type" for
            // the row kind.
            Intent financialAdjustment = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://financialadjustment"));
            financialAdjustment.putExtra("PayPlanDo", payDPObject);
            financialAdjustment.putExtra("type", type);
            startActivity(financialAdjustment);
        }

    }

    /**
     * All four identifiers go in the URL query string of a POST created by mapiPost. The request
     * is stored before exec so that the callbacks can match it.
     */
    private void getCurrentBillDetail() {
        String queryUrl = "https://api.billing.example/billapp/payplandetail.mp";
        Uri.Builder builder = Uri.parse(queryUrl).buildUpon();
        builder.appendQueryParameter("productcode", "" + type);
        builder.appendQueryParameter("accountid", accountId);
        builder.appendQueryParameter("isold", isOld);
        builder.appendQueryParameter("payplanid", payPlanId);
        getCurrentBillDetailReq = mapiPost(this, builder.build().toString());
        mapiService().exec(getCurrentBillDetailReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getCurrentBillDetailReq) {
            // Clearing the field marks nothing pending, so onDestroy does not abort a request that
            // has already finished.
            getCurrentBillDetailReq = null;
            // The result may be null, in which case setView changes nothing and only the refresh
            // spinner stops.
            DPObject dpObject = (DPObject) response.result();
            scrollView.onRefreshComplete();
            setView(dpObject);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getCurrentBillDetailReq) {
            getCurrentBillDetailReq = null;
            // The spinner is stopped on failure as well, so that the user can pull again as the
            // toast suggests.
            scrollView.onRefreshComplete();
            showShortToast("网络无法访问，请下拉刷新");
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int progress, int total) {
        // Progress needs no handling; the finish or fail callback completes the request.
    }

    @Override
    public void onDestroy() {
        // Leaving the screen aborts the pending request and clears the field. Its finish or
        // fail callback will then not match.
        if (getCurrentBillDetailReq != null) {
            mapiService().abort(getCurrentBillDetailReq, this, true);
            getCurrentBillDetailReq = null;
        }
        super.onDestroy();
    }

}
