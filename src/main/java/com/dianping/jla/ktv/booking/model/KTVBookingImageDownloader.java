/*
 * Downloads a list of image URLs as square images of the given width and reports all results
 * together once every submitted request has ended. download resets the shared arrays, submits one
 * request per non-empty URL and counts them in mRequestCount. A per-index listener decrements that
 * count on success, failure or cancel, and the last one to finish hands mBitmapList to the
 * callback. The delivered array keeps the input order, with null where the URL was empty or no
 * bitmap came back. stopDownload cancels the requests of the latest download call.
 */
package com.dianping.jla.ktv.booking.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.List;

/**
 * KTV预订图片下载模型
 */
public class KTVBookingImageDownloader {
    /**
     * Requests indexed by URL position. A slot is nulled once its download succeeds.
     */
    private BaseImageRequest[] mLoadImageRequestList;
    private Bitmap[] mBitmapList;
    /**
     * Number of submitted requests not yet finished. When it reaches 0, the callback fires.
     */
    private int mRequestCount;

    /**
     * Maps each request to its listener, so stopDownload cancels with the same pair that was
     * submitted.
     */
    private HashMap<BaseImageRequest, DownloadListener2> mTaskHashMap;
    private KTVImageDownloadListener mImageDownloadListener;

    static {
        b.a("458b666ae9cc02b2d4d3435619503855");
    }

    public interface KTVImageDownloadListener {
        void onImageDownloadComplete(Bitmap[] bitmaps);
    }

    private class KTVBookingImageDownloadListener implements DownloadListener2 {

        /**
         * Position in the URL list. It places the bitmap and finds this listener's request slot.
         */
        private int mIndex;

        KTVBookingImageDownloadListener(int index) {
            mIndex = index;
        }

        @Override
        public void onDownloadStarted(BaseImageRequest biImageRequest) {

        }

        @Override
        public void onDownloadSucceed(BaseImageRequest biImageRequest, ImageResult dReperQuestResponse) {
            // Ignores callbacks for a request no longer in its slot, such as one from an earlier
            // download call whose arrays have since been replaced.
            if (biImageRequest != mLoadImageRequestList[mIndex]) {
                return;
            }

            // Nulling the slot makes a repeated success callback for this request fail the check
            // above.
            mLoadImageRequestList[mIndex] = null;
            // Only a non-null bitmap is stored. Otherwise the slot stays null, but the request
            // still counts as finished.
            if (dReperQuestResponse != null && dReperQuestResponse.getBitmap() instanceof Bitmap
                    && mBitmapList != null && mBitmapList.length > mIndex) {
                mBitmapList[mIndex] = dReperQuestResponse.getBitmap();
            }

            handleCompleteRequest();
        }

        @Override
        public void onDownloadFailed(BaseImageRequest biImageRequest, ImageResult downloadContent) {
            if (biImageRequest != mLoadImageRequestList[mIndex]) {
                return;
            }

            handleCompleteRequest();
        }

        @Override
        public void onDownloadCanceled(BaseImageRequest biImageRequest) {
            if (biImageRequest != mLoadImageRequestList[mIndex]) {
                return;
            }

            handleCompleteRequest();
        }

        @Override
        public void onDownloadProgress(BaseImageRequest biImageRequest, int i, int i1) {

        }

        /**
         * Called once per finished request. For example, with three submitted requests the third
         * completion moves the count from 1 to 0 and delivers the array.
         */
        private void handleCompleteRequest() {
            mRequestCount--;
            if (mRequestCount == 0 && mImageDownloadListener != null) {
                mImageDownloadListener.onImageDownloadComplete(mBitmapList);
            }
        }
    }

    /**
     * 启动下载队列
     * @param urls 图片链接
     * @param listener 回调
     */
    public void download(List<String> urls, KTVImageDownloadListener listener, int uiWidth) {
        // Null or empty input returns without calling the listener and leaves the state of any
        // earlier call untouched.
        if (urls == null || urls.isEmpty()) {
            return;
        }

        mImageDownloadListener = listener;
        mRequestCount = 0;
        int urlCount = urls.size();
        mBitmapList = new Bitmap[urlCount];
        mTaskHashMap = new HashMap<>();
        mLoadImageRequestList = new BaseImageRequest[urlCount];

        for (int index = 0; index < urlCount; index++) {
            // An empty URL gets no request; its slot stays null and scheduling moves on.
            if (TextUtils.isEmpty(urls.get(index))) {
                continue;
            }

            NetworkImageRequest.Builder imageRequestBuilder = new NetworkImageRequest.Builder(urls.get(index));
            imageRequestBuilder.setPriority(0);
            imageRequestBuilder.setExpiry(DPImageView.CacheType.DAILY.getValidtime());
            imageRequestBuilder.setWidth(uiWidth);
            imageRequestBuilder.setHeight(uiWidth);
            mLoadImageRequestList[index] = imageRequestBuilder.build();

            KTVBookingImageDownloadListener downloadListener = new KTVBookingImageDownloadListener(index);
            mTaskHashMap.put(mLoadImageRequestList[index], downloadListener);
            ImageDownloader.getInstance().submit(mLoadImageRequestList[index], downloadListener);
            mRequestCount++;
        }

        // If every URL was empty, nothing was submitted, so the listener is called here at once
        // with an all-null array of the input's size.
        if (mRequestCount == 0 && mImageDownloadListener != null) {
            mImageDownloadListener.onImageDownloadComplete(mBitmapList);
        }
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        if (mLoadImageRequestList == null) {
            return;
        }

        for (int index = 0, length = mLoadImageRequestList.length; index < length; index++) {
            ImageDownloader.getInstance().cancel(mLoadImageRequestList[index], mTaskHashMap.get(mLoadImageRequestList[index]));
        }
    }
}
