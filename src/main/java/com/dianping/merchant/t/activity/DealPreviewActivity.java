/*
 * Previews a group-buy deal in a TitansXWebView and submits it for confirmation. onCreate reads
 * the dealGroupId, processId, url and pagesource params and loads url. When dealGroupId is 0, it
 * takes the payload from the shared-storage key DealPreviewData. The submit button logs a click,
 * shows a progress dialog and calls sendConfirmRequest. That method POSTs the stored data to the
 * submit endpoint when dealGroupId is 0, and otherwise GETs the confirm endpoint with query
 * parameters. A successful response's data string is passed to startActivity. Cancelling the
 * dialog or destroying the screen aborts any pending submitReq.
 */
package com.dianping.merchant.t.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.titans.utils.StorageUtil;
import com.dianping.utils.JlaShowToastUtil;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.TitansXWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 团购的展示效果预览页
 */
public class DealPreviewActivity extends MerchantActivity {

    /**
     * URL is the POST target when dealGroupId is 0; URL_DEALGROUPID is the GET target for an
     * existing group.
     */
    protected static final String URL = "https://apie.dianping.com/merchant/app/submit.bin";
    protected static final String URL_DEALGROUPID = "https://apie.dianping.com/merchant/app/customerconfirm.bin";

    protected TitansXWebView webView;

    protected Button btnSubmit;
    /**
     * Set while a submit is pending and cleared in both callbacks, so the aborts in
     * onProgressDialogCancel and onDestroy act only on a live request.
     */
    protected MApiRequest submitReq;
    protected JSONObject result;
    protected String data;
    protected String url;
    protected String pageSource;
    protected int dealGroupId;
    protected int processId;

    static {
        b.a("e6f344a40b3e65406b9618df1095dbae");
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle("团购展示效果预览");
        setContentView(b.a(R.layout.activity_deal_preview_layout));

        dealGroupId = getIntParam("dealGroupId", 0);
        processId = getIntParam("processId", 0);
        url = getStringParam("url", "");
        pageSource = getStringParam("pagesource", "");

        webView = (TitansXWebView) findViewById(R.id.webview);
        webView.loadUrl(url);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // The stored payload is needed only for the dealGroupId 0 branch, the only one that sends
        // data.
        if (dealGroupId == 0) {
            data = StorageUtil.getSharedValue(this,"DealPreviewData");
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("提交中，请稍后...");
                Map<String, Object> params = new HashMap<>();
                params.put("deal_id", dealGroupId);
                String pageInfoKey = AppUtil.generatePageInfoKey(DealPreviewActivity.this);
                // Click event on the cbg channel with the deal id; recordBtnExpose logs the
                // matching view event under the same page key.
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_l2rxeh7j_mc", params, "c_cbg_mrvctaim");
                sendConfirmRequest();
            }
        });
        // The exposure is logged once for each onCreate.
        recordBtnExpose();
    }

    private void recordBtnExpose() {
        Map<String, Object> params = new HashMap<>();
        params.put("deal_id", dealGroupId);
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_cbg_l2rxeh7j_mv", params, "c_cbg_mrvctaim");
    }

    protected void sendConfirmRequest() {
        if (dealGroupId == 0) {
            // buildUpon().build() adds nothing, so requestUrl equals URL.
            String requestUrl = Uri.parse(URL).buildUpon()
                    .build().toString();
            submitReq = mapiPost(requestUrl, this, "data", data, "pagesource", pageSource);
        } else {
            Uri.Builder builder = Uri.parse(URL_DEALGROUPID).buildUpon();
            builder.appendQueryParameter("dealGroupId", String.valueOf(dealGroupId));
            // Example: dealGroupId 123, processId 45 and an empty pageSource give the query
            // ?dealGroupId=123&type=1&processId=45; pagesource is appended only when it is
            // non-empty.
            builder.appendQueryParameter("type", String.valueOf(1));
            builder.appendQueryParameter("processId", String.valueOf(processId));
            if (!TextUtils.isEmpty(pageSource)) {
                builder.appendQueryParameter("pagesource", pageSource);
            }
            String requestUrl = builder.build()
                    .toString();
            // CacheType.DISABLED keeps each confirm from being answered out of the cache.
            submitReq = mapiGet( requestUrl, this, CacheType.DISABLED);
        }
        mapiService().exec(submitReq, this);
    }

    @Override
    public void onProgressDialogCancel() {
        super.onProgressDialogCancel();
        if (submitReq != null) {
            mapiService().abort(submitReq, this, true);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == submitReq) {
            dismissDialog();
            submitReq = null;
            DPObject data = (DPObject) response.result();
            // This local data hides the field of the same name; the server's data string is handed
            // to the base class's startActivity(String).
            String url = data.getString("data");
            startActivity(url);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == submitReq) {
            dismissDialog();
            submitReq = null;
            String errorMsg = "提交失败，请重试";
            // Falls back to the fixed retry text when the response has no message or an empty one.
            if (response.message() != null && !TextUtils.isEmpty(response.message().content())) {
                errorMsg = response.message().content();
            }
            JlaShowToastUtil.showToast(this, errorMsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (submitReq != null) {
            mapiService().abort(submitReq, this, true);
        }

        // The progress dialog may still be showing if the screen is destroyed while a submit is
        // pending.
        if (managedDialog != null && managedDialog.isShowing()) {
            dismissDialog();
        }

        if (webView != null) {
            webView.destroy();
        }


    }
}
