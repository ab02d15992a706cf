/*
 * Holds one inline image for rich text, given either by image name or by url, with its size, a
 * link, a link action and kerning. The constructor derives type from which of these are set.
 */
package com.dianping.richtext.model;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class ImageModel {
    // stays 2 unless a size and an image name (0) or a url (1) are given
    public int type = 2;

    public String imageName;

    public String url;

    public float width;

    public float height;

    public String link;

    public String linkAction;

    public int kerning;

    static {
        b.a("d76e8b2360fb41b41e07ad8ab204d2ac");
    }

    public ImageModel(String imageName, String url, float width, float height, String link, String linkAction, int kerning) {
        this.imageName = imageName;
        this.url = url;
        this.width = width;
        this.height = height;
        this.link = link;
        this.linkAction = linkAction;
        this.kerning = kerning;
        // A zero or negative width or height keeps type 2 whatever else is set. When both a name
        // and a url are present the name wins: width 20, height 20, a name and a url give type 0.
        if (width > 0 && height > 0) {
            if (!TextUtils.isEmpty(imageName)) {
                type = 0;
            } else if (!TextUtils.isEmpty(url)) {
                type = 1;
            }
        }
    }

}
