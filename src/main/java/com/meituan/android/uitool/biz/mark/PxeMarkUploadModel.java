/*
 * Payload shape for uploading marks: an id, a list of positioned text marks, a mis string,
 * screenshot bytes and a machine_type that defaults to android.
 */
package com.meituan.android.uitool.biz.mark;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.List;

@Keep
public class PxeMarkUploadModel {

    static {
        b.a("f14874c5977a8955294aa64ad1cfb6de");
    }

    @Keep
    public static class MarkItem {
        public float left;
        public float top;
        public String content;
    }

    public long id;
    public List<MarkItem> marks;
    public String mis;
    public String machine_type = "android";
    public byte[] screenshot;
}
