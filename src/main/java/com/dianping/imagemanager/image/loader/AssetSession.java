package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;
import com.meituan.android.paladin.b;

/**
 * An instance of this class represents a Session in {@link AssetImageLoader}
 */
class AssetSession extends BaseSession<AssetImageRequest> {
    static {
        b.a("11797e021c569c789d030383d1217759");
    }
}
