package com.meituan.android.paybase.idcard.bean;

import java.io.Serializable;

/** The pay server's check of the two uploaded sides against the account's real name: 1 when it passes. */
public class AuthenticationResult implements Serializable {

    private int isAccessed;

    public int getIsAccessed() {
        return isAccessed;
    }
}
