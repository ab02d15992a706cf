/*
 * Response shape for the picture-detail fetch: a status, a message and a data block whose img url
 * is loaded into the overlay.
 */
package com.meituan.android.uitool.biz.mark;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class PxeMarkPicModel {
    static {
        b.a("9edf3ec41b7664bff783d3eb077cd0cf");
    }

    @Keep
    public class DataModel {
        public String name;
        public String img;
        public long id;
    }

    public int status;
    public DataModel data;
    public String message;
}
