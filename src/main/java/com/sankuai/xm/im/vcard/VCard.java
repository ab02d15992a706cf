package com.sankuai.xm.im.vcard;

/**
 * The key of a card to look up: the user's or group's id, the card's kind and the version wanted.
 */
public class VCard {
    protected long uid;
    protected int version;
    protected short vcardType;
    /** How much of the card's private data is to be masked (0: none). */
    protected short level;

    public static VCard create(long uid, int version, short vcardType) {
        VCard vcard = new VCard();
        vcard.uid = uid;
        vcard.version = version;
        vcard.vcardType = vcardType;
        return vcard;
    }

    protected void copyFrom(VCard other) {
        uid = other.uid;
        version = other.version;
        vcardType = other.vcardType;
        level = other.level;
    }

    public long getUid() {
        return uid;
    }

    public short getLevel() {
        return level;
    }
}
