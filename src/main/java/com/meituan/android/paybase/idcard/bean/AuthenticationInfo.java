package com.meituan.android.paybase.idcard.bean;

import java.io.Serializable;

/** The pay server's answer on the account's real name: 1 when it is verified, with its ID card's holder. */
public class AuthenticationInfo implements Serializable {

    private int isAuthenticated;
    private IdentityCardInfo identityCardInfo;

    public int getIsAuthenticated() {
        return isAuthenticated;
    }

    public IdentityCardInfo getIdentityCardInfo() {
        return identityCardInfo;
    }

    /** The verified ID card as the server shows it. */
    public static class IdentityCardInfo implements Serializable {
        private String userName;

        public String getUserName() {
            return userName;
        }
    }
}
