package com.meituan.passport.pojo;

/**
 * The outcome of binding a QQ or WeChat account to the signed-in user: whether it is bound, and
 * the bound account's nickname.
 */
public class BindStatus {
    public boolean bound;
    public String nickname;
}
