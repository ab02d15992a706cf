/*
 * Fixes RequestHolder to TiledImageRequest so ImageLoader2 can cast its holders to this type.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.TiledImageRequest;

class ImageTask2 extends RequestHolder<TiledImageRequest> {
    static {
        com.meituan.android.paladin.b.a("b014bc4f0497b2ae18c924e385289008");
    }
}
