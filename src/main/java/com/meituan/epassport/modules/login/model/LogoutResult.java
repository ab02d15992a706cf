package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The data of /bizapi/logout: 1 when the server ended the session.
 */
@Keep
public class LogoutResult implements Serializable {

    public int result;

    public int getResult() {
        return result;
    }
}
