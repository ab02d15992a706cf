/*
 * Handles a scanned QR URL passed URL-encoded in the "qrurl" parameter, decoding it and routing by
 * scheme. A dpmer link is opened straight away. In debug builds, an http link whose query starts
 * with a fixed prefix is fetched. A finished request, or a failure reporting malformed content,
 * switches every debug business module to mock mode and returns RESULT_OK. Any other URL is shown
 * in a confirm dialog before it is opened with ACTION_VIEW. Empty input, any exception and
 * cancelling the progress dialog also close the activity.
 */
package com.dianping.merchant.main.activity.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.entity.BizModule;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.utils.DSLog;
import com.dianping.utils.Environment;

import java.net.URLDecoder;

public class ParseQRUrlActivity extends MerchantActivity {

    private final String TAG = ParseQRUrlActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    void handleIntent() {
        try {
            String qrurlStr = getStringParam("qrurl");
            if (TextUtils.isEmpty(qrurlStr)) {
                finish();
                return;
            }
            final String qrurl = URLDecoder.decode(qrurlStr, "utf-8");
            Uri uri = Uri.parse(qrurl);
            if ("dpmer".equals(uri.getScheme())) {
                openExternalUrl(qrurl);
            } else if (Environment.isDebug() && "http".equals(uri.getScheme()) && uri.getQuery() != null && uri.getQuery().startsWith("_=0__0&uid=")) {
                // debug-only mock environment registration
                showProgressDialog("正在注册请稍后");

                final String mockUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
                mapiService().exec(BasicMApiRequest.mapiGet(qrurl, CacheType.DISABLED), new MApiRequestHandler() {
                    @Override
                    public void onRequestStart(MApiRequest request) {

                    }

                    @Override
                    public void onRequestProgress(MApiRequest request, int i, int i2) {

                    }

                    @Override
                    public void onRequestFinish(MApiRequest request, MApiResponse response) {
                        dismissProgressDialog();
                        onSuccessMock(mockUrl);

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onRequestFailed(MApiRequest request, MApiResponse response) {
                        dismissProgressDialog();
                        // This error is handled the same as success; any other error toasts a
                        // failure, and both branches finish.
                        if ("malformed content".equals(response.error())) {
                            onSuccessMock(mockUrl);
                            setResult(RESULT_OK);
                        } else {
                            showShortToast("注册失败");
                        }
                        finish();
                    }
                });
            } else {
                showAlert("是否打开此链接", qrurl, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openExternalUrl(qrurl);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a bad escape in the encoded URL, is only logged before the
            // screen closes.
            DSLog.e(TAG, e.getMessage());
            finish();
        }
    }


    void onSuccessMock(String mockUrl) {
        //update all Biz module
        for (BizModule bizModule : DebugDataSource.getBizDebugList()) {
            bizModule.setDebugMode(BizModule.DomainMode.MOCK);
        }
        showShortToast("注册成功");
    }

    @Override
    public void onProgressDialogCancel() {
        // Finishing here means cancelling the registration dialog also leaves the screen.
        super.onProgressDialogCancel();
        finish();
    }

    protected void openExternalUrl(String relUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(relUrl));
            startActivity(intent);
            // RESULT_OK is set only if startActivity did not throw; finish runs either way.
            setResult(RESULT_OK);
        } catch (Exception e) {
            showShortToast("open url failed : " + relUrl);
        }
        finish();
    }
}
