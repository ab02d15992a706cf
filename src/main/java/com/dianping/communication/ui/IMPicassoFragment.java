/*
 * Loads the Picasso script named by the "url" parameter and starts the Picasso view with it, sized
 * to the root frame and fed a JSON payload built from the fragment arguments; fetchJS drives the
 * load and getIntentData supplies the payload.
 */
package com.dianping.communication.ui;

import android.graphics.Point;
import android.text.TextUtils;

import com.dianping.base.ParrotPicassoFragment;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.parrot.kit.utils.PicassoJsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPicassoFragment extends ParrotPicassoFragment {
    static {
        com.meituan.android.paladin.b.a("25612b0b86cc0b147d7edd9c6bc84aa3");
    }

    @Override
    public void fetchJS() {
        picassoUrl = getParam("url");
        // With no "url" parameter nothing is loaded and fetchJSError is not called either.
        if (!TextUtils.isEmpty(picassoUrl)) {
            String jsFile = PicassoJsHelper.getJsFile(picassoUrl);
            if (TextUtils.isEmpty(jsFile)) {
                fetchJSError();
            } else {
                // Both axes of the root frame's measured pixel size pass through DimenUtils.toDip
                // before reaching the view.
                initPicassoVC(new Point(DimenUtils.toDip(getActivity(), mFrameRoot
                        .getMeasuredWidth()), DimenUtils.toDip(getActivity(),
                        mFrameRoot.getMeasuredHeight())), jsFile, getIntentData());
            }
        }
    }

    @Override
    protected JSONObject getIntentData() {
        // Starts empty, so the method never returns null, and a parse failure leaves this empty
        // object in place.
        JSONObject jsonObject = new JSONObject();
        if (getArguments() != null) {
            String imBaseInfo = getArguments().getString("imBaseInfo");
            String messageId = getArguments().getString("messageid");
            try {
                // imBaseInfo wins over messageid when both are present, and either one must hold
                // JSON object text.
                if (!TextUtils.isEmpty(imBaseInfo)) {
                    jsonObject = new JSONObject(imBaseInfo);
                } else if (!TextUtils.isEmpty(messageId)){
                    jsonObject = new JSONObject(messageId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
