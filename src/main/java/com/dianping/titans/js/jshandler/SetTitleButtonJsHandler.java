package com.dianping.titans.js.jshandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.dianping.titans.js.JsHost;

/**
 * A handler that sets one of the title bar's buttons; setTitleButton puts the button the page asked
 * for on the host's current bar (again, after the host swaps its bar). The page gives the button's
 * "text", its "icon" (a name, or a picture as Base64 data, which is shown as the picture) and
 * whether it is "disable"d (hidden); a call with callback id "0" gives the button back its own tap.
 */
public abstract class SetTitleButtonJsHandler extends BaseJsHandler {
    protected String mText;
    protected String mIcon;
    protected boolean mDisable;
    protected Bitmap mBitmap;
    /** The button's own tap: the page's way back, or closing the screen. */
    protected final View.OnClickListener mDefaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JsHost host = jsHost();
            if (host == null) {
                return;
            }
            if (host.getWebView() != null && host.getWebView().canGoBack()) {
                host.getWebView().goBack();
            } else {
                host.finish();
            }
        }
    };

    @Override
    public void exec() {
        mText = jsBean().argsJson.optString("text");
        mIcon = jsBean().argsJson.optString("icon");
        mDisable = jsBean().argsJson.optBoolean("disable");
        mBitmap = picture(mIcon);
        setTitleButton();
    }

    private static Bitmap picture(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        String data = icon.startsWith("data:") && icon.contains(",") ? icon.substring(icon.indexOf(',') + 1) : icon;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public abstract void setTitleButton();
}
