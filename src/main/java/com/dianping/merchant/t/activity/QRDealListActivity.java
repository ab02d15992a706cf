/*
 * Lists the deals matched by a scanned QR code and starts receipt verification for the deal the
 * user taps. onCreate needs a non-empty qrcode param, or it toasts and finishes. DealListAdapter
 * pages through results with getqrdeallist, whose response is kept in dpQRReceiptCheckDealInfo and
 * whose DealList is appended. Tapping a QRReceiptCheckDealInfo row calls getqrreceiptinfo with
 * that deal's id and product type, plus userIdStr from the stored list response, so a list page
 * must have arrived first. A receipt response opens the quick-verify-receipt screen and closes
 * this one. Failures of either request are logged through ConsumeReceiptLoganUtil with their
 * parameters.
 */
package com.dianping.merchant.t.activity;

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
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptLoganUtil;
import com.dianping.utils.DSUtils;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class QRDealListActivity extends BasePtrListActivity {

    /**
     * Holds the latest list response; each new page overwrites it, and the receipt request and its
     * failure log read userIdStr from it.
     */
    DPObject dpQRReceiptCheckDealInfo;
    MApiRequest qrcodecheckReq;
    MApiRequest qrcodereceiptReq;
    DealListAdapter adapter;

    String qrcode;
    /**
     * Saved by getqrreceiptinfo so that the failure log can report the deal that was requested.
     */
    int dealId;
    int productType;

    static {
        b.a("f4052c645a14e69b03d23e091ebf3c60");
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        qrcode = getStringParam("qrcode");
        if (TextUtils.isEmpty(qrcode)) {
            showShortToast("缺少必要参数");
            finish();
            return;
        }
        adapter = new DealListAdapter();
        listView.setAdapter(adapter);
    }

    void getqrdeallist(final int startIndex) {
        // startIndex comes from the adapter's loadNextData and is sent as start, with the
        // account's user type, customer id, edper and the current shop id.
        qrcodecheckReq = mapiPost("https://apie.dianping.com/mtuangou/app/mqrcodecheck.mp", this, "usertype", accountService().userType() + "",
                "shopid", shopConfig().shopId() + "", "customerid", accountService().customerId() + "",
                "edper", accountService().edper(), "qrcode", qrcode, "start", startIndex + "");
        mapiService().exec(qrcodecheckReq, this);
    }

    void getqrreceiptinfo(int dealId, int productType) {
        this.dealId = dealId;
        this.productType = productType;
        qrcodereceiptReq = mapiPost("https://apie.dianping.com/mtuangou/app/mnewqrcodequeryreceipt.mp", this,
                "userid", dpQRReceiptCheckDealInfo.getString("userIdStr"),
                "dealid", dealId + "", "edper", accountService().edper(), "producttype", productType + "");
        mapiService().exec(qrcodereceiptReq, this);
        showProgressDialog("请稍候...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissDialog();
        // The result is cast once, before branching, and used by whichever request matched.
        DPObject dpObject = (DPObject) response.result();
        if (request == qrcodecheckReq) {
            qrcodecheckReq = null;
            dpQRReceiptCheckDealInfo = dpObject;
            // Only the DealList sub-object is appended; the full response is kept for its
            // userIdStr.
            adapter.appendList(dpQRReceiptCheckDealInfo.getObject("DealList"), null);
        } else if (request == qrcodereceiptReq) {
            qrcodereceiptReq = null;
            Intent redIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyreceipt"));
            // The whole receipt object is passed on, along with its SerialNo and NoticeMsg and a
            // verifytype of 0.
            redIntent.putExtra("dealreceiptinfo", dpObject);
            redIntent.putExtra("serialno", dpObject.getString("SerialNo"));
            redIntent.putExtra("verifytype", 0);
            redIntent.putExtra("noticeMsg", dpObject.getString("NoticeMsg"));
            startActivity(redIntent);
            // This screen closes once the receipt screen has been started.
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        if (request == qrcodecheckReq) {
            qrcodecheckReq = null;
            adapter.appendList(null, response.message().content());
            ConsumeReceiptLoganUtil.logan(request.url(),
                    "usertype:" + accountService().userType() + " shopid:" + shopConfig().shopId()
                    + " customerid:" + accountService().customerId() + " edper:" + accountService().edper()
                    + " qrcode:" + qrcode + " start:0", response.message().content());
        } else if (request == qrcodereceiptReq) {
            qrcodereceiptReq = null;
            // A receipt failure is shown as a toast, while a list failure is shown inside the list
            // by appendList.
            showShortToast(response.message().content());
            ConsumeReceiptLoganUtil.logan(request.url(),
                    "userid:" + dpQRReceiptCheckDealInfo.getString("userIdStr") + " dealid:" + dealId
                    + " producttype:" + productType + " edper:" + accountService().edper(), response.message().content());

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Only rows of type QRReceiptCheckDealInfo start a receipt request; tapping any other item
        // does nothing.
        if (DSUtils.isDPObjectof(object, "QRReceiptCheckDealInfo")) {
            DPObject dealInfoObj = ((DPObject) object).getObject("SimpleDealInfo");
            getqrreceiptinfo(dealInfoObj.getInt("DealId"), dealInfoObj.getInt("ProductType"));
        }
    }

    class DealListAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dpObject = (DPObject) getItem(position);
            if (convertView == null) {
                // Inflated with parent but not attached, so the parent's layout params apply; the
                // root must be a BasicSingleItem for the cast below.
                convertView = LayoutInflater.from(QRDealListActivity.this).inflate(
                        b.a(R.layout.common_basic_single_item), parent, false);
            }
            DPObject dealInfoObj = dpObject.getObject("SimpleDealInfo");
            BasicSingleItem basicsingleItem = (BasicSingleItem) convertView;
            // Example: DealPrice "98" and DealName "Set A" give the title "￥98 Set A", and a
            // TotalReceiptCount of 3 gives the count "3张".
            basicsingleItem.setTitle("￥" + dealInfoObj.getString("DealPrice") + " " + dealInfoObj.getString("DealName"));
            basicsingleItem.setCount(dpObject.getInt("TotalReceiptCount") + "张");
            return convertView;
        }

        @Override
        public void loadNextData(int paramInt) {
            getqrdeallist(paramInt);
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Pull-to-refresh calls reset(true) on the adapter, which then reloads the list from the
        // start through loadNextData.
        adapter.reset(true);
    }
}
