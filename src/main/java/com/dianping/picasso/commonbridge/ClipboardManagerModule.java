/*
 * Copies a string sent from the script side onto the system clipboard as plain text. Nothing is
 * returned, and the callback is never invoked on any path.
 */
package com.dianping.picasso.commonbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.Paladin;

@PCSBModule(name = "clipboardManager")
@Keep
public class ClipboardManagerModule {
    static {
        Paladin.record("1b88e67330bf8833457b0f7353fd5ddf");
    }

    @PCSBMethod(name = "copyToClipboard")
    @Keep
    public void copyToClipboard(PicassoHost host, ClipboardContentArgument args, PicassoCallback callback) {
        // Null arguments or empty content are ignored silently, so an empty string never replaces
        // what is already on the clipboard.
        if(args == null || TextUtils.isEmpty(args.content)) {
            return;
        }

        // Without a context the clipboard service cannot be obtained, so the call is dropped.
        Context context = host.getContext();
        if (context == null) {
            return;
        }

        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a fixed description; only args.content is the copied text, and it replaces
        // the current primary clip.
        cmb.setPrimaryClip(ClipData.newPlainText("content_copied_to_clipboard", args.content));
    }

    @PCSModel
    @Keep
    static public class ClipboardContentArgument {
        /**
         * Text to copy, filled from the bridge call's argument object.
         */
        public String content;
    }
}
