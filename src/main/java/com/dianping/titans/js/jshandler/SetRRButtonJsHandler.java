/*
 * Sets up the RR title-bar button in the same way as the other corner handlers. It exits when the
 * host or title bar is missing. A disabled BaseTitleBar has mButtonRR hidden. Otherwise
 * setRRButton is called with the inherited bitmap, or with text and icon, and a click listener.
 */
package com.dianping.titans.js.jshandler;

import android.view.View;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.ui.TitleBarHost;
import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRRButtonJsHandler extends SetTitleButtonJsHandler {
    static {
        PaladinResources.register("");
    }

    @Override
    public void setTitleButton() {
        JsHost host = jsHost();
        if (host == null) {
            return;
        }

        TitleBarHost titleBarHost = host.getTitleBarHost();
        // Hiding works through the BaseTitleBar field. Other title bar implementations are left to
        // handle mDisable inside setRRButton.
        if (titleBarHost instanceof BaseTitleBar) {
            if (mDisable) {
                ((BaseTitleBar) titleBarHost).mButtonRR.hide();
                return;
            }
        } else if (titleBarHost == null) {
            return;
        }
        if (mBitmap != null) {
            // A callbackId equal to "0" selects the default listener. Any other id gets a listener
            // whose click yields status action to jsCallback.
            titleBarHost.setRRButton(mBitmap, "0".equals(jsBean().callbackId) ? mDefaultClickListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("status", "action");
                    } catch (JSONException e) {
                    }
                    jsCallback(resultJson);
                }
            });
            // The bitmap is cleared after use, so it applies to one call only.
            mBitmap = null;
        } else {
            titleBarHost.setRRButton(mText, mIcon, mDisable, "0".equals(jsBean().callbackId) ? mDefaultClickListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("status", "action");
                    } catch (JSONException e) {
                    }
                    jsCallback(resultJson);
                }
            });
        }
    }
}
