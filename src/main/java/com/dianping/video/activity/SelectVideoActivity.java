/*
 * Shows the device's videos in a grid so the user can pick one to upload. On create it reads a
 * listener id from the intent and, once storage permission is held, starts a background thread
 * that fills mVideoData from the video media store and posts MSG_VIDEO_READY to a main-thread
 * handler, which shows the grid or the empty view and dismisses the progress dialog. Tapping a
 * cover checks its extension and duration against VideoChooser's settings and opens the editor or
 * the add screen with request code 201. An OK result goes to the listener and back to this
 * activity's caller, and a local FINISH broadcast also closes the screen.
 */
package com.dianping.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;
import com.dianping.dppos.R;
import com.dianping.photo.util.PhotoUtils;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;
import com.dianping.video.interfaces.UploadCallback;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.VideoChooser;
import com.dianping.video.widget.VideoCoverImageView;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SelectVideoActivity extends NovaActivity {
    private RecyclerView mSelectVideoView;

    public static final int MSG_VIDEO_READY = 0;
    private static final String TAG = "SelectVideoActivity";
    /**
     * Created during field initialisation, which happens on the main thread, so messages from the
     * loader thread are handled on the UI thread; it holds the activity only weakly.
     */
    private ActivityHandler mHandler = new ActivityHandler(this);
    /**
     * Stays null until loadVideos runs, which is how onDestroy knows whether there is anything to
     * unregister.
     */
    private BroadcastReceiver mFinishReceiver;
    private TextView mEmptyView;

    /**
     * Written by VideoLoadTask on its worker thread and read by the adapter only after
     * MSG_VIDEO_READY arrives.
     */
    private final ArrayList<VideoItem> mVideoData = new ArrayList<>();
    private final VideoAdapter mVideoAdapter = new VideoAdapter();
    private UploadCallback mSelectedListener = null;
    /**
     * sizeOf is not overridden here, so the limit of 500 counts entries rather than bytes.
     */
    public LruCache<String, Bitmap> mCoverCacheManager = new LruCache<>(500);

    public ThreadPoolExecutor mVideoExecutors = Jarvis.a("baseugc-selectVideo", 0, 3, 5L,
            TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    static {
        com.meituan.android.paladin.b.a("46c0a06458eb2904d2d0dae77c50cfe6");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 is the request code used for both the editor and the add screen, so an OK result
        // from either one ends up here.
        if (requestCode == 201){
            if (resultCode == Activity.RESULT_OK){
                // The listener is told first, then the same intent is passed back to whoever
                // started this activity.
                callbackHandler(data);
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        argsParse();

        // Videos load only when storage permission is held, either already or through the request
        // callback; otherwise the list is never queried.
        if (!PermissionUtils2.hasStoragePermission()) {
            PermissionUtils2.requestStoragePermission(new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(final int requestCodes, final String[] permissions, final int[] grantResults) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadVideos();
                    }
                }
            });
        } else {
            loadVideos();
        }

        setContentView(com.meituan.android.paladin.b.a(R.layout.activity_select_video));
        initViews();
    }

    private void callbackHandler(Intent data){
        // Does nothing unless a listener was found in argsParse and the result carries the
        // uploaded video extra.
        if (mSelectedListener != null && data != null && data.hasExtra("UploadShopShortVideoItem")) {
            UploadVideoData videoData = (UploadVideoData) data.getParcelableExtra("UploadShopShortVideoItem");
            mSelectedListener.onVideoUploaded(videoData, true);
        }
    }

    private void argsParse(){
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String listenerId = extras.getString("select_video_listener");

            // The id is a key into VideoChooser's listener registry, and an empty or missing id
            // leaves mSelectedListener null.
            if (!TextUtils.isEmpty(listenerId)) {
                mSelectedListener = VideoChooser.getListener(listenerId);
            }
        }
    }

    private void loadVideos() {
        // The dialog stays up until the handler gets MSG_VIDEO_READY; if the activity is
        // finishing, the loader returns without sending it.
        showProgressDialog("加载中");
        new Thread(new VideoLoadTask()).start();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dianping.ugc.selectvideo.FINISH");
        // Lets other screens close this picker by sending the FINISH action through the local
        // broadcast manager.
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.dianping.ugc.selectvideo.FINISH".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, filter);
    }

    private void initViews(){
        mSelectVideoView = (RecyclerView) findViewById(R.id.ugc_select_video_layout);
        // The grid's column count and the spacing decoration both come from VideoChooser.columns,
        // so item sizes and offsets agree.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, VideoChooser.columns);
        mSelectVideoView.setLayoutManager(gridLayoutManager);
        mSelectVideoView.addItemDecoration(new SpacingItemDecoration(5, VideoChooser.columns));
        mEmptyView = (TextView) findViewById(R.id.ugc_select_video_empty_view);
    }

    private void refreshVideos() {
        // The adapter is attached only when there is at least one video, so an empty result shows
        // only the empty text view.
        if (mVideoData.size() > 0) {
            mSelectVideoView.setVisibility(View.VISIBLE);
            mSelectVideoView.setAdapter(mVideoAdapter);

            if (mEmptyView.getVisibility() != View.GONE) {
               mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mSelectVideoView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFinishReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        }
    }

    private class VideoLoadTask implements Runnable {

        @Override
        public void run() {
            android.util.Log.d(TAG, "fetch video start");
            ContentResolver contentResolver = getContentResolver();
            String[] projectors = new String[]{
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DURATION};
            // Requests path, id and duration from external storage videos, newest modified first,
            // so the grid opens with the most recent clips.
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectors, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Checked on every row so that a long scan stops early and closes the cursor
                    // once the user leaves.
                    if (isFinishing()) {
                        android.util.Log.w(TAG, "activity is finishing");
                        cursor.close();
                        return;
                    }

                    VideoItem video = new VideoItem();
                    video.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    video.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    video.durationMs = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                    // Rows with zero duration or a missing file on disk are dropped and never
                    // reach the grid.
                    if (video.isValid()) {
                        mVideoData.add(video);
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            // The cursor is already closed at this point, so returning here skips only the UI
            // refresh.
            if (isFinishing()) {
                android.util.Log.w(TAG, "activity is finishing");
                return;
            }

            mHandler.sendEmptyMessage(MSG_VIDEO_READY);
        }
    }

    static class VideoItem {
        public String path;
        public int id;
        public Bitmap thumbnail;
        public Boolean validCache = null;
        public long durationMs;

        /**
         * True only when the duration is positive, the path is non-null and the file exists; it is
         * called on the loader thread, so the file check does not block the UI.
         */
        public boolean isValid() {
            return durationMs > 0 && path != null && new File(path).exists();
        }

        public String getExtension() {
            // Returns the text after the last dot, so "clip.MP4" gives "MP4"; with no dot
            // lastIndexOf is -1, and the whole path is returned.
            return path != null ? path.substring(path.lastIndexOf(".") + 1) : "";
        }
    }

    private static class ActivityHandler extends Handler {
        private final WeakReference<SelectVideoActivity> activityRef;

        ActivityHandler(SelectVideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectVideoActivity activity = activityRef.get();

            // The weak reference is cleared once the activity has been collected, and a late
            // message is then dropped.
            if (activity == null) {
                return;
            }

            if (msg.what == MSG_VIDEO_READY) {
                if (activity.isFinishing()) {
                    android.util.Log.w(TAG, "activity is finishing");
                    return;
                }
                activity.refreshVideos();
                activity.dismissDialog();
            }
        }
    }

    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int spanCount;

        public SpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            outRect.left = spacing * column;
        }
    }

    class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindCover((VideoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectVideoActivity.this).inflate(com.meituan.android.paladin.b.a(R.layout.select_video_grid_item_layout), parent, false);
            // The cell is sized only when a positive column count is set and the layout params
            // allow margins; otherwise the inflated layout size is kept.
            if (VideoChooser.columns > 0 && view.getLayoutParams() != null &&
                    view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams items = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Makes square cells by taking the screen width minus 14 dp on each side and 5 dp
                // between each pair of columns, then dividing by the column count; for 3 columns
                // that removes 28 + 10 = 38 dp.
                items.height = items.width = (getResources().getDisplayMetrics().widthPixels - PhotoUtils.dip2px(SelectVideoActivity.this, 14 * 2 + (5 * (VideoChooser.columns - 1)))) / VideoChooser.columns;
                view.setLayoutParams(items);
            }

            VideoViewHolder videoViewHolder = new VideoViewHolder(view);
            videoViewHolder.coverView = (VideoCoverImageView) view.findViewById(R.id.ugc_select_video_thumbnail_image);

            videoViewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoViewHolder.durationView = (TextView) view.findViewById(R.id.ugc_select_video_duration);

            return videoViewHolder;
        }

        public void bindCover(VideoViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final VideoItem item = mVideoData.get(position);

            // A stored thumbnail is shown at once; otherwise a default image is shown and the
            // cover view gets the shared executor with the video id and path to build its own
            // cover.
            if (item.thumbnail != null) {
                holder.coverView.setImageBitmap(item.thumbnail);
            } else {
                holder.coverView.setImageResource(com.meituan.android.paladin.b.a(R.drawable.ugc_select_video_default_thumb_image));
                holder.coverView.setCoverExecutor(mVideoExecutors);
                holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.coverView.setVideoInfo(item.id, item.path);
            }

            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = item.path;
                    String ext = item.getExtension();
                    // The extension is lower-cased and matched as a glob such as "*.mp4", so
                    // "clip.MP4" passes if VideoChooser.allowedTypes lists "*.mp4".
                    if (!VideoChooser.allowedTypes.contains("*." + ext.toLowerCase())) {
                        showShortToast("不支持此格式视频");
                        return;
                    }

                    // Durations are compared in whole seconds, truncated, so a 95,900 ms clip
                    // counts as 95 s; clips that are too long go to the editor when editing is
                    // enabled, and are otherwise refused with a toast.
                    if ((int) (item.durationMs / 1000) > VideoChooser.maxDuration) {
                        if (VideoChooser.edit){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://editvideo"));
                            intent.putExtra("videoPath",path);
                            startActivityForResult(intent,201);
                        }else {
                            showShortToast("只能上传" + VideoChooser.formatDuration(VideoChooser.maxDuration) + "以下的视频");
                        }
                        return;
                    }

                    // Checked only after the maximum, so a clip can never reach both branches.
                    if ((int) (item.durationMs / 1000) < VideoChooser.minDuration) {
                        showShortToast("只能上传" + VideoChooser.formatDuration(VideoChooser.minDuration) + "以上的视频");
                        return;
                    }

                    // Clips that pass every check open the add screen, and its OK result is
                    // handled by onActivityResult under the same request code.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://addshopshortvideo"));
                    intent.putExtra("videoPath",path);
                    startActivityForResult(intent, 201);
                }
            });

            holder.durationView.setText(formatDuration(item.durationMs));
        }

        private String formatDuration(long ms) {
            // Splits the time into minutes and seconds and pads each to two digits, so 125,000 ms
            // is 125 s, which is 2 min 5 s, shown as "02:05"; 100 minutes or more prints all the
            // digits without padding.
            int totalSeconds = (int) (ms / 1000);
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;

            StringBuilder sb = new StringBuilder();

            if (minutes < 10) {
                sb.append("0");
            }

            sb.append(minutes).append(":");

            if (seconds < 10) {
                sb.append("0");
            }

            sb.append(seconds);
            return sb.toString();
        }

        @Override
        public int getItemCount() {
            // Becomes non-zero only after the loader thread has filled mVideoData.
            return mVideoData.size();
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoCoverImageView coverView;
        TextView durationView;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

}
