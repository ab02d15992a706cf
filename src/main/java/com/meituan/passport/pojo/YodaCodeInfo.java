package com.meituan.passport.pojo;

/**
 * What a code check gives back: the response code that proves the check passed.
 */
public class YodaCodeInfo {
    public String code;
}
