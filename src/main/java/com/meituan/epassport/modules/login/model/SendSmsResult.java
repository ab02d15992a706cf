package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The data of a send-code request (SMS or voice): 1 when the code went out.
 */
@Keep
public class SendSmsResult implements Serializable {

    public int result;

    public int getResult() {
        return result;
    }
}
