package com.meituan.android.yoda.bean;

import com.meituan.android.yoda.retrofit.Error;

import java.util.HashMap;

/**
 * The verification server's answer: status 1 with its data, or another status with an error.
 */
public class YodaResult {

    public int status;

    public HashMap<String, Object> data;

    public Error error;

    @Override
    public String toString() {
        return "YodaResult{status=" + status + ", data=" + data + ", error=" + error + '}';
    }
}
