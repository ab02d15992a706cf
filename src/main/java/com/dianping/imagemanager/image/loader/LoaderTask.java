package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

/**
 * A loader's work on one holder, run on the loader's pool.
 */
abstract class LoaderTask<Request extends BaseImageRequest, Holder extends RequestHolder<Request>> implements Runnable {
    public final Holder requestHolder;

    public LoaderTask(Holder requestHolder) {
        this.requestHolder = requestHolder;
    }
}
