/*
 * Base response model holding the server's needVerify block; its getter and setter are spelled
 * NeedVerity while the field is needVerify.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;

@Keep
public class DataBaseModel implements Serializable {
    private NeedVerify needVerify;

    static {
        b.a("323752488c389e808da6750f93c41529");
    }

    public NeedVerify getNeedVerity() {
        return needVerify;
    }

    public void setNeedVerity(NeedVerify needVerity) {
        this.needVerify = needVerity;
    }
}
