/*
 * Starts the QR scan screen through its scheme with request code 104 and "from" set to "js". On a
 * matching OK result, it returns the scanned text under "value". A cancelled scan, a different
 * request code, null data or an empty code returns without a callback, so the page gets no reply.
 */
package com.dianping.web.zeus.jshandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.utils.DSLog;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONObject;

public class ScanQRCodeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrscan"));
        intent.putExtra("from","js");
        jsHost().startActivityForResult(intent, 104);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 104 must match the request code used in exec; results for other requests are ignored.
        if(requestCode != 104 || resultCode != Activity.RESULT_OK || data == null)
            return;
        if(TextUtils.isEmpty(data.getStringExtra("qrcode")))
            return;
        try {
            JSONObject json = new JSONObject();
            json.put("value", data.getStringExtra("qrcode"));
            jsCallback(json);
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }
}
