/*
 * Holds a device's fingerprint capability as read from JSON. finger_type takes one of the three
 * constants below, canUseFingerprintVerify reduces it to a yes/no answer, and finger_locked_desc
 * carries a text description alongside it.
 */
package com.meituan.android.paybase.fingerprint.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class FingerprintStatus implements Serializable {

    private static final long serialVersionUID = -2088631398089464115L;

    /*其他非常见情况，不可使用指纹*/
    public static final int CAN_NOT_USE = 0;
    /*拥有（Google TEE）指纹证书，可通过指纹方式进行鉴权*/
    public static final int USE_GOOGLE = 1;
    /*拥有（Soter）指纹证书，可通过指纹方式进行鉴权*/
    public static final int USE_SOTER = 2;

    @SerializedName("finger_type")
    private int fingerType;

    @SerializedName("finger_locked_desc")
    private String lockedDesc;

    public int getFingerType() {
        return fingerType;
    }

    public void setFingerType(int fingerType) {
        this.fingerType = fingerType;
    }

    /**
     * 该机型/系统是否可以使用指纹验证
     */
    public boolean canUseFingerprintVerify() {
        // Any value other than CAN_NOT_USE returns true. That covers USE_GOOGLE and USE_SOTER, and
        // also any unlisted number the JSON might carry.
        return fingerType != CAN_NOT_USE;
    }

    public String getLockedDesc() {
        return lockedDesc;
    }

    public void setLockedDesc(String lockedDesc) {
        this.lockedDesc = lockedDesc;
    }
}
