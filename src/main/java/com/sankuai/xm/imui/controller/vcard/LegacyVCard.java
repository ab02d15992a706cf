/*
 * Builds a VCard through VCard.create and copies its state into an instance of the deprecated
 * LegacyVCard subclass, for callers that still need that type.
 */
package com.sankuai.xm.imui.controller.vcard;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.vcard.VCard;

@Deprecated
public class LegacyVCard extends VCard {
    static {
        b.a("276cd648549343d4f47afd4fc77bed3a");
    }

    public static LegacyVCard createLegacy(long uid, int version, short vcardType) {
        VCard vcard = VCard.create(uid, version, vcardType);
        LegacyVCard legacyVCard = new LegacyVCard();
        legacyVCard.copyFrom(vcard);
        return legacyVCard;
    }
}
