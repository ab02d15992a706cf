package com.sankuai.xm.im.vcard;

import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * Hears the card of a user or group once it is known.
 */
public interface VCardCallback {
    void onVCardResult(VCardInfo vCardInfo);
}
