/*
 * Takes the "url" argument, checks that its scheme passes SchemeChecker, then starts an
 * ACTION_VIEW intent through the host. The page hears success, or an error code: 520 for a missing
 * url, 2061 for a refused scheme, or -1 when no screen handles it.
 */
package com.dianping.titans.js.jshandler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.SchemeChecker;

/**
 * openScheme: opens the page's "url" (a web or app scheme that pages may open) in the screen that
 * handles it, handing on "extra".
 */
public class OpenSchemeJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        if (TextUtils.isEmpty(url)) {
            jsCallbackError(520, "require parameter url");
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The scheme is lowercased, so "HTTPS" and "https" are judged alike. A url with no scheme,
        // such as "foo/bar", is refused.
        if (TextUtils.isEmpty(scheme) || !SchemeChecker.isAllowed(scheme.toLowerCase())) {
            jsCallbackError(2061, "scheme not in white list");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String extra = jsBean().argsJson.optString("extra");
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("extra", extra);
        }
        try {
            jsHost().startActivity(intent);
            // Success is answered only after startActivity returns without throwing.
            jsCallback();
        } catch (ActivityNotFoundException e) {
            jsCallbackError(-1, "no screen opens " + scheme);
        }
    }
}
