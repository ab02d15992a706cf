package com.meituan.passport.pojo;

import com.meituan.passport.clickaction.ParamHolder;

/**
 * One named request value (a header, extra or field), read when the request is built.
 */
public class KeyValue {

    public final String key;
    public final ParamHolder<String> value;

    public KeyValue(String key, ParamHolder<String> value) {
        this.key = key;
        this.value = value;
    }
}
