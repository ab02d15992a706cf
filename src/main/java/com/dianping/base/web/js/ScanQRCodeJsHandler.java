/*
 * Opens the QR scanner of whichever app variant is running and returns the scanned text to the
 * page. exec picks the scanner scheme from the package name and starts it under REQ_QR_SCAN.
 * onActivityResult replies with {"value": code} only for that request code with an OK result and a
 * non-empty "qrcode" extra, so a cancelled scan gets no callback.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.LogUtils3;

import org.json.JSONObject;

public class ScanQRCodeJsHandler extends BaseJsHandler {
    public final static int REQ_QR_SCAN = 104;

    static {
        com.meituan.android.paladin.b.a("411b7908a5dbef2a56e45c1487fb86eb");
    }

    @Override
    public void exec() {
        String s = DPApplication.instance().getPackageName();
        String url = "dpmer://qrscan";
        if ("com.dianping.iris".equals(s)) {
            url = "dpiris://qrscan";
        } else if ("com.dianping.crm".equals(s)) {
            url = "dpcrm://qrscan";
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.putExtra("from", "js");
        jsHost().startActivityForResult(i, REQ_QR_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_QR_SCAN && resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("qrcode"))) {
            try {
                JSONObject result = new JSONObject();
                result.put("value", data.getStringExtra("qrcode"));
                jsCallback(result);
            } catch (Exception e) {
                // Errors are only logged, and the page gets no callback.
                LogUtils3.logError(e.getLocalizedMessage());
            }
        }
    }
}
