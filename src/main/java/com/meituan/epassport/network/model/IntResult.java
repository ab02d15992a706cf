package com.meituan.epassport.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A data body that is one number: 1 when the change went through.
 */
@Keep
public class IntResult implements Serializable {

    public int result;

    public int getResult() {
        return result;
    }
}
