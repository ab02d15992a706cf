/*
 * Extends the zxing capture screen to route scanned codes for the merchant app. A scan opened with
 * from set to "js" returns the raw text as the result, short numeric codes go to tuan verify when
 * the MeiTuanFlag preference is set, and other content goes to the base decoder. For a code that
 * reaches handleDecodeEmail, a check request stores its response in dpQRReceiptCheckDealInfo and
 * picks a path from how many deals it lists: the failure page, a receipt request that reads UserId
 * from that stored response, or the deal list page. Child pages open for result, and any RESULT_OK
 * coming back closes this scanner.
 */
package com.dianping.merchant.main.activity.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.PreferencesUtils;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

import java.net.URLEncoder;

public class QRScanActivity extends CaptureActivity {

    private final String TAG = QRScanActivity.class.getName();
    private DSActionBar actionBar;
    /**
     * Set by handleDecodeEmail and sent as the qrcode parameter by getqrdeallist and
     * goToQRDealList.
     */
    String qrcode;
    /**
     * Holds the check response; getqrreceiptinfo reads UserId from it, so that request may only
     * run after getqrdeallist's response has arrived.
     */
    DPObject dpQRReceiptCheckDealInfo;
    /**
     * Comes from the "from" extra and may be null, which handleDecode guards against with
     * TextUtils.isEmpty before comparing.
     */
    private String fromSrc = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        fromSrc = getIntent().getStringExtra("from");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.qr_scan_activity);
    }

    /**
     * The request code is ignored: any child page that returns RESULT_OK, such as the fail page's
     * go-home button, ends the scanner too, while back or "scan again" leaves it open for another
     * scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /* 页面功能 */

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Null when setTitle runs before initActionBar, or when the layout has no action bar stub.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * The bar is inflated only if the layout contains the stub; setTitle runs either way, so the
     * activity title also reaches the bar once it exists.
     */
    private void initActionBar() {
        ViewStub stub = (ViewStub) findViewById(R.id.action_bar_stub);
        if (stub != null) {
            stub.inflate();
            actionBar = (DSActionBar) findViewById(R.id.ds_action_bar);
            if (actionBar != null) {
                actionBar.setBackgroundColor(getResources().getColor(R.color.actionbarBackground));
                actionBar.setHomeAsUpResource(R.drawable.backandriod);
                actionBar.setHomeAsUpListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }

        setTitle(getTitle());
    }

    void getqrdeallist() {
        final MApiRequestHandler getQrdeallistHander = new MApiRequestHandler() {
            public void onRequestStart(MApiRequest req) {
            }

            public void onRequestProgress(MApiRequest req, int count, int total) {
            }

            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                // The response is cached in the field before branching, because the single-deal
                // path reads UserId from it in getqrreceiptinfo.
                DPObject dpResult = (DPObject) response.result();

                dpQRReceiptCheckDealInfo = dpResult;

                boolean isMtExist = dpQRReceiptCheckDealInfo.getBoolean("IsMtExist");
                DPObject deallist = dpQRReceiptCheckDealInfo.getObject("DealList");

                // A missing or empty list shows the Meituan prompt only when both the preference
                // and IsMtExist are true, and otherwise the failure page. With exactly one deal,
                // its SimpleDealInfo DealId is fetched at once; with two or more, the list page
                // opens with the scanned code.
                if (deallist == null || CollectionUtils.isEmpty(deallist.getArray("List"))) {
                    // 没有点评团单， 先查看是否是美团
                    if (PreferencesUtils.getBoolean(QRScanActivity.this.getApplication(), "MeiTuanFlag") && isMtExist) {
                        // 美团团单
                        showMeituanInfo(dpResult.getString("Message"));
                    } else {
                        goToQRFailed("无可验团购券");
                    }

                } else if (deallist.getArray("List").length == 1) {
                    // 有一个， 直接显示
                    getqrreceiptinfo(deallist.getArray("List")[0].getObject("SimpleDealInfo").getInt("DealId"));
                } else {
                    // 多个团单
                    goToQRDealList();
                }

            }

            public void onRequestFailed(MApiRequest req, MApiResponse resp) {

                // The failure page shows the server's message text.
                goToQRFailed(resp.message().content());
            }

        };

        MApiRequest qrcodecheckReq;
        // The account's user type, customer id and edper, the shop id, the scanned code and start
        // 0 are sent as form pairs.
        qrcodecheckReq = MApiRequestUtils.mapiPost(this,
                "https://api.merchant.example/steward/verify/qrcodecheckismtcode.mp", getQrdeallistHander, "usertype",
                MerApplication.instance().accountService().userType() + "", "shopid",
                "" + MerApplication.instance().shopConfig().shopId(), "customerid",
                MerApplication.instance().accountService().customerId() + "", "edper",
                MerApplication.instance().accountService().edper(), "qrcode", qrcode, "start", "0");
        MerApplication.instance().mapiService().exec(qrcodecheckReq, getQrdeallistHander);

    }

    void getqrreceiptinfo(int dealid) {
        final MApiRequestHandler getQrInfoHander = new MApiRequestHandler() {
            public void onRequestStart(MApiRequest req) {
            }

            public void onRequestProgress(MApiRequest req, int count, int total) {
            }

            @Override
            public void onRequestFinish(MApiRequest req, MApiResponse response) {
                DPObject dpResult = (DPObject) response.result();

                // The whole receipt object goes to the verify page with its SerialNo and
                // verifytype 0, under request code 1 so that a RESULT_OK from there closes the
                // scanner.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyreceipt"));
                intent.putExtra("dealreceiptinfo", dpResult);
                intent.putExtra("serialno", dpResult.getString("SerialNo"));
                intent.putExtra("verifytype", 0);
                startActivityForResult(intent, 1);

            }

            public void onRequestFailed(MApiRequest req, MApiResponse resp) {
                goToQRFailed(resp.message().content());

            }

        };

        MApiRequest qrcodereceiptReq;
        // dpQRReceiptCheckDealInfo must already hold the check response here, since its UserId is
        // sent with the deal id.
        qrcodereceiptReq = MApiRequestUtils.mapiPost(this,
                "https://api.merchant.example/steward/verify/newqrcodequeryreceipt.mp", getQrInfoHander, "userid", ""
                        + dpQRReceiptCheckDealInfo.getInt("UserId"), "dealid", "" + dealid, "edper", MerApplication
                        .instance().accountService().edper());
        MerApplication.instance().mapiService().exec(qrcodereceiptReq, getQrInfoHander);

    }

    /**
     * Stores the code first, because getqrdeallist reads it from the field rather than taking a
     * parameter.
     */
    public void handleDecodeEmail(final String urlstring) {
        this.qrcode = urlstring;
        getqrdeallist();
    }

    public void goToQRDealList() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrdeallist"));
        intent.putExtra("qrcode", qrcode);
        startActivityForResult(intent, 1);

    }

    public void goToQRFailed(String erroMsg) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrfail"));
        intent.putExtra("errormsg", erroMsg);
        // Request code 2; errormsg may be null, as handleNoParse passes, and the fail page then
        // shows only its layout's own message.
        startActivityForResult(intent, 2);
    }

    public void goToTuanVerify(String serialnumber) {
        // The serial number is appended to the query string as is, without URL encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify?serialnumber=" + serialnumber));
        startActivity(intent);
    }

    /**
     * Confirming opens tuan verify with no serial number and closes the scanner; the null negative
     * listener leaves cancel to just close the dialog.
     */
    public void showMeituanInfo(String info) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify"));
                startActivity(intent);
                finish();

            }

        };

        DialogUtils.showAlert(this, "提示", info, "确定", "取消",

        false, positiveListener, null).show();

    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // For a "js" launch the raw text goes back to the caller and no lookup runs.
        if (!TextUtils.isEmpty(this.fromSrc) && this.fromSrc.equals("js")) {
            Intent intent = new Intent();
            intent.putExtra("qrcode", rawResult.getText());
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else {
            // Spaces are removed only for this test; the raw text is what goes on. For example
            // "1234 5678" becomes "12345678", 8 digits, which opens tuan verify when the flag is
            // set, while a 13-digit code fails the length check and goes to the base decoder.
            String res = rawResult.getText().replace(" ", "");

            if (PreferencesUtils.getBoolean(this, "MeiTuanFlag") && res.length() < 13
                    && StringConvertUtils.isNumeric(res)) {
                goToTuanVerify(rawResult.getText());
                finish();
            } else {
                super.handleDecode(rawResult, barcode, scaleFactor);
            }
        }

    }

    @Override
    public void handleDecodeUri(Uri uri) {

        try {
            // In non-debug builds every URI ends on the failure page here; only debug builds reach
            // the parse page below.
            if (handleNoParse()) {
                return;
            }
            // 打开web
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://parseqrurl"));
            // The whole URI is UTF-8 URL-encoded into one extra; any exception while building or
            // starting the intent is logged and swallowed.
            intent.putExtra("qrurl", URLEncoder.encode(uri.toString(), "utf-8"));
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }
        return;
    }

    @Override
    public boolean handleNoParse() {
        // Returning true tells the caller the scan has been handled, after the failure page has
        // opened with no message.
        if (!Environment.isDebug()) {
            goToQRFailed(null);
            return true;
        } else {
            return false;
        }

    }

}
