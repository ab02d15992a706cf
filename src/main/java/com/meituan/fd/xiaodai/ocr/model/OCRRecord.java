/*
 * Mutable record of ID-card OCR data kept in public fields: cached front and back photo URLs, a
 * local back-photo path, the name and ID number read from the card, and separate user-init copies
 * of name, ID number and a hold flag.
 */
package com.meituan.fd.xiaodai.ocr.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class OCRRecord {

    static {
        b.a("ba519372ffef1f55fe877df47edae076");
    }

    /**
     * ================================= 身份证地址相关
     * 缓存的正面身份证地址
     */
    public String fdIdCardFrontPhotoUrl;
    /**
     * 缓存的反面身份证地址
     */
    public String fdIdCardBackPhotoUrl;

    /**
     * 本地反面身份证地址
     */
    public String localFdIdCardBackPhotoPath;

    /**
     * =================================  OCR识别后，获取的基础信息
     */
    public String holdUrl;
    public String fdName;
    public String fdIdCard;
    public String goH5;

    public String userInitDatafdName;
    public String userInitDatafdIdCard;
    public boolean userInitDataneedHold;

    /**
     * Resets only the photo and recognized fields; the three userInitData fields keep their values
     * after this call.
     */
    public void clear() {
        fdIdCardFrontPhotoUrl = null;
        fdIdCardBackPhotoUrl = null;
        localFdIdCardBackPhotoPath=null;
        holdUrl = null;
        fdName = null;
        fdIdCard = null;
        goH5 = null;
    }

}
