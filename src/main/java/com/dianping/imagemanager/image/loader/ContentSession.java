/*
 * Specializes the base session for content image requests, adding no fields or methods.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.ContentImageRequest;
import com.meituan.android.paladin.b;

public class ContentSession extends BaseSession<ContentImageRequest> {
    static {
        b.a("6fbc49ae88e976ab76a81415b0c59944");
    }
}
