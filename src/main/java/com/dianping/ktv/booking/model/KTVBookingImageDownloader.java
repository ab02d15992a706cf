/*
 * Downloads a list of image URLs at once and reports them together. download builds one request
 * per non-empty URL, gives each its own callback bound to that URL's position, and counts how many
 * requests are outstanding. Each callback lowers the shared counter when its request succeeds,
 * fails or is canceled; a success also stores the bitmap in the slot that matches the URL's
 * position. When the counter reaches zero the listener receives the whole array, where empty URLs
 * and unsuccessful downloads stay null. Each download call replaces the arrays, map, counter and
 * listener.
 */
package com.dianping.ktv.booking.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.c;
import com.dianping.imagemanager.utils.downloadphoto.d;
import com.dianping.imagemanager.utils.downloadphoto.e;
import com.dianping.imagemanager.utils.downloadphoto.h;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.List;

public class KTVBookingImageDownloader {
    /**
     * 获得每一个结果的Bitmap回调接口
     */
    public interface KTVImageDownloadListener {
        /**
         * 回调，当所有请求的下载都已执行完成
         *
         * @param mLoadBitmapList 结果bitmap数组，无结果的若干项为空
         */
        void onImageDownloadComplete(Bitmap[] mLoadBitmapList);
    }

    /**
     * Indexed like urlList. A slot stays null for an empty URL and is set back to null after its
     * request succeeds.
     */
    private BaseImageRequest[] mLoadImageRequestList; //保存所有网络请求实例的数组
    /**
     * Keeps the exact callback object that was registered with each request, so stopDownload can
     * pass that same object back.
     */
    private HashMap<BaseImageRequest, e>
            mTaskHashMap; //保存请求实例和请求回调的映射
    private Bitmap[] mBitmapList; //保存所有结果bitmap的数组
    /**
     * Incremented once per issued request and decremented once per finished one in
     * handleCompleteRequest; reaching zero triggers the completion callback.
     */
    private int mRequestCount; //未返回的下载请求的数量
    private KTVImageDownloadListener mImageDownloadListener; //下载回调

    static {
        b.a("3ffe3b8c62fbda7d3c0db219773e6c8d");
    }

    public KTVBookingImageDownloader() {

    }

    /**
     * 提交一组bitmap下载的请求
     *
     * @param urlList  网络资源列表
     * @param listener 回调
     */
    public void download(List<String> urlList, KTVImageDownloadListener listener, int imageWidth) {
        // A null or empty list returns without ever calling the listener. A list made only of
        // empty strings still completes (see below).
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        mImageDownloadListener = listener;
        mRequestCount = 0;
        mBitmapList = new Bitmap[urlList.size()];
        mTaskHashMap = new HashMap<>();
        mLoadImageRequestList = new BaseImageRequest[urlList.size()];
        for (int i = 0; i < mLoadImageRequestList.length; ++i) {
            if (TextUtils.isEmpty(urlList.get(i))) {
                //空数据直接忽略,不去下载，不返回，继续执行整个加载过程。
                continue;
            }
            h.a builder = new h.a(urlList.get(i))
                    .c(0)
                    .a(DPImageView.CacheType.DAILY.getValidtime())
                    .a(imageWidth)
                    .b(imageWidth);

            mLoadImageRequestList[i] = builder.a();
            // The callback keeps index i so the result lands in the same position as its URL. For
            // ["x", "", "y"], requests go into slots 0 and 2 and mRequestCount ends at 2.
            KTVBookingImageDownloadListener downloadListener = new KTVBookingImageDownloadListener(
                    i);
            mTaskHashMap.put(mLoadImageRequestList[i], downloadListener);
            c.a().a(mLoadImageRequestList[i], downloadListener);
            mRequestCount++;
        }
        // If every URL was empty, no request was issued and no callback will ever arrive.
        // Completion is therefore reported here, synchronously, with an all-null array.
        if (mRequestCount == 0 && mImageDownloadListener != null) {
            mImageDownloadListener.onImageDownloadComplete(mBitmapList);
        }
    }

    /**
     * 停止下载所有请求
     */
    public void stopDownload() {
        if (mLoadImageRequestList == null) {
            return;
        }
        // Walks every slot, including null ones left by empty URLs or finished successes.
        for (int i = 0, length = mLoadImageRequestList.length; i < length; ++i) {
            c.a()
                    .b(mLoadImageRequestList[i], mTaskHashMap.get(mLoadImageRequestList[i]));
        }
    }

    /**
     * Callback tied to one slot index. It reacts only when the reported request is the same object
     * currently stored in that slot.
     */
    private class KTVBookingImageDownloadListener implements e {

        private int mIndex;

        KTVBookingImageDownloadListener(int index) {
            mIndex = index;
        }

        @Override
        public void onDownloadStarted(BaseImageRequest request) {
        }

        @Override
        public void onDownloadProgress(BaseImageRequest request, int currentTotal,
                int imageSize) {
        }

        @Override
        public void onDownloadFailed(BaseImageRequest request, d result) {
            // A failure counts as finished, but the bitmap slot stays null.
            if (request == mLoadImageRequestList[mIndex]) {
                handleCompleteRequest();
            }
        }

        @Override
        public void onDownloadCanceled(BaseImageRequest request) {
            if (request == mLoadImageRequestList[mIndex]) {
                handleCompleteRequest();
            }
        }

        @Override
        public void onDownloadSucceed(BaseImageRequest request, d result) {
            if (request == mLoadImageRequestList[mIndex]) {
                // The slot is cleared before completion is counted, so a later callback for this
                // request no longer passes the identity check.
                mLoadImageRequestList[mIndex] = null; //回收内存
                // The bitmap is stored only if the result holds a Bitmap and the index fits the
                // current array.
                if (result != null && result.h() instanceof Bitmap
                        && mBitmapList != null && mBitmapList.length > mIndex) {
                    mBitmapList[mIndex] = result.h();
                }
                handleCompleteRequest();
            }
        }

        private void handleCompleteRequest() {
            // Pre-decrement: with two requests, the first completion leaves 1, and the second
            // leaves 0 and fires the listener once.
            if (--mRequestCount == 0 && mImageDownloadListener != null) {
                mImageDownloadListener.onImageDownloadComplete(mBitmapList);
            }
        }
    }
}
