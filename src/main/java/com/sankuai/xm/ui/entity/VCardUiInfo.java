/*
 * Subclass of VCardInfo that adds only its own toString; VCardConverter creates instances by
 * copying a VCardInfo field by field.
 */
package com.sankuai.xm.ui.entity;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

public class VCardUiInfo extends VCardInfo {
    static {
        b.a("afa5407800a1bb8f89b04cad0312960d");
    }

    @Override
    public String toString() {
        // The labels differ from the fields printed: bizId appears under avatarUrl, statusCode as
        // an int under status, and nickname under infoId.
        return "VCardInfo{" +
                "avatarUrl='" + bizId + '\'' +
                ", name='" + name + '\'' +
                ", status='" + (int) statusCode + '\'' +
                ", infoId='" + nickname + '\'' +
                '}';
    }
}
