/*
 * Packs the two chat parties, as the presenter reports them, into a JSON object for a web page.
 * The shop is the self side and the user is the peer side, nested under the imBaseInfo key.
 */
package com.dianping.communication.utils;

import android.support.annotation.NonNull;

import com.dianping.parrot.kit.mvp.IView;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBaseInfoToWeb {
    static {
        b.a("f342fa8a9a96d30b39ce5827b2e9f816");
    }

    //im基础信息传给web
    @NonNull
    public static JSONObject getBaseInfo(IView view) {
        JSONObject messageTemp = new JSONObject();
        try {
            JSONObject imBaseInfo = new JSONObject();
            imBaseInfo.put("selfId", view.getPresenter().getShopId());
            imBaseInfo.put("peerId", view.getPresenter().getUserId());
            imBaseInfo.put("selfAvatar", view.getPresenter().getShopLogo());
            imBaseInfo.put("peerAvatar", view.getPresenter().getUserLogo());
            imBaseInfo.put("selfName", view.getPresenter().getShopName());
            imBaseInfo.put("peerName", view.getPresenter().getUserName());
            messageTemp.put("imBaseInfo", imBaseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageTemp;
    }
}
