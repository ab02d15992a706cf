/*
 * Builds a JSON object holding one "imBaseInfo" object, with the shop as self and the user as
 * peer, taking ids, avatars and names from the view's presenter.
 */
package com.dianping.communication.utils;

import android.support.annotation.NonNull;

import com.dianping.parrot.kit.mvp.IView;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class ImJsonUtils {
    static {
        PaladinResources.record("f342fa8a9a96d30b39ce5827b2e9f816");
    }

    @NonNull
    public static JSONObject buildImBaseInfo(IView view) {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject imBaseInfo = new JSONObject();
            imBaseInfo.put("selfId", view.getPresenter().getShopId());
            imBaseInfo.put("peerId", view.getPresenter().getUserId());
            imBaseInfo.put("selfAvatar", view.getPresenter().getShopLogo());
            imBaseInfo.put("peerAvatar", view.getPresenter().getUserLogo());
            imBaseInfo.put("selfName", view.getPresenter().getShopName());
            imBaseInfo.put("peerName", view.getPresenter().getUserName());

            jsonObject.put("imBaseInfo", imBaseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
