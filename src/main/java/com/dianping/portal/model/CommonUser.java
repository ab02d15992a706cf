/*
 * Public-field data holder for a user's name, mobile, email, avatar and token, with no logic of
 * its own.
 */
package com.dianping.portal.model;

import com.meituan.android.paladin.b;

//用户信息
public class CommonUser {

    static {
        b.a("500e2f82ef4e6597de09c5fbb23d7486");
    }

    public String username;
    public String mobile;
    public String email;
    public String avatar;
    public String token;
}
