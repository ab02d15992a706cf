/*
 * Shows a cover image for a video given by a file path, a MediaStore video id, or both, with each
 * request keyed as path#id. fetchVideoCover first tries the optional LruCache. On a miss it
 * records the key in mFetchingList and runs FetchVideoCoverRunnable on the supplied executor. That
 * task tries the MediaStore thumbnail when the id is nonzero and otherwise falls back to a frame
 * read from the file. It caches any bitmap, then posts it to the UI thread only if the key still
 * matches the current video. Without an executor, a cache miss leaves the image empty.
 */
package com.dianping.video.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.util.exception.ExceptionUtil;
import com.dianping.video.log.CodeLogManager;
import com.meituan.android.paladin.b;

import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadPoolExecutor;

public class VideoCoverImageView extends ImageView {

	final String TAG = "VideoCoverImageView@" + this.hashCode();
    private LruCache<String, Bitmap> mCacheManager;
    private ThreadPoolExecutor mCoverExecutor;

	/**
	 * These fields are volatile because the fetch task reads them on an executor thread to decide
	 * whether its result is still wanted.
	 */
	volatile String mVideoPath = null;
	volatile int mVideoId = 0;
	final ConcurrentSkipListSet<String> mFetchingList = new ConcurrentSkipListSet<String>(); // 正在获取或将要获取的视频封面，用于判断视频封面是否需要刷新
	volatile boolean mAttached = false;

	/**
	 * This resource is shown when no cover can be read; 0 means none, and the one-argument
	 * constructor leaves it at 0.
	 */
	private int mDefaultCover = 0;

	static {
		b.a("5c4f51f89cb13e279b20c9aa80045c01");
	}

