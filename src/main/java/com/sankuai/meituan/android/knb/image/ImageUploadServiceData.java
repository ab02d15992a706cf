/*
 * Holds an uploaded image's file key and the original file's name, size and link.
 */
package com.sankuai.meituan.android.knb.image;

import com.meituan.android.paladin.b;

public class ImageUploadServiceData {
    public String fileKey;
    public String originalFileName;
    //original file meta info
    public long originalFileSize;

    public String originalLink;

    static {
        b.a("ba40e31e19ee2dfb362ded651a162776");
    }
}
