package com.meituan.passport.pojo;

/**
 * A phone number as typed, with its country code.
 */
public class Mobile {

    public String number;
    public String countryCode;
}
