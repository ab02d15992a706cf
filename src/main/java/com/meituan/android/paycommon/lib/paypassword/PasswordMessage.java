package com.meituan.android.paycommon.lib.paypassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The pay server's answer to a pay password request (set, reset, modify, verify, SMS code): its text. */
@JsonBean
public class PasswordMessage implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
