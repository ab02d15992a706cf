package com.meituan.epassport.modules.password.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The accounts that a phone number or tenant holds, as the find-password flow lists them:
 * each with its login and its part key ("0" or empty for none).
 */
@Keep
public class AccInfo implements Serializable {

    private List<Account> list;

    public List<Account> getList() {
        return list;
    }

    @Keep
    public static class Account implements Serializable {
        public String login;
        public String part_key;
    }
}
