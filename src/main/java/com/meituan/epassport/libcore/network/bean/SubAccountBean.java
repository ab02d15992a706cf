package com.meituan.epassport.libcore.network.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The data of a sub-account sign-up (the account it made); the sub-account query answers with its
 * BizAcctInfoTOBean.
 */
@Keep
public class SubAccountBean implements Serializable {

    private BizAcctInfoTOBean bizAcctInfoTO;

    /** The account the sign-up made. */
    public BizAcctInfoTOBean getBizAcctInfoTO() {
        return bizAcctInfoTO;
    }

    /**
     * Login, display name, and the phone with its country code (as text, e.g. "86").
     */
    @Keep
    public static class BizAcctInfoTOBean implements Serializable {
        private int dpID;
        private String login;
        private String name;
        private String interCode;
        private String phone;

        /** The account's id on the merchant side. */
        public int getDpID() {
            return dpID;
        }

        public String getLogin() {
            return login;
        }

        public String getName() {
            return name;
        }

        public String getInterCode() {
            return interCode;
        }

        public String getPhone() {
            return phone;
        }
    }
}
