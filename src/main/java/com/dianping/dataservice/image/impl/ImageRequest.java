package com.dianping.dataservice.image.impl;

import com.dianping.dataservice.BasicRequest;

/**
 * A picture to fetch by url, with its kind (0 a photo, 1 a thumbnail) and whether only the cache
 * may answer.
 */
public class ImageRequest extends BasicRequest {
    private final int type;
    private final boolean cacheOnly;

    public ImageRequest(String url, int type, boolean cacheOnly) {
        super(url);
        this.type = type;
        this.cacheOnly = cacheOnly;
    }

    public boolean cacheOnly() {
        return cacheOnly;
    }
}
