package com.meituan.epassport.libcore.network.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The data of a sub-account sign-up; the sub-account query answers with its BizAcctInfoTOBean.
 */
@Keep
public class SubAccountBean implements Serializable {

    /**
     * Login, display name, and the phone with its country code (as text, e.g. "86").
     */
    @Keep
    public static class BizAcctInfoTOBean implements Serializable {
        private String login;
        private String name;
        private String interCode;
        private String phone;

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
