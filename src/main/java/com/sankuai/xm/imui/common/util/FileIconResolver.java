/*
 * Maps a file name to a drawable resource id for its file-type icon. It tests the lower-cased name
 * against a fixed series of extension patterns, and the first pattern that matches decides the
 * icon. Every chosen resource id is passed through b.a before it is returned.
 */
package com.sankuai.xm.imui.common.util;

import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.Locale;

public class FileIconResolver {
    static {
        b.a("328361a3206ec059dc52aee9ffe5bfa2");
    }

    /**
     * 根据文件名称,判断获取文件图标
     *
     * @param name 文件名
     * @return 文件对应的图标资源id
     */
    public static int getFileIconRes(String name) {
        // An empty or null name has no extension to test, so it gets the default icon straight
        // away.
        if (TextUtils.isEmpty(name)) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_default);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](bmp|gif|jpg|png|tiff|jpeg)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_picture);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](pdf)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_pdf);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](zip|7z|rar)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_zip);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](3gpp|asf|wmv|avi|flv|f4v|mkv|mov|mp4|m4a|mpeg|mpg|ts|ogg|mts|wma|rm|rmvb|webm)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_video);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](mp2|wav|mp3|au|wma|aif)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_aidio);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](doc|docx|dotx|dot|dotm)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_doc);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](ppt|pptx|pps|ppsx|potx|pot|pptm|potm|ppsm)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_ppt);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](xls|xlsx|xlsm|xlm|xlsb)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_xls);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(
                ".*[\\.](text|txt|html|htm|htmlx|js|java|c|cpp|go|py|ry|swift|ruby|oc|m|h|css|cs|jsp|asp|php|markdown|sass|scss|less|lisp|sql|sh|bash|json)")) {
            // Plain-text and source-code extensions share the default icon, the same one used for
            // empty names and unmatched extensions.
            return b.a(R.drawable.xm_sdk_rhino_ic_file_default);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](ai|eps)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_ai);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](numbers)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_numbers);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](psd)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_ps);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](key)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_key);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](sketch)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_sketch);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](pages)")) {
            return b.a(R.drawable.xm_sdk_rhino_ic_file_pages);
        } else if (name.toLowerCase(Locale.ENGLISH).matches(".*[\\.](xmdoc|md)")) {
            // Both .xmdoc and .md map to the xmdoc icon.
            return b.a(R.drawable.xm_sdk_rhino_ic_file_xmdoc);
        } else {
            // Names with no dot or an unlisted extension, such as "README" or "a.exe", fall
            // through to the default icon.
            return b.a(R.drawable.xm_sdk_rhino_ic_file_default);
        }
    }
}
