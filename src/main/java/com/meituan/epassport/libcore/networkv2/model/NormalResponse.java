/*
 * Token response model that adds a single string result, which has a getter but no setter.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;

@Keep
public class NormalResponse extends TokenBaseModel implements Serializable {
    private String result;

    static {
        b.a("3d5353ac23d758d5d0496d7a5735ceae");
    }

    public String getResult() {
        return result;
    }

}
