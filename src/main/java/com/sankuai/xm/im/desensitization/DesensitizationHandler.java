package com.sankuai.xm.im.desensitization;

import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * Masks a card's info for one desensitization level and hands the result to the callback.
 */
public interface DesensitizationHandler {
    void process(VCardInfo vCardInfo, VCard vCard, ImCallback<VCardInfo> callback);
}
