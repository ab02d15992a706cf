/*
 * Holds the reply to a face login apply call: an int code, a message read from the msg key, a
 * type, and a RealData read from the data key that carries jumpUrl, action, requestCode and
 * userTicket.
 */
package com.meituan.passport.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

/**
 * Login for face
 */

public class FaceLoginApplyResult {

    public int code;

    @SerializedName("data")
    public RealData realData;

    @SerializedName("msg")
    public String message;

    public String type;

    static {
        b.a("6090551a04bb5010798488b63c77fe96");
    }

    public class RealData {
        public String jumpUrl;

        public String action;

        public String requestCode;

        public String userTicket;
    }
}
