package com.sankuai.xm.ui.chatbridge;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.ui.entity.VCardUiInfo;

public class VCardConverter {
    static {
        b.a("284fb180fd1db45c454fb5deae03e334");
    }

    /**
     * Null input returns null. The fields are copied by plain assignment, so object fields are
     * shared with the source.
     */
    public static VCardUiInfo fromVCard(VCardInfo vCardInfo){
        if (vCardInfo == null) return null;
        VCardUiInfo vCardUiInfo = new VCardUiInfo();
        vCardUiInfo.id = vCardInfo.id;
        vCardUiInfo.bizId = vCardInfo.bizId;
        vCardUiInfo.avatarUrl = vCardInfo.avatarUrl;
        vCardUiInfo.type = vCardInfo.type;
        vCardUiInfo.name = vCardInfo.name;
        vCardUiInfo.nickname = vCardInfo.nickname;
        vCardUiInfo.status = vCardInfo.status;
        vCardUiInfo.statusCode = vCardInfo.statusCode;
        vCardUiInfo.extra = vCardInfo.extra;
        return vCardUiInfo;
    }
}
