/*
 * Token response model that adds needAcctSwitch, a list of NeedAcctSwitch entries; the mobile
 * login call returns this type.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;
import java.util.List;

@Keep
public class MobileSwitchResponse extends TokenBaseModel implements Serializable {
    public List<NeedAcctSwitch> needAcctSwitch;

    static {
        b.a("3b7e5ad802f95b604eabe9546bed9e39");
    }

    public List<NeedAcctSwitch> getNeedAcctSwitch() {
        return needAcctSwitch;
    }
}
