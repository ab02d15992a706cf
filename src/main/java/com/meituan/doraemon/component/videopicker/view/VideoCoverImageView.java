/*
 * An ImageView that shows a video's cover, loading it off the UI thread and caching the results.
 * setVideoInfo stores the current id and path. A fetch starts then if the view is attached, or
 * later in onAttachedToWindow. fetchVideoCover shows a cache hit at once; otherwise it records the
 * key in mFetchingList and hands a FetchVideoCoverRunnable to a worker. The runnable captures the
 * id and path at scheduling time and posts the bitmap back only if they still match the view's
 * current fields, so a reused view does not show a stale cover.
 */
package com.meituan.doraemon.component.videopicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.videopicker.util.SelectVideoUtil;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.concurrent.ConcurrentSkipListSet;

public class VideoCoverImageView extends ImageView {
    final String TAG = "VideoCoverImageView";

    private LruCache<String, Bitmap> mCacheManager; // 需要有个地方释放
    /**
     * Volatile because these fields are written on the UI thread and read by fetch runnables on
     * worker threads.
     */
    volatile String mVideoPath;
    volatile int mVideoId;
    volatile boolean mAttached;
    /**
     * Holds the keys of fetches in flight, so re-attaching does not start a duplicate load for the
     * same video.
     */
    final ConcurrentSkipListSet<String> mFetchingList = new ConcurrentSkipListSet<>();

    private int mDefaultCover;

    static {
        b.a("df95677e38b095e8618882dcd5a453f3");
    }

    public VideoCoverImageView(Context context) {
        super(context);
        initCacheManager();
    }

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the defaultcover attribute. Views built from code keep
        // mDefaultCover at 0 and show nothing when a fetch fails.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.defaultcover});
        if (typedArray != null) {
            mDefaultCover = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }
        initCacheManager();
    }

    private void initCacheManager() {
        // 可以把cache池放到一个static变量中，多个图片共用一个pool
        int maxMemorySize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCacheManager = new LruCache<String, Bitmap>(maxMemorySize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void setVideoInfo(int videoId, String videoPath) {
        // A change is ignored if either the id or the path matches the current one.
        if (videoId == 0 || videoId == mVideoId || (videoPath != null && videoPath.equals(mVideoPath))) {
            return;
        }

        // Clears the old image first so the previous video's cover is not shown while the new one
        // loads.
        reset();
        mVideoId = videoId;
        mVideoPath = videoPath;

        if (mAttached) {
            // 当图片可见的时候才去获取封面
            fetchVideoCover();
        }
    }

    private void reset() {
        mVideoPath = null;
        mVideoId = 0;
        this.setImageBitmap(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // 已经在获取图片的不用重复获取
        if (!mFetchingList.contains(getFetchKey(mVideoPath, mVideoId))) {
            // 当onAttachedToWindow调用，图片可见，之后图片的信息才被赋值
            // 所以需要在这里获取图片
            fetchVideoCover();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    private void fetchVideoCover(){
        // There is nothing to load until setVideoInfo has supplied an id or a path.
        if (mVideoPath == null && mVideoId == 0) {
            return;
        }

        if (mCacheManager != null) {
            Bitmap cachedBitmap = mCacheManager.get(getFetchKey(mVideoPath, mVideoId));
            if (cachedBitmap != null) {
                this.setImageBitmap(cachedBitmap);
                return;
            }
        }

        mFetchingList.add(getFetchKey(mVideoPath, mVideoId));
        MCThreadUtil.execute(new FetchVideoCoverRunnable(mVideoPath, mVideoId));
    }

    /**
     * Combines both identifiers, so a path "/sdcard/a.mp4" with id 12 gives "/sdcard/a.mp4#12". A
     * null path becomes "null#12".
     */
    private static String getFetchKey(String path, int id) {
        return path + "#" + id;
    }

    private class FetchVideoCoverRunnable implements Runnable {
        private String videoPath;
        private int videoId;

        public FetchVideoCoverRunnable(String videoPath, int videoId) {
            this.videoPath = videoPath;
            this.videoId = videoId;
        }

        // 必须把获取图片和设置图片逻辑写在一起，避免判断之后，图片信息有变更
        @Override
        public void run() {
            final Bitmap bitmap = SelectVideoUtil.getVideoCover(getContext(), videoId, videoPath);
            if (bitmap != null) {
                if (mCacheManager != null) {
                    mCacheManager.put(getFetchKey(videoPath, videoId), bitmap);
                }
                // The fields may have changed while the frame was decoding. The bitmap is still
                // cached above, but it is applied to the view only if the view still shows the
                // same video.
                if (getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                    // 判断自己的视频是不是现在还需要的视频
                    if (mAttached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // runnable执行的时候如果videoId和videoPath等已变更，不应该设置
                                if (getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                                    VideoCoverImageView.this.setImageBitmap(bitmap);
                                }
                            }
                        });
                    } else {
                        // 如果不属于现在的ImageView图片，又不attached，获取到的图片没法移到cache中
                        // 想了很多种方式，这种情况偶尔才会遇到，选择放弃这次获取到的图片
                        MCLog.codeLog(TAG, "no longer attached");
                    }
                } else {
                    MCLog.codeLog(TAG, "video id or video path is changed");
                }
            } else {
                if (mDefaultCover != 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                                VideoCoverImageView.this.setImageResource(mDefaultCover);
                            }
                        }
                    });
                }
                MCLog.codeLog(TAG, "fail to get video cover. video path=" +  videoPath + " video id=" + videoId);
            }
            // Cleared after both success and failure so a later attach can fetch this key again.
            mFetchingList.remove(getFetchKey(videoPath, videoId));
        }
    }
}
