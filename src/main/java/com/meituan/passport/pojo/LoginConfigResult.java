package com.meituan.passport.pojo;

/**
 * The login configuration the server answers, handed to a LoginConfigListener.
 */
public class LoginConfigResult {
}
