/*
 * Loads local images, each holder in one task on a small pool of its own. The task decodes once,
 * at the largest size the holder's requests ask for, then serves every waiting request in turn.
 * loadImage instead decodes one request directly on the caller's thread, at that request's own
 * size.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.image.loader.decode.task.CachedFileDecoder;
import com.dianping.imagemanager.image.loader.decode.task.CachedUriDecoder;
import com.dianping.imagemanager.imagedecode.ImageDecoder;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.SimpleImageRequest;

import java.util.Iterator;

/**
 * Loads a {@link SimpleImageRequest}: a content uri through the content resolver, anything else
 * as a local file.
 */
class SimpleImageLoader extends AbstractImageLoader<SimpleImageRequest, RequestHolder<SimpleImageRequest>> {

    /**
     * Built on the first getInstance call; class initialization makes that happen once.
     */
    private static class InstanceHolder {
        static final SimpleImageLoader INSTANCE = new SimpleImageLoader();
    }

    public static SimpleImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SimpleImageLoader() {
        super(1, 2);
    }

    @Override
    public RequestHolder createTask() {
        return new RequestHolder<SimpleImageRequest>();
    }

    @Override
    protected void submitRequest(RequestHolder requestHolder) {
        requestHolder.setState(SessionState.PENDING);
        startTask(new LoaderTask<SimpleImageRequest, RequestHolder<SimpleImageRequest>>(requestHolder) {
            @Override
            public void run() {
                // Cancel may have emptied the holder before the task ran.
                if (requestHolder.isCancelled() || requestHolder.getState() == SessionState.FINISHED) {
                    return;
                }
                // Decoded without the holder's lock; requests accepted meanwhile are still served
                // below with this result, which was decoded at the size known when decoding began.
                ImageResult result = decode(requestHolder.request, requestHolder.getHeight(), requestHolder.getWidth());
                synchronized (requestHolder) {
                    Iterator<RequestItem<SimpleImageRequest>> iterator = requestHolder.getItemIterator();
                    while (iterator.hasNext()) {
                        RequestItem<SimpleImageRequest> item = iterator.next();
                        item.result = result.isSucceed() ? processResult(item.request, result) : result;
                        destroyLoader(item.result.isSucceed() ? 3 : 4, item);
                        requestHolder.removeItem(iterator);
                    }
                }
            }
        });
    }

    @Override
    protected void finishRequest(RequestHolder requestHolder) {
        // Nothing is stopped: a decode already running still ends, then finds no items to serve.
        requestHolder.setState(SessionState.FINISHED);
    }

    @Override
    protected ImageResult loadImage(BaseImageRequest request) {
        ImageResult result = decode(request, request.getHeight(), request.getWidth());
        return result.isSucceed() ? processResult((SimpleImageRequest) request, result) : result;
    }

    private ImageResult decode(BaseImageRequest request, int height, int width) {
        ImageUri uri = request.getImageUri();
        // Content uris are read through their original uri, everything else through the resolved
        // file path.
        ImageDecoder decoder = uri.getType() == ImageUri.Type.CONTENT
                ? new CachedUriDecoder(uri.getOriginalUri()) : new CachedFileDecoder(uri.getResolvedPath());
        // The request's priority serves as the mode, as RequestHolder.getMode does.
        ImageResult result = new DecodeHelper().decode(decoder, request.getPriority(), request.getUrl(), height, width,
                request.isMemoryCacheAllowed(), request.getCacheBucket());
        return result.setRotation(1);
    }
}
