/*
 * Declares two public string constants whose values are the account login and logout action
 * strings.
 */
package com.dianping.action;

import com.meituan.android.paladin.b;

public class AccountAction
{
    static {
        b.a("459c39e8c6d16cb81c91bd4408598096");
    }
    
    public static final String ACCOUNT_LOGIN = "com.dianping.account.login";
    public static final String ACCOUNT_LOGOUT = "com.dianping.account.logout";
}