	public VideoCoverImageView(Context context) {
		super(context);
	}

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.defaultcover});
		if(a != null) {
			mDefaultCover = a.getResourceId(0, 0);
			a.recycle();
		}
    }

    /**
     * 设置缓存
     * @param cacheManager LruCache<String, Bitmap>类型
     */
    public void setCacheManager(LruCache<String, Bitmap> cacheManager) {
        this.mCacheManager = cacheManager;
    }

	/**
	 * 设置视频地址，如果已经放过视频地址，换了视频地址则刷新封面
	 */
	public void setVideoPath(String videoPath) {
		Log.d(TAG, "setVideoPath video path=" + videoPath + " is attached=" + mAttached);
		// reset() clears both fields, so setting a path after an id drops the id and the key
		// becomes path#0.
		if(videoPath == null || videoPath.equals(mVideoPath)) {
			return;
		}
		reset();
		mVideoPath = videoPath;
		if(mAttached) {
			fetchVideoCover();
		}
	}
	
	/**
	 * 设置视频ID，如果已经放过视频ID，换了视频ID则刷新封面
	 */
	public void setVideoId(int videoId) {
		Log.d(TAG, "setVideoId video id=" + videoId + " is attached=" + mAttached);
		if(videoId == 0 || videoId == mVideoId) {
			return;
		}
		reset();
		mVideoId = videoId;
		if(mAttached) {
			fetchVideoCover();
		}
	}
	
	/**
	 * 同时设置视频ID和视频地址，两者都变化且视频ID不为0时才刷新封面
	 */
	public void setVideoInfo(int videoId, String videoPath) {
		Log.d(TAG, "setVideoId video id=" + videoId + "video path=" + videoPath + " is attached=" + mAttached);
		// The call returns unchanged if the id is 0 or the same, or if a non-null path equals the
		// current one; a null path is accepted and stored.
		if(videoId == 0 || videoId == mVideoId || (videoPath != null && videoPath.equals(mVideoPath))) {
			return;
		}
		reset();
		mVideoId = videoId;
        mVideoPath = videoPath;
		if(mAttached) {
			fetchVideoCover();
		}
	}

	private void reset() {
		mVideoPath = null;
		mVideoId = 0;
        // Clearing the bitmap keeps the previous video's cover from showing while the new one
        // loads.
        setImageBitmap(null);
	}
	
	/**
	 * 设置提取视频封面用的任务执行器，提取视频封面Runnable封装了ContentResolver和MediaMetadataRetriever
	 */
	public void setCoverExecutor(ThreadPoolExecutor executor) {
		this.mCoverExecutor = executor;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow");
		mAttached = true;
		// If the current key is still being fetched, no second task is queued, and the running
		// task posts its result if the view is attached when it finishes. With no video set the
		// key is null#0, and fetchVideoCover returns at once.
		if(!mFetchingList.contains(getFetchKey(mVideoPath, mVideoId))) {
			fetchVideoCover();
		}
	}

    @Override
    public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow");
		// Running fetches continue; a cover that arrives while the view is detached is cached but
		// not shown.
		mAttached = false;
    }
    
	private void fetchVideoCover() {
		Log.d(TAG, "fetchVideoCover video path=" + mVideoPath + " video id=" + mVideoId);
		if(mVideoPath == null && mVideoId == 0) {
			return;
		}
		
		if(mCacheManager != null) {
			Bitmap videoCover = mCacheManager.get(getFetchKey(mVideoPath, mVideoId));
			if(videoCover != null) {
				setImageBitmap(videoCover);
				return;
			}
		}
		if(mCoverExecutor != null) {
			// The key is added before execute so onAttachedToWindow treats the fetch as pending
			// even before the task starts.
			mFetchingList.add(getFetchKey(mVideoPath, mVideoId));
			mCoverExecutor.execute(new FetchVideoCoverRunnable(mVideoPath, mVideoId));
		}
	}
	
	private static String getFetchKey(String videoPath, int videoId) {
		// Example: path a.mp4 with id 0 gives a.mp4#0, and a null path with id 7 gives null#7.
		return videoPath + "#" + videoId;
	}

	private class FetchVideoCoverRunnable implements Runnable {

		/**
		 * These values are captured at creation so the result can be compared with the view's
		 * fields, which may change while the task runs.
		 */
		private String videoPath;
		private int videoId;

		public FetchVideoCoverRunnable(String videoPath, int videoId) {
			this.videoPath = videoPath;
			this.videoId = videoId;
		}

		@Override
		public void run() {
            Bitmap bitmapCover = null;
			Log.d(TAG, "start to fetch video cover. video path=" + this.videoPath + " video id=" + this.videoId);
            // This runs on the executor thread, and an id of 0 skips MediaStore.
            if(videoId != 0) {
                ContentResolver cr = getContext().getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither=false;
                // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    bitmapCover = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
                } catch (Exception e) {
                    e.printStackTrace();
                    CodeLogManager.getInstance().debugWithTag(VideoCoverImageView.class, "VideoCoverImageView", "fail to get thumbnail for file:" + videoPath + " videoId:" + videoId + ExceptionUtil.throwable2string(e));
                }
            }
			// 从MediaStore取不到缩略图时，从视频文件中取一帧
			if(bitmapCover == null && videoPath != null) {
				MediaMetadataRetriever mmr = null;
				try {
					mmr = new MediaMetadataRetriever();
					mmr.setDataSource(videoPath);
					bitmapCover = mmr.getFrameAtTime();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The retriever is released in finally, so it is freed even when setDataSource
					// or getFrameAtTime throws.
					if(mmr != null){
						try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
					}
				}
			}
			if(bitmapCover != null) {
				if(mCacheManager != null) {
					// The cover is cached even if the view has moved to another video, so a later
					// request for this video hits the cache.
					mCacheManager.put(getFetchKey(videoPath, videoId), bitmapCover);
				}
				// The key is checked here so no stale cover is posted, and checked again on the UI
				// thread because the video may change between post and run.
				if(getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                    if(mAttached) {
                        final Bitmap bitmap = bitmapCover;
                        VideoCoverImageView.this.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							if(getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
    								VideoCoverImageView.this.setImageBitmap(bitmap);
    							}
    						}
    					});
                    } else {
                        Log.d(TAG, "no longer attached");
                    }
				} else {
				    Log.d(TAG, "video id or video path is changed");
				}
			} else {
				//取不到封面时显示默认封面
				if(mDefaultCover != 0) {
                    // The default cover is posted whether or not the view is attached, but still
                    // only for the current key.
                    VideoCoverImageView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if(getFetchKey(videoPath, videoId).equals(getFetchKey(mVideoPath, mVideoId))) {
                                VideoCoverImageView.this.setImageResource(mDefaultCover);
                            }
                        }
                    });
                }
				Log.w(TAG, "fail to get video cover. video path="  +this.videoPath + " video id=" + this.videoId);
			}
			// The key is removed whatever the outcome, so a later attach for this video can fetch
			// again.
			mFetchingList.remove(getFetchKey(this.videoPath, this.videoId));
            Log.d(TAG, "finish fetching video cover. video path=" + this.videoPath + " video id=" + this.videoId);
		}
		
	}

}
