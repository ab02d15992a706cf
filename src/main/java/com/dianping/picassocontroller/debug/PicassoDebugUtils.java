/*
 * Applies a layout pushed over the debug channel to a live PicassoView, but only in debug mode.
 * The pushed file name is matched against the input's name. On a match, or for any file when the
 * playground template is showing, the layout string is replaced, the input is recomputed
 * asynchronously and the result is handed to the view. For the playground, the input's name is set
 * to the pushed file's base name, then restored after success or failure. Errors go back through
 * DebugManager.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

/**
 * Picasso 调试功能帮助类
 */
public class PicassoDebugUtils {
    static {
        b.a("369436dbcd3101cf0221b159bd51d203");
    }

    public static void refreshDebugJs(final PicassoView picassoView, JSONObject json, final PicassoInput picassoInput) {
        if (!PicassoManager.isDebugMode()) {
            return;
        }
        if (json == null || picassoInput == null) {
            return;
        }
        String layoutFileName = json.optString("layoutFileName");
        if (layoutFileName == null) {
            return;
        }
        String content = json.optString("content");
        if (content == null) {
            return;
        }
        final Context mContext = picassoView.getContext();

        // the playground template accepts any pushed layout file
        final boolean isLiveLoad = "picasso_playground".equals(picassoInput.name);

        // For example, with input name "home", the files "home.js" and "home.jsData" match, while
        // "other.js" is ignored unless live-loading.
        if (layoutFileName.equals(picassoInput.name + ".js") ||
                layoutFileName.equals(picassoInput.name + ".jsData") ||
                isLiveLoad) {
            picassoInput.layoutString = content;
            if (isLiveLoad) {
                // The name is cut at the first dot, so "card.v2.js" becomes "card", and a name
                // without a dot is used whole.
                int dotIndex = layoutFileName.indexOf(".");
                picassoInput.name = dotIndex >= 0 ? layoutFileName.substring(0, dotIndex) : layoutFileName;
            }
            picassoInput.computePicassoInput(mContext).subscribe(new PicassoSubscriber<PicassoInput>() {
                @Override
                public void onError(Throwable e) {
                    if (PicassoManager.isDebugMode()) {
                        DebugManager.getInstance().sendMessage(e.toString(), 0);
                    }
                    // Restoring the playground name means the next push still takes the live-load
                    // path.
                    if (isLiveLoad) {
                        picassoInput.name = "picasso_playground";
                    }
                }

                @Override
                public void onNext(PicassoInput input) {
                    picassoView.setPicassoInput(input);
                    PicassoManager.isDebugMode();
                    if (isLiveLoad) {
                        picassoInput.name = "picasso_playground";
                    }
                }

                @Override
                public void onCompleted() {
                }
            });
        }
    }
}
