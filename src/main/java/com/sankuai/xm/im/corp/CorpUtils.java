/*
 * Extracts a cid from user-info JSON and decides whether it differs from the cid stored in
 * preferences for a uid, treating -1 on either side as unknown.
 */
package com.sankuai.xm.im.corp;

import android.text.TextUtils;

import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.base.util.net.JsonWrapper;

import org.json.JSONException;

public class CorpUtils {

    static {
        com.meituan.android.paladin.b.a("f6b57d12909d1492e8c173d74bf345ed");
    }

    /**
     * Returns -1 for empty input, malformed JSON or JSON without "cid"; {"cid":12} gives 12.
     */
    public static int parseCid(String uinfo) {
        if (TextUtils.isEmpty(uinfo)) {
            return -1;
        }
        int cid = -1;
        try {
            JsonWrapper jsonWrapper = new JsonWrapper(uinfo);
            if (jsonWrapper.has("cid")) {
                cid = jsonWrapper.getInt("cid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return cid;
    }

    /**
     * 判断企业是否有变化
     */
    public static boolean isCorpChanged(long uid, int newCid) {
        // This key must match CorpPlugin's CORP_ID_KEY + "_" + uid format.
        int oldCid = Prefs.getPreferences().getInt("CORP_ID_KEY" + "_" + uid, -1);
        // Stored 3 and new 4 give true; stored 3 and new -1 give false; nothing stored gives
        // false.
        boolean isChanged = !(newCid == oldCid  || oldCid == -1 || newCid == -1);
        return isChanged;
    }
}
