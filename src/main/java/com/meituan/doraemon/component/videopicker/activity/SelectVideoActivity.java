/*
 * Shows the device's videos in a three-column grid and returns the one the user ticks as the
 * activity result. On creation it reads the duration limit and cover path from the intent and
 * builds the views. It then asks for storage read access; once granted, FetchVideosTask queries
 * the media store into mVideoDataList and posts MSG_VIDEO_READY to SelectVideoHandler, which calls
 * refreshVideos to attach VideoGridAdapter or show the empty view. Ticking a video within the
 * limit fills a VideoBaseInfo with its path, duration, size and dimensions, saves a cover image
 * when a cover path was given, and finishes with RESULT_OK. The permission helpers keep the
 * pending callback in permissionRunnable between the request and onRequestPermissionsResult.
 */
package com.meituan.doraemon.component.videopicker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.videopicker.model.VideoBaseInfo;
import com.meituan.doraemon.component.videopicker.model.VideoData;
import com.meituan.doraemon.component.videopicker.util.SelectVideoUtil;
import com.meituan.doraemon.component.videopicker.util.UIUtil;
import com.meituan.doraemon.component.videopicker.view.VideoCoverImageView;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.utils.BitmapUtil;
import com.meituan.doraemon.utils.MCToastUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectVideoActivity extends AppCompatActivity {

    private static final String TAG = "SelectVideoActivity";

    /**
     * Intent extra holding the longest allowed video length in whole seconds; parseArgs falls back
     * to 60 when it is absent.
     */
    public static final String SELECT_VIDEO_MAX_SEC_KEY = "SELECT_VIDEO_MAX_SEC";

    /**
     * Intent extra naming where the chosen video's cover bitmap is saved; without it no cover is
     * written and thumbTempFilePath stays unset.
     */
    public static final String VIDEO_COVER_TEMP_PATH = "VIDEO_COVER_TEMP_PATH";

    /**
     * Key under which the chosen VideoBaseInfo is put into the result intent.
     */
    public static final String SELECT_VIDEO_DATA_KEY = "SELECT_VIDEO_DATA";

    public static final int SELECT_VIDEO_REQUEST_CODE = 0x02;

    /**
     * Message code FetchVideosTask posts once the list is filled; SelectVideoHandler handles only
     * this code.
     */
    public static final int MSG_VIDEO_READY = 0x00;

    /**
     * Matched in onRequestPermissionsResult so that only results of this activity's own request
     * reach permissionRunnable.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x01;

    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread constructing the activity, and refreshVideos runs there.
     */
    private SelectVideoHandler mHandler = new SelectVideoHandler(this);

    private RecyclerView mSelectVideoView;

    private TextView mEmptyView;

    private LinearLayout mProgressContainer;

    /**
     * Limit in seconds checked against duration / 1000 when a checkbox is clicked.
     */
    private int maxSec = 60;

    private String videoCoverTempPath;

    /**
     * Filled by FetchVideosTask and read by position in VideoGridAdapter; it is only appended to,
     * never cleared here.
     */
    private final ArrayList<VideoData> mVideoDataList = new ArrayList<>();

    private final VideoGridAdapter mVideoAdapter = new VideoGridAdapter();

    /**
     * Callback waiting for a permission outcome; set by checkBasePermission and set back to null
     * after it is invoked, so each request answers it at most once.
     */
    private PermissionCallback permissionRunnable;

    static {
        b.a("59ac0ecd3b78f683ee8269403146d20b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseArgs and initViews must run before the permission check, because the granted
        // callback can fire synchronously and loadVideos needs mProgressContainer.
        setContentView(b.a(R.layout.mc_activity_select_video));
        parseArgs();
        initViews();

        // When access is already held the callback runs at once; otherwise it is answered from
        // onRequestPermissionsResult.
        checkBasePermission("选择视频需要存储卡权限", new SelectVideoActivity.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                loadVideos();
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(SelectVideoActivity.this, "选择视频需要存储卡权限", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void parseArgs() {
        Intent arg = getIntent();
        if (arg != null) {
            // A missing extra keeps the limit at 60 seconds; a missing cover path leaves
            // videoCoverTempPath null.
            maxSec = arg.getIntExtra(SELECT_VIDEO_MAX_SEC_KEY, 60);
            videoCoverTempPath = arg.getStringExtra(VIDEO_COVER_TEMP_PATH);
        }
    }

    private void loadVideos() {
        // The spinner stays until refreshVideos hides it after the media query ends.
        mProgressContainer.setVisibility(View.VISIBLE);
        // The query itself is in FetchVideosTask, which reports back only through mHandler.
        Jarvis.a("fetchVideos").submit(new FetchVideosTask());
    }

    private void initViews() {
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSelectVideoView = (RecyclerView) this.findViewById(R.id.ugc_select_video_layout);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mSelectVideoView.setLayoutManager(layoutManager);

        // Adds 5px left spacing per column index across the 3 columns; the column count must match
        // the GridLayoutManager span.
        mSelectVideoView.addItemDecoration(new SpaceItemDecoration(5, 3));

        mEmptyView = (TextView) this.findViewById(R.id.ugc_select_video_empty_view);

        mProgressContainer = (LinearLayout) this.findViewById(R.id.progress_container);
    }

    private void refreshVideos() {
        mProgressContainer.setVisibility(View.GONE);
        // The adapter is attached only when at least one valid video was found; otherwise the grid
        // is hidden and the empty text shown.
        if (mVideoDataList.size() > 0) {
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

    /**
     * Fills width, height and size of info from the file at tempFilePath; a null info, empty path
     * or non-file path leaves those fields untouched.
     */
    private void setVideoInfo(VideoBaseInfo info) {
        if (info == null) {
            return;
        }
        String path = info.tempFilePath;
        if (TextUtils.isEmpty(path)) {
            return;
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        File videoFile = new File(path);
        if (videoFile.isFile() && videoFile.exists()) {
            try {
                mmr.setDataSource(videoFile.getAbsolutePath());
                int width, height;
                try {
                    // extractMetadata can return null, and Integer.parseInt(null) throws
                    // NumberFormatException, so an unreadable dimension is recorded as 0 rather
                    // than failing the selection.
                    width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                } catch (NumberFormatException e) {
                    MCLog.codeLog(TAG, e);
                    width = 0;
                }
                try {
                    height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (NumberFormatException e) {
                    MCLog.codeLog(TAG, e);
                    height = 0;
                }
                info.width = width;
                info.height = height;
                // File length in bytes cast to int; this is set only after setDataSource succeeds.
                info.size = (int) videoFile.length();
            } catch (IllegalArgumentException e) {
                MCLog.codeLog(TAG, e);
            }
        }
        // Release runs whether or not a data source was set.
        try {
            mmr.release();
        } catch (java.io.IOException ignored) {
        }
    }

    /**
     * Opens the video in any app that handles ACTION_VIEW for video types; if none resolves, it
     * only logs instead of letting startActivity throw.
     */
    private void previewVideo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri videoUri = Uri.parse(videoUrl);
        intent.setDataAndType(videoUri, "video/*");
        if (intent.resolveActivityInfo(this.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        } else {
            MCLog.codeLog(TAG, "不存在打开视频文件的应用程序");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads every external video, newest modification first, into mVideoDataList, then posts
     * MSG_VIDEO_READY. If the activity starts finishing mid-scan it closes the cursor and returns
     * without posting.
     */
    private class FetchVideosTask implements Runnable {

        @Override
        public void run() {
            ContentResolver cr = SelectVideoActivity.this.getContentResolver();
            final String[] projection = new String[] { MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION };
            // Null selection and arguments select all rows; sorting by DATE_MODIFIED desc puts the
            // newest videos first in the grid.
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Checked per row so a long scan stops soon after the user leaves.
                    if (isFinishing()) {
                        cursor.close();
                        return;
                    }
                    VideoData video = new VideoData();
                    video.tempFilePath = cursor
                            .getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    video.videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // DURATION is in milliseconds and is narrowed to int.
                    video.duration = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // Rows failing isValid are skipped, so the list can be shorter than the
                    // cursor.
                    if (video.isValid()) {
                        mVideoDataList.add(video);
                    }
                } while (cursor.moveToNext());

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            if (isFinishing()) {
                return;
            }

            mHandler.sendEmptyMessage(MSG_VIDEO_READY);
        }
    }

    /**
     * Holds the three child views looked up once in onCreateViewHolder; fields are assigned there,
     * not in the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        VideoCoverImageView thumbNailView;

        CheckBox selectCheckBox;

        TextView videoDurationView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class VideoGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectVideoActivity.this).inflate(
                    b.a(R.layout.mc_select_video_grid_item_layout), parent, false);
            if (view.getLayoutParams() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Makes each cell square, a third of the screen width after subtracting the pixel
                // value UIUtil.dp2px gives for 38dp; for example a width of 1080 and 114 for the
                // margin gives (1080 - 114) / 3 = 322px.
                layoutParams.width = layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels - UIUtil.dp2px(SelectVideoActivity.this, 38.0F)) / 3;
                view.setLayoutParams(layoutParams);
            }
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.thumbNailView = (VideoCoverImageView) view.findViewById(R.id.ugc_select_video_thumbnail_image);
            viewHolder.thumbNailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.select_checkbox);
            viewHolder.videoDurationView = (TextView) view.findViewById(R.id.ugc_select_video_duration);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
            final VideoData videoData = mVideoDataList.get(position);
            // A cover already cached on the VideoData is shown directly; otherwise the placeholder
            // is shown and the view gets the id and path to produce its own cover.
            if (videoData.videoCover != null) {
                viewHolder.thumbNailView.setImageBitmap(videoData.videoCover);
            } else {
                viewHolder.thumbNailView.setImageResource(b.a(R.drawable.mc_select_video_default_thumb_image));
                viewHolder.thumbNailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.thumbNailView.setVideoInfo(videoData.videoId, videoData.tempFilePath);
            }
            viewHolder.thumbNailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewVideo(videoData.tempFilePath);
                }
            });
            viewHolder.videoDurationView.setText(millisToString(videoData.duration));
            viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Integer division drops the milliseconds: with maxSec 60, a 60,999 ms video
                    // gives 60 and is accepted, while 61,000 ms gives 61 and is rejected with the
                    // box unticked.
                    if (videoData.duration / 1000 > maxSec) {
                        viewHolder.selectCheckBox.setChecked(false);
                        MCToastUtil.showShortToast(SelectVideoActivity.this, "只能选择" + SelectVideoUtil.secondToString(maxSec) + "以下的视频");
                    } else {
                        viewHolder.selectCheckBox.setChecked(true);
                        final Intent data = new Intent();
                        final VideoBaseInfo videoBaseInfo = new VideoBaseInfo();
                        videoBaseInfo.tempFilePath = videoData.tempFilePath;
                        videoBaseInfo.duration = videoData.duration;
                        // Width, height and size are read here on the click's thread, before the
                        // cover work is handed off.
                        setVideoInfo(videoBaseInfo);
                        // Cover extraction and saving go to MCThreadUtil.execute; the result is
                        // set and the activity finished only afterwards, back through
                        // executeOnUiThread.
                        MCThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                // With no cover path, thumbTempFilePath stays unset; with a path
                                // but a failed save it becomes an empty string.
                                if (!TextUtils.isEmpty(videoCoverTempPath)) {
                                    Bitmap videoCover = SelectVideoUtil.getVideoCover(SelectVideoActivity.this, videoData.videoId,
                                            videoData.tempFilePath);
                                    if (videoCover != null) {
                                        Uri savedCoverUri = BitmapUtil.saveBitmap(videoCover, videoCoverTempPath,
                                                80);
                                        videoBaseInfo.thumbTempFilePath = (savedCoverUri != null ? savedCoverUri.toString() : "");
                                    }
                                }

                                data.putExtra(SelectVideoActivity.SELECT_VIDEO_DATA_KEY, videoBaseInfo);
                                MCThreadUtil.executeOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SelectVideoActivity.this.setResult(Activity.RESULT_OK, data);
                                        SelectVideoActivity.this.finish();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        /**
         * Formats milliseconds as zero-padded minutes and seconds with no hour field, e.g. 125000
         * gives 125 s, minute 2, second 5, "02:05", and 3725000 gives "62:05".
         */
        private String millisToString(long millis) {
            int seconds = (int) (millis / 1000);
            int minute = (seconds / 60);
            int second = (seconds % 60);
            StringBuilder sb = new StringBuilder();
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute);
            sb.append(":");
            if (second < 10) {
                sb.append("0");
            }
            sb.append(second);
            return sb.toString();
        }

        @Override
        public int getItemCount() {
            return mVideoDataList.size();
        }
    }

    /**
     * Adds only a left offset to each cell, growing with its column: space times position mod
     * column.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int space;

        private final int column;

        public SpaceItemDecoration(int space, int column) {
            this.space = space;
            this.column = column;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For example, with space 5 and column 3, position 7 is in column 1 and gets 5px,
            // position 8 gets 10px, and position 6 gets 0.
            int itemIndex = parent.getChildAdapterPosition(view) % column;
            outRect.left = (int) (space * itemIndex);
        }
    }

    /**
     * Static with a weak reference, so a pending message does not keep a destroyed activity alive;
     * if the activity was collected or is finishing, the message is dropped.
     */
    private static class SelectVideoHandler extends Handler {

        private final WeakReference<SelectVideoActivity> mInstance;

        SelectVideoHandler(SelectVideoActivity SelectVideoActivity) {
            mInstance = new WeakReference<>(SelectVideoActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectVideoActivity SelectVideoActivity = mInstance.get();
            if (SelectVideoActivity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_VIDEO_READY:
                    if (SelectVideoActivity.isFinishing()) {
                        return;
                    }
                    SelectVideoActivity.refreshVideos();
                    break;
            }
        }
    }

    public interface PermissionCallback {

        /**
         * when the permission is granted, the relevant operation is performed when the
         * authorization succeeds.
         */
        void onPermissionGranted();

        /**
         * when the permission is request denied.
         */
        void onPermissionDenied();
    }

    /**
     * Stores the callback, then either asks the system for the permissions (API 23+ and not all
     * held) or answers at once. The immediate path still uses checkPermission, which also consults
     * app ops, so it can report a denial. An empty or null permission list returns without calling
     * the callback.
     */
    private void checkBasePermission(@NonNull String explanation, PermissionCallback runnable, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        this.permissionRunnable = runnable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionGranted(permissions)) {
            requestPermission(explanation, PERMISSION_REQUEST_CODE, permissions);
        } else {
            if (permissionRunnable != null) {
                if (checkPermission(permissions)) {
                    permissionRunnable.onPermissionGranted();
                } else {
                    permissionRunnable.onPermissionDenied();
                }
                permissionRunnable = null;
            }
        }
    }

    /**
     * check if all permissions are granted.
     */
    private boolean checkPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * request permissions.
     */
    private void requestPermission(String reason, final int requestCode, final String[] permissions) {
        // When the system advises a rationale for any permission, the reason is shown first and
        // the request is sent only from the dialog's positive button.
        if (shouldShowRequestPermissionRationale(permissions)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(reason)
                    .setPositiveButton(R.string.np_dialog_positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SelectVideoActivity.this, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this activity's request code is handled here; others go to the superclass.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Even when every result is granted, checkPermission is run again so that an app-op
            // denial still reaches onPermissionDenied.
            if (verifyPermissions(grantResults)) {
                if (permissionRunnable != null) {
                    if (checkPermission(permissions)) {
                        permissionRunnable.onPermissionGranted();
                    } else {
                        permissionRunnable.onPermissionDenied();
                    }
                    permissionRunnable = null;
                }
            } else {
                if (permissionRunnable != null) {
                    permissionRunnable.onPermissionDenied();
                    permissionRunnable = null;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Null or empty results, as when a request is interrupted, count as not granted; otherwise
     * every entry must be PERMISSION_GRANTED.
     */
    public boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * check if all permissions are granted.
     */
    protected boolean checkPermission(@NonNull String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            // The && short-circuits after the first failure, so later permissions are not checked
            // and their app ops are not noted.
            result = result && checkPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * check the running status of a single permission.
     *
     * @param permission permission
     */
    protected int checkPermission(@NonNull String permission) {
        // The Context check for this process's pid and uid; a denial here ends the check before
        // app ops are consulted.
        final int result = checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid());

        if (result == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching app op is decided by the runtime check alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // Notes the op for this app's own package; any mode other than MODE_ALLOWED yields -2,
        // which the varargs checkPermission treats as not granted, as it differs from
        // PERMISSION_GRANTED.
        if (AppOpsManagerCompat.noteProxyOp(this, op, getPackageName())
                != AppOpsManagerCompat.MODE_ALLOWED) {
            // denied by app op
            return -2;
        }
        return PackageManager.PERMISSION_GRANTED;
    }
}
