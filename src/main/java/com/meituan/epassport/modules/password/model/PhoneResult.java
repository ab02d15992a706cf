package com.meituan.epassport.modules.password.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The data of a find-password or phone step: 1 when the step went through.
 */
@Keep
public class PhoneResult implements Serializable {

    public int result;

    public int getResult() {
        return result;
    }
}
