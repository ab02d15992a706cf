/*
 * A session type for local image requests; it adds only a static initializer to BaseSession.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.meituan.android.paladin.b;

class LocalSession extends BaseSession<LocalImageRequest> {
    static {
        b.a("b014bc4f0497b2ae18c924e385289008");
    }
}
