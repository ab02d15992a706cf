/*
 * Holds a face-collection response: string code, msg and type, an int status, and a nested
 * FaceResult with a show flag, an int openStatus and a string-to-string content map.
 */
package com.meituan.passport.pojo.response;

import com.meituan.android.paladin.b;

import java.util.Map;

/**
 * 采集返回对象
 */

public class FaceCollectResult {
    public String code;

    public String msg;

    public String type;

    public FaceResult data;

    public int status;

    static {
        b.a("38ba2c1003565999017893e71b85619f");
    }

    public class FaceResult {
        public boolean show;

        public int openStatus;

        public Map<String, String> content;
    }
}
