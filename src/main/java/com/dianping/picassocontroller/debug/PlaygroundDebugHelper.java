/*
 * Applies a layout pushed from a debug session to a PicassoView when debug mode is on.
 * applyDebugInput checks the JSON message and replaces the input's layout text if the file name
 * matches the input's .js or .jsData name or the input is the shared playground one. It then
 * recomputes the input asynchronously and sets the result on the view. For the playground input,
 * name becomes the file's base name during recomputation and is restored in both onNext and
 * onError.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;

import org.json.JSONObject;

public class PlaygroundDebugHelper {
    static {
        com.meituan.android.paladin.b.a("369436dbcd3101cf0221b159bd51d203");
    }

    public static void applyDebugInput(
            final PicassoView picassoView, final JSONObject json, PicassoInput picassoInput) {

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

        String layoutContent = json.optString("content");
        if (layoutContent == null) {
            return;
        }

        final PicassoInput input = picassoInput;
        final Context context = picassoView.getContext();
        // the playground input accepts any layout file

        final boolean isPlayground = "picasso_playground".equals(picassoInput.name);

        if (layoutFileName.equals(input.name + ".js")
                || layoutFileName.equals(input.name + ".jsData")
                || isPlayground) {
            input.layoutString = layoutContent;
            if (isPlayground) {
                // update name on the fly
                input.name = layoutFileName.indexOf(".") < 0 ? layoutFileName
                        : layoutFileName.substring(0, layoutFileName.indexOf("."));
            }

            // only update file js and js data so far in picasso input
            input.computePicassoInput(context).subscribe(new PicassoSubscriber<PicassoInput>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                    if (PicassoManager.isDebugMode()) {
                        DebugManager.getInstance().sendMessage(e.toString(), 0);
                    }
                    // Without this restore, isPlayground would be false on the next message,
                    // because it is derived from the name, and other file names would no longer be
                    // accepted.
                    if (isPlayground) {
                        input.name = "picasso_playground";
                    }
                }

                @Override
                public void onNext(PicassoInput pI) {
                    picassoView.setPicassoInput(pI);
                    PicassoManager.isDebugMode();
                    if (isPlayground) {
                        input.name = "picasso_playground";
                    }
                }
            });
        }
    }
}
