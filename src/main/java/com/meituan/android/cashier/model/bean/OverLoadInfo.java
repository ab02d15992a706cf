package com.meituan.android.cashier.model.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The pay server's word that it is overloaded: whether it is, what to say, and how long to wait (ms). */
@JsonBean
public class OverLoadInfo implements Serializable {
    private boolean status;
    private String message;
    private long timeout;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeout() {
        return timeout;
    }
}
