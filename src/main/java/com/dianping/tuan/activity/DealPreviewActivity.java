/*
 * Shows a web preview of a deal page and lets the merchant submit or confirm it from one button.
 * onCreate reads the intent parameters and loads the given url into the web view. When no deal
 * group id is passed, it also reads stored data under the key "DealPreviewData". A click logs an
 * analytics event, shows a progress dialog and calls sendConfirmRequest. With an id of 0 that
 * method posts the stored data; otherwise it sends a confirm GET for the id. submitReq holds the
 * one pending request; it is cleared on success or failure and aborted on dialog cancel or
 * destroy.
 */
package com.dianping.tuan.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.titans.utils.TitansStoreUtils;
import com.dianping.utils.ToastUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.TitansXWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DealPreviewActivity extends MerchantActivity {

    protected int dealGroupId;

    protected int processId;

    protected String pageSource;

    protected String url;

    protected String data;

    protected JSONObject result;

    /**
     * Target of the POST sent when dealGroupId is 0; it carries the stored data and pagesource as
     * form fields.
     */
    protected static final String URL = "https://api.merchant.example/merchant/app/submit.bin";
    /**
     * Target of the GET sent when a nonzero dealGroupId was passed; the id travels as query
     * parameters.
     */
    protected static final String URL_DEALGROUPID = "https://api.merchant.example/merchant/app/customerconfirm.bin";

    /**
     * Pending submit or confirm request, null when none is in flight; callbacks compare against it
     * by identity.
     */
    protected MApiRequestSpec submitReq;

    protected Button btnSubmit;
    protected TitansXWebView webView;

    static {
        PaladinResources.record("5b6efc5da9c573a4f26ae784c54ae5ea");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("团购展示效果预览");
        setContentView(PaladinResources.resolveLayout(R.layout.activity_deal_preview_layout));
        // Defaults to 0 when the intent lacks the key; 0 selects the stored-data POST path in
        // sendConfirmRequest.
        dealGroupId = getIntParam("dealGroupId", 0);
        processId = getIntParam("processId", 0);
        url = getStringParam("url", "");
        pageSource = getStringParam("pagesource", "");
        webView = (TitansXWebView) findViewById(R.id.webview);
        webView.loadPage(url);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // Stored data is read only for the zero-id path; with a nonzero id data stays null and is
        // never sent.
        if (dealGroupId == 0) {
            data = TitansStoreUtils.getString(this
                    , "DealPreviewData");
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the request starts, so cancelling it reaches
                // onProgressDialogCancel, which aborts submitReq.
                showProgressDialog("提交中，请稍后...");
                Map<String, Object> valLab = new HashMap<>();
                valLab.put("deal_id", dealGroupId);
                String pageName = AppUtil.generatePageInfoKey(DealPreviewActivity.this);
                Statistics.getChannel("cbg")
                        .writeModelClick(pageName,
                                "b_cbg_l2rxeh7j_mc",
                                valLab,
                                "c_cbg_mrvctaim");
                sendConfirmRequest();
            }
        });
        // The exposure event is written once per onCreate, using the same page key and deal id as
        // the click event.
        recordBtnExpose();
    }

    private void recordBtnExpose() {
        Map<String, Object> valLab = new HashMap<>();
        valLab.put("deal_id", dealGroupId);
        String pageName = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("cbg").writeModelView(pageName,
                "b_cbg_l2rxeh7j_mv",
                valLab,
                "c_cbg_mrvctaim");

    }

    protected void sendConfirmRequest() {
        if (dealGroupId == 0) {
            // Parsing and rebuilding leaves URL unchanged; the body carries only the data and
            // pagesource fields.
            submitReq = mapiPost(Uri.parse(URL).buildUpon()
                    .build().toString(), this
                    , "data", data
                    , "pagesource", pageSource);
        } else {
            // For example, id 123, processId 0 and an empty pageSource give
            // customerconfirm.bin?dealGroupId=123&type=1&processId=0.
            Uri.Builder builder = Uri.parse(URL_DEALGROUPID).buildUpon();
            builder.appendQueryParameter("dealGroupId", String.valueOf(dealGroupId));
            builder.appendQueryParameter("type", String.valueOf(1));
            builder.appendQueryParameter("processId", String.valueOf(processId));
            if (!TextUtils.isEmpty(pageSource)) {
                builder.appendQueryParameter("pagesource", pageSource);
            }
            // The cache is disabled, so each confirm goes to the server instead of replaying an
            // earlier answer.
            submitReq = mapiGet(builder.build().toString(), this, CacheType.DISABLED);
        }
        mapiService().exec(submitReq, this);
    }

    @Override public void onProgressDialogCancel() {
        super.onProgressDialogCancel();
        if (submitReq != null)
            mapiService().abort(submitReq, this, true);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request == submitReq) {
            dismissDialog();
            // Cleared before moving on, so onDestroy does not abort a request that has already
            // finished.
            submitReq = null;
            DPObject dpObject = (DPObject) response.result();
            // The result's "data" string is handed to the base class's startActivity.
            startActivity(dpObject.getString("data"));
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == submitReq) {
            dismissDialog();
            submitReq = null;
            // Prefers the server's message text and falls back to a fixed "submit failed, please
            // retry" text when it is missing or empty.
            ToastUtils.showToast(this, response.message() != null && !TextUtils.isEmpty(response.message().content())
                    ? response.message().content() : "提交失败，请重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still pending when the screen is destroyed is aborted, and an open dialog is
        // dismissed.
        if (submitReq != null)
            mapiService().abort(submitReq, this, true);
        if (managedDialog != null && managedDialog.isShowing())
            dismissDialog();
        if (webView != null) {
            // Releases the web view, which onCreate created and loaded.
            webView.release();
        }
    }
}
