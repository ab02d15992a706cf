/*
 * Shows a video's cover image, loading it on a background thread and caching bitmaps in an
 * LruCache keyed by path and id. setVideoInfo rebinds the view, and onAttachedToWindow starts a
 * load unless one is already running for the current key. A worker then fetches the cover through
 * SelectVideoUtil. Because a view can be rebound while a load runs, each result is checked against
 * the current path and id before it is shown. A configured default cover replaces failed loads.
 */
package com.meituan.doraemon.api.component.videopicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.LruCache;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.videopicker.util.SelectVideoUtil;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;

import java.util.concurrent.ConcurrentSkipListSet;

public class VideoCoverImageView extends AppCompatImageView {

    final String TAG = "VideoCoverImageView";

    /**
     * Volatile because the worker thread reads these fields to decide whether its result is still
     * wanted.
     */
    volatile String mVideoPath;
    volatile int mVideoId;
    private int mDefaultCover; //默认封面
    private LruCache<String, Bitmap> mCacheManager;

    /**
     * Holds the keys of loads in progress, so reattaching does not start a second load for the
     * same video. It is concurrent because worker threads remove keys.
     */
    final ConcurrentSkipListSet<String> mFetchingList = new ConcurrentSkipListSet<>(); //正在加载封面中

    volatile boolean mAttached;

    static {
        b.a("d8a8b1d3ec08bfdf0d1d2dcb32eb0fce");
    }

    public VideoCoverImageView(Context context) {
        super(context);
        initCacheManager();
    }

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.defaultcover});
        if (a != null){
            // Reads the defaultcover attribute. A value of 0 means it is unset, and then a failed
            // load leaves the image empty.
            mDefaultCover = a.getResourceId(0, 0);
            a.recycle();
        }
        initCacheManager();
    }


    private void initCacheManager(){
        //获取最大的运行内存
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The budget is in bytes because sizeOf returns each bitmap's byte count. With a 256 MB
        // heap limit, each view instance allows 32 MB of covers.
        int cacheSize = (int) (maxMemory / 8);
        mCacheManager = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void setVideoInfo(int videoId, String videoPath) {
        // Id 0 is ignored, and a matching id or an equal path counts as the same video, so
        // rebinding the same item neither clears nor reloads it.
        if (videoId == 0 || videoId == mVideoId || (videoPath != null && videoPath.equals(mVideoPath))) {
            return;
        }
        reset();
        mVideoId = videoId;
        mVideoPath = videoPath;
        if (mAttached) {
            fetchVideoCover();
        }
    }

    private void reset() {
        mVideoPath = null;
        mVideoId = 0;
        setImageBitmap(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Avoids a duplicate load while a worker for the same key is still running.
        // fetchVideoCover itself returns when nothing is bound.
        if (!mFetchingList.contains(getFetchKey(mVideoPath, mVideoId))) {
            fetchVideoCover();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    private void fetchVideoCover() {
        if (mVideoPath == null && mVideoId == 0) {
            return;
        }
        if (mCacheManager != null){
            // On a cache hit, the cover is shown at once and no worker starts.
            Bitmap bitmap = mCacheManager.get(getFetchKey(mVideoPath, mVideoId));
            if (bitmap != null){
                setImageBitmap(bitmap);
                return;
            }
        }

        // 开线程启动获取视频 VideoCover 任务
        mFetchingList.add(getFetchKey(mVideoPath, mVideoId));
        MCThreadUtil.execute(new FetchVideoCoverRunnable(mVideoPath, mVideoId));
    }

    private static String getFetchKey(String videoPath, int videoId) {
        // Path /a.mp4 with id 7 gives "/a.mp4#7". A null path becomes "null#7", so keys still
        // differ by id.
        return videoPath + "#" + videoId;
    }

    // 启动获取视频 VideoCover 任务线程
    private class FetchVideoCoverRunnable implements Runnable {

        private String videoPath;
        private int videoId;

        public FetchVideoCoverRunnable(String videoPath, int videoId) {
            this.videoPath = videoPath;
            this.videoId = videoId;
        }

        @Override
        public void run() {
            // Runs off the main thread. The cache is filled even if the view has since moved on,
            // so a later rebind to this video is a cache hit.
            final Bitmap bitmapCover = SelectVideoUtil.getVideoCover(getContext(), videoId, videoPath);
            if (bitmapCover != null) {
                if (mCacheManager != null){
                    mCacheManager.put(getFetchKey(videoPath, videoId), bitmapCover);
                }
                if (getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                    if (mAttached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread, because setVideoInfo may
                                // rebind the view between posting and running.
                                if (getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                                    setImageBitmap(bitmapCover);
                                }
                            }
                        });
                    } else {
                        MCLog.codeLog(TAG, "no longer attached");
                    }
                } else {
                    MCLog.codeLog(TAG, "video id or video path is changed");
                }

            } else {
                if (mDefaultCover != 0){
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                                setImageResource(mDefaultCover);
                            }
                        }
                    });
                }
                MCLog.codeLog(TAG, "fail to get video cover. video path=" + videoPath + " video id=" + videoId);
            }
            // Removed only after the result is handled, so a reattach in the meantime does not
            // start a second load.
            mFetchingList.remove(getFetchKey(videoPath, videoId));
        }
    }

}
