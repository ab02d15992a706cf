/*
 * Copies the page's "content" argument to the system clipboard as plain text labelled "content",
 * then sends an empty callback.
 */
package com.dianping.base.web.js;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dianping.titans.js.jshandler.BaseJsHandler;

public class CopyToClipboardJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.PaladinResources.load("14a9f085b59ff2c352d9f839f9ccbc57");
    }

    @Override
    public void exec() {
        ClipboardManager clipboard = (ClipboardManager) jsHost().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing content argument copies an empty string.
        ClipData clip = ClipData.newPlainText("content", jsBean().argsJson.optString("content"));
        clipboard.setPrimaryClip(clip);
        jsCallback();
    }
}
