/*
 * Classifies file names by suffix: .tpa marks a voice mail file, and .jpg or .png marks a picture.
 */
package com.sankuai.xm.login.util;

import android.text.TextUtils;

public class FileNameMatchHelper {
    public static final String SUFFIX_VOICE_MAIL = ".tpa";

    public static final String SUFFIX_JPG = ".jpg";
    public static final String SUFFIX_PNG = ".png";

    /**
     * Null or empty names give false. The match is case-sensitive, so "a.TPA" does not count as a
     * voice mail file.
     */
    public static boolean isVoiceMailFile(String filename) {
        boolean ret = false;
        if (filename != null && !TextUtils.isEmpty(filename)) {
            if (filename.endsWith(SUFFIX_VOICE_MAIL)) {
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }
    /**
     * Follows the same rules as isVoiceMailFile: "x.png" gives true, while "x.PNG" and "x.jpeg"
     * give false.
     */
    public static boolean isPicture(String filename) {
        boolean ret = false;
        if (filename != null && !TextUtils.isEmpty(filename)) {
            if (filename.endsWith(SUFFIX_JPG) || filename.endsWith(SUFFIX_PNG)) {
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
