package com.sankuai.xm.imui;

import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.controller.vcard.LegacyVCard;
import com.sankuai.xm.uinfo.UInfoSDK;

/**
 * The UI side's requests to the IM SDK: the card of a user, from the user data the SDK holds.
 */
public class IMUIClient {

    private static final IMUIClient INSTANCE = new IMUIClient();

    public static IMUIClient getInstance() {
        return INSTANCE;
    }

    public void queryVCardInfo(LegacyVCard vcard, ImCallback callback) {
        UInfoSDK uInfoSDK = IMUIManager.getInstance().getUInfoSDK();
        if (uInfoSDK == null) {
            callback.onFailure(-1, "IM SDK not initialized");
            return;
        }
        UInfoSDK.UInfoItem item;
        try {
            item = uInfoSDK.getUInfo(vcard.getUid());
        } catch (RuntimeException e) {
            item = null;
        }
        if (item == null) {
            callback.onFailure(-2, "no card for " + vcard.getUid());
            return;
        }
        VCardInfo info = new VCardInfo();
        info.bizId = item.uid;
        info.type = item.user_type;
        info.name = item.nick;
        info.nickname = item.nick;
        info.statusCode = item.status;
        info.extra = item.json_ext;
        callback.onSuccess(info);
    }
}
