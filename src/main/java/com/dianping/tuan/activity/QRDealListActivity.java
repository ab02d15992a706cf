package com.dianping.tuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.verify.consumereceipt.util.ReceiptErrorLogger;
import com.dianping.utils.DSUtils;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.PaladinResources;

public class QRDealListActivity extends BasePtrListActivity {

    String qrcode;
    ReceiptDealAdapter adapter;
    /**
     * Latest list response, replaced on each page; the receipt query and its error log read
     * userIdStr from it.
     */
    DPObject dpQRReceiptCheckDealInfo;

    MApiRequestSpec qrcodecheckReq;
    MApiRequestSpec qrcodereceiptReq;

    /**
     * dealId and productType are saved by getqrreceiptinfo so the failure log can report the
     * values that were requested.
     */
    int dealId;
    int productType;

    static {
        PaladinResources.record("1f385254184f3bb3b34c804448b63f24");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qrcode = getStringParam("qrcode");

        // No request can be built without a code, so the screen closes before any adapter is
        // attached.
        if (TextUtils.isEmpty(qrcode)) {
            showShortToast("缺少必要参数");
            finish();
            return;
        }

        adapter = new ReceiptDealAdapter();
        // The adapter pages through loadNextData, which leads to getqrdeallist.
        listView.setAdapter(adapter);

    }

    /**
     * start is the paging offset supplied by the adapter.
     */
    void getqrdeallist(int start) {

        // Every field is sent as a string; numbers are turned into strings by appending an empty
        // string.
        qrcodecheckReq = mapiPost("https://api.merchant.example/mtuangou/app/mqrcodecheck.mp",
                this, "usertype", accountService().userType() + "", "shopid", shopConfig().shopId() + "",
                "customerid", accountService().customerId() + "", "edper", accountService().edper(), "qrcode", qrcode, "start", start + "");
        mapiService().exec(qrcodecheckReq, this);
    }

    void getqrreceiptinfo(int dealId, int productType) {
        this.dealId = dealId;
        this.productType = productType;
        // The user id comes from the stored list response; the request is built only after a row
        // tap, which needs loaded rows.
        qrcodereceiptReq = mapiPost("https://api.merchant.example/mtuangou/app/mnewqrcodequeryreceipt.mp",
                this, "userid", dpQRReceiptCheckDealInfo.getString("userIdStr"), "dealid", dealId + "",
                "edper", accountService().edper(), "producttype", productType + "");
        mapiService().exec(qrcodereceiptReq, this);
        // A progress dialog is shown only for the receipt query; list loading does not open one.
        showProgressDialog("请稍候...");
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // The dialog is dismissed for either request, even when no dialog was shown.
        dismissDialog();
        DPObject result = (DPObject) response.result();
        if (request == qrcodecheckReq) {
            qrcodecheckReq = null;
            dpQRReceiptCheckDealInfo = result;
            // A null second argument appends rows with no error; the failure path passes a null
            // list with the server message.
            adapter.appendList(dpQRReceiptCheckDealInfo.getObject("DealList"), null);
        } else if (request == qrcodereceiptReq) {
            qrcodereceiptReq = null;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyreceipt"));
            intent.putExtra("dealreceiptinfo", result);
            intent.putExtra("serialno", result.getString("SerialNo"));
            // Verify type 0 goes to the next screen, which sends it as the "verifytype" field.
            intent.putExtra("verifytype", 0);
            intent.putExtra("noticeMsg", result.getString("NoticeMsg"));
            startActivity(intent);
            // The list closes, so going back skips it.
            finish();
        }

    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        dismissDialog();
        if (request == qrcodecheckReq) {
            qrcodecheckReq = null;
            adapter.appendList(null, response.message().content());
            // The log lists the request fields as plain text; start is written as the constant 0.
            ReceiptErrorLogger.logError(request.url(), "usertype:" + accountService().userType() + " shopid:" + shopConfig().shopId() + " customerid:"
                    + accountService().customerId() + " qrcode:" + qrcode + " start:" + 0, response.message().content());
        } else if (request == qrcodereceiptReq) {
            qrcodereceiptReq = null;
            showShortToast(response.message().content());
            ReceiptErrorLogger.logError(request.url(), "userid:" + dpQRReceiptCheckDealInfo.getString("userIdStr") + " dealid:" + dealId
                    + " producttype:" + productType, response.message().content());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Object item = parent.getItemAtPosition(position);

        // Only rows of that DPObject type start a receipt query; other items are ignored.
        if (DSUtils.isDPObjectof(item, "QRReceiptCheckDealInfo")) {
            DPObject dpObject = (DPObject) item;
            DPObject dpQRReceiptSaleInfo = dpObject.getObject("SimpleDealInfo");
            getqrreceiptinfo(dpQRReceiptSaleInfo.getInt("DealId"), dpQRReceiptSaleInfo.getInt("ProductType"));
        }
    }

    /**
     * Shows one reused single-item row per deal and loads further pages on demand.
     */
    class ReceiptDealAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {

            DPObject dpObject = (DPObject) getItem(position);
            View itemView = convertView;

            if (itemView == null) {
                itemView = LayoutInflater.from(QRDealListActivity.this).inflate(PaladinResources.resolveLayout(R.layout.common_basic_single_item), parent, false);
            }

            DPObject dpQRReceiptSaleInfo = dpObject.getObject("SimpleDealInfo");

            BasicSingleItem dealitem = (BasicSingleItem) itemView;
            // For example, DealPrice "99" and DealName "Lunch" give the title "￥99 Lunch", and
            // TotalReceiptCount 3 gives the count "3张".
            dealitem.setTitle("￥" + dpQRReceiptSaleInfo.getString("DealPrice") + " " + dpQRReceiptSaleInfo.getString("DealName"));
            dealitem.setCount(dpObject.getInt("TotalReceiptCount") + "张");

            return itemView;
        }

        @Override
        public void loadNextData(int start) {
            getqrdeallist(start);
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Pull-to-refresh resets the adapter; rows are fetched again through loadNextData.
        adapter.reset(true);
    }

}
