/*
 * Specializes RequestHolder to ScaledImageRequest; ThreadedImageLoader creates these holders and
 * drains their request items after decoding.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.ScaledImageRequest;

public class ImageRequestHolder extends RequestHolder<ScaledImageRequest> {
    static {
        com.meituan.android.paladin.b.a("6fbc49ae88e976ab76a81415b0c59944");
    }
}
