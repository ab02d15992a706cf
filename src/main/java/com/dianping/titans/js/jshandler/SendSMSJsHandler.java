/*
 * Opens the platform SMS composer for the recipients and content given by the page, with the body
 * in the sms_body extra. Shows a short toast when no app accepts the intent.
 */
package com.dianping.titans.js.jshandler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.dianping.titans.js.JsHost;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.util.UIUtil;

public class SendSMSJsHandler extends BaseJsHandler {

    static {
        b.a("570ed762ab743428d69f3d8fcd171954");
    }

    @Override
    public void exec() {
        String recipient = jsBean().argsJson.optString("recipients");
        String content = jsBean().argsJson.optString("content");
        JsHost jsHost = jsHost();
        // A missing host or empty content ends the call silently; this handler sends no JavaScript
        // callback on any path.
        if (jsHost == null || TextUtils.isEmpty(content)) {
            return;
        }
        // An empty recipient still yields the bare smsto: URI, so the composer opens with no
        // address filled in.
        Uri smsUri = Uri.parse("smsto:" + (TextUtils.isEmpty(recipient) ? "" : recipient));
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", content);

        try {
            jsHost.startActivity(intent);
        } catch (Exception e) {
            UIUtil.showShortToast(jsHost.getActivity(), jsHost.getContext().getString(R.string.knb_not_install_message));
        }

    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
