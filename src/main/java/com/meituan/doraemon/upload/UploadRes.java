/*
 * Result of an upload: a Status, either SUCCESS with code 0 or FAIL with -1, and the returned
 * path.
 */
package com.meituan.doraemon.upload;

import com.meituan.android.paladin.b;

public class UploadRes {

    static {
        b.a("83acea497392fb7f187bffaa873a95fe");
    }

    public enum Status {
        SUCCESS(0),
        FAIL(-1);
        private int code;
        Status(int code) {
            this.code = code;
        }
    }

    public Status status;
    public String path; // 上传后返回的路径

}
