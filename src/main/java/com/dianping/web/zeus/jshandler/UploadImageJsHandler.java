/*
 * Opens the photo-album upload screen through a dpmer URI, passing the script's "maxNum" as the
 * MaxNum query parameter. It does this only when the host's context is a MerchantActivity, using
 * request code 101.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Intent;
import android.net.Uri;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class UploadImageJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        // A missing maxNum becomes 0, producing "MaxNum=0" in the URI.
        int maxNum = jsBean().argsJson.optInt("maxNum");

        if(jsHost().getContext() instanceof MerchantActivity) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("dpmer://uploadphotogalleryalbumpicture").buildUpon().
                    appendQueryParameter("MaxNum", String.valueOf(maxNum)).build());
            jsHost().startActivityForResult(i, 101);
        }
    }
}
