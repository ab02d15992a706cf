/*
 * Shows a three-column grid of videos from the device MediaStore, with a camera tile at position
 * 0, and returns the video the user ticks to the caller as a VideoBaseInfo under
 * SELECT_VIDEO_DATA_KEY. onCreate reads duration bounds and a cover path from the launching
 * Intent, then goes through checkBasePermission. Once storage access is granted, FetchVideosTask
 * queries matching videos and SelectVideoHandler refreshes the grid on the main thread. Tapping
 * the camera tile records through the system capture activity, and the new file is looked up and
 * inserted at index 1. Ticking a video fills in its dimensions and size, optionally saves a cover,
 * then sets RESULT_OK and finishes; mVideoDataList is shared by the query tasks and the adapter.
 */
package com.meituan.doraemon.api.component.videopicker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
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
import com.meituan.doraemon.api.component.videopicker.model.VideoBaseInfo;
import com.meituan.doraemon.api.component.videopicker.model.VideoData;
import com.meituan.doraemon.api.component.videopicker.util.SelectVideoUtil;
import com.dianping.util.ViewUtils;
import com.meituan.doraemon.api.component.videopicker.util.VideoUtils;
import com.meituan.doraemon.api.component.videopicker.view.VideoCoverImageView;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.BitmapUtil;
import com.meituan.doraemon.api.utils.MCToastUtil;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 选择视频组件
 */
public class SelectVideoActivity extends AppCompatActivity {
    private static final String TAG = "SelectVideoActivity";

    /**
     * SELECT_VIDEO_DATA_KEY names the result extra carrying the chosen VideoBaseInfo; the other
     * three keys are the launch extras read by parseArgs.
     */
    public static final String SELECT_VIDEO_DATA_KEY = "SELECT_VIDEO_DATA";
    public static final String SELECT_VIDEO_MAX_SEC_KEY = "SELECT_VIDEO_MAX_SEC";
    public static final String SELECT_VIDEO_MIN_SEC_KEY = "SELECT_VIDEO_MIN_SEC";
    public static final String VIDEO_COVER_TEMP_PATH = "VIDEO_COVER_TEMP_PATH";

    public static final int SELECT_VIDEO_REQUEST_CODE = 2;
    /**
     * Only this code is handled in onActivityResult; results for any other request code are
     * ignored there.
     */
    private static final int VIDEO_CAPTURE_REQUEST_CODE = 3;

    /**
     * Message codes for SelectVideoHandler: MSG_VIDEO_READY triggers a full grid refresh, and
     * MSG_VIDEO_CAPTURE carries the count of inserted rows in arg1.
     */
    public static final int MSG_VIDEO_READY = 0;
    public static final int MSG_VIDEO_CAPTURE = 1;

    /**
     * Built during construction, so it binds to the looper of the thread creating the activity,
     * which is the main thread; background tasks post here to touch views safely.
     */
    private SelectVideoHandler mHandler = new SelectVideoHandler(this);

    private TextView mEmptyView;
    private RecyclerView mSelectVideoView;

    /**
     * Upper duration bound in seconds, used three ways: multiplied by 1000 for the MediaStore
     * query, passed as the capture duration limit, and checked again when a video is ticked.
     */
    private int maxSec = 60; // Default 60s
    /**
     * Lower duration bound in seconds; it is applied only in the FetchVideosTask query, not to
     * captured videos or on tick.
     */
    private int minSec = 0;
    /**
     * Target for the saved cover image; when null or empty, no cover is produced and
     * thumbTempFilePath stays unset.
     */
    private String videoCoverTempPath;
    /**
     * Index 0 holds an empty placeholder rendered as the camera tile; real videos follow from
     * index 1. Both query tasks write to this list, and the adapter reads it directly.
     */
    private final ArrayList<VideoData> mVideoDataList = new ArrayList<VideoData>();
    private final VideoGridAdapter mVideoAdapter = new VideoGridAdapter();

    private LinearLayout mProgressContainer;

    static {
        b.a("cd57e4dfb97434ee245e9a75e974d26c");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.mc_api_activity_select_video));
        // parseArgs and initViews must run before the permission check, because a granted callback
        // may call loadVideos synchronously, and that needs mProgressContainer and the duration
        // bounds to be set.
        parseArgs();
        initViews();

        // Only READ_EXTERNAL_STORAGE is requested here; if denied, the list is never loaded and
        // the progress view stays hidden.
        checkBasePermission("选择视频需要存储卡权限", new PermissionCallback() {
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
            // A missing extra falls back to 60 s and 0 s, matching the field defaults; a null
            // Intent leaves the fields unchanged.
            maxSec = arg.getIntExtra(SELECT_VIDEO_MAX_SEC_KEY, 60);
            minSec = arg.getIntExtra(SELECT_VIDEO_MIN_SEC_KEY, 0);
            videoCoverTempPath = arg.getStringExtra(VIDEO_COVER_TEMP_PATH);
        }
    }

    /**
     * 读取视频信息.设置首次加载
     */
    private void loadVideos() {
        // The progress view stays visible until refreshVideos hides it on MSG_VIDEO_READY.
        mProgressContainer.setVisibility(View.VISIBLE);
        mVideoDataList.clear();
        // 兼容额外添加一个空 video item 到 position 为 0 的情况
        VideoData firstData = new VideoData();
        mVideoDataList.add(firstData);

        // The list is filled by FetchVideosTask rather than here; completion is reported through
        // mHandler, not through a return value.
        Jarvis.a("fetchVideos").submit(new FetchVideosTask());
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.id_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (MCDebug.isDebug()) {
            backButton.setContentDescription("choosevideo-back-label");
        }
        mSelectVideoView = (RecyclerView) findViewById(R.id.ugc_select_video_layout);
        // The column count of 3 must match the divide-by-3 cell sizing in onCreateViewHolder and
        // the column passed to SpaceItemDecoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mSelectVideoView.setLayoutManager(layoutManager);
        // Shifts each cell right by 5 px per column index; see SpaceItemDecoration for the
        // offsets.
        mSelectVideoView.addItemDecoration(new SpaceItemDecoration(5, 3));
        mEmptyView = (TextView) findViewById(R.id.ugc_select_video_empty_view);
        mProgressContainer = (LinearLayout) findViewById(R.id.progress_container);
    }

    /**
     * 视频读取完成后刷新adapter
     */
    private void refreshVideos() {
        mProgressContainer.setVisibility(View.GONE);
        // Because loadVideos always inserts the camera placeholder before FetchVideosTask reports,
        // the list arriving here holds at least one item, so the grid shows the camera tile even
        // when no video matched.
        if (mVideoDataList.size() > 0) {
            mSelectVideoView.setVisibility(View.VISIBLE);
            // The adapter is attached only here, after the first load; later captures use
            // notifyItemRangeInserted on this same adapter.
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
     * 点击拍摄把手动调起系统相机
     */
    private void takeVideo() {
        checkBasePermission("拍摄视频需要相机，存储卡和录音权限", new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // The recorded file is picked up in onActivityResult under
                // VIDEO_CAPTURE_REQUEST_CODE.
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // In MediaStore, quality 1 requests high quality, as opposed to 0 for low.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // EXTRA_DURATION_LIMIT is in seconds, so maxSec is passed as is, without the ×1000
                // used in the query.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSec);
                startActivityForResult(intent, VIDEO_CAPTURE_REQUEST_CODE);
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(SelectVideoActivity.this, "拍摄视频需要相机，存储卡和录音权限", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Fills width, height and size in place from the file on disk; it returns silently on null
     * info or an empty path. It runs synchronously on the tap handler, before the cover step.
     */
    private void setVideoInfo(VideoBaseInfo videoBaseInfo) {
        if (videoBaseInfo == null) {
            return;
        }

        String videoPath = videoBaseInfo.tempFilePath;
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        final File file = new File(videoPath);
        // If the path is not an existing regular file, width, height and size keep their prior
        // values, but the retriever is still released below.
        if (file.isFile() && file.exists()) {
            try {
                mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                //视频宽、高
                int videoWidth = 0, videoHeight = 0;
                try {
                    String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    // A missing or non-numeric value throws NumberFormatException, which is logged
                    // and leaves the dimension at 0; each dimension is parsed separately, so one
                    // failure does not lose the other.
                    videoWidth = Integer.parseInt(width);
                } catch (NumberFormatException e) {
                    MCLog.codeLog(TAG, e);
                }
                try {
                    String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    videoHeight = Integer.parseInt(height);
                } catch (NumberFormatException e) {
                    MCLog.codeLog(TAG, e);
                }

                videoBaseInfo.width = videoWidth;
                videoBaseInfo.height = videoHeight;
                // file.length() is a long in bytes, narrowed to int for the size field.
                videoBaseInfo.size = (int) file.length();
            } catch (IllegalArgumentException e) {
                MCLog.codeLog(TAG, e);
            }
        }
        // Release is attempted on every path past the null and empty checks, including when the
        // file did not exist.
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException ignored) {
        }
    }

    /**
     * Hands the path to any installed viewer; if none resolves, it only logs and nothing is shown
     * to the user.
     */
    private void previewVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoPath), "video/*");
        ActivityInfo activityInfo = intent.resolveActivityInfo(getPackageManager(),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo != null) {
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
     * permission runnable
     */
    private PermissionCallback permissionRunnable;
    /**
     * One request code for all permission requests, so onRequestPermissionsResult cannot tell
     * storage and camera requests apart; it relies on the single stored permissionRunnable.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;

    /**
     * Exactly one of the two methods is called per check, after which the stored callback is
     * cleared.
     */
    public interface PermissionCallback { //权限回调

        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Returns at once, without any callback, when no permission is given. Below Android M, or when
     * every permission is already granted, the callback fires synchronously; otherwise it fires
     * later from onRequestPermissionsResult.
     */
    private void checkBasePermission(@android.support.annotation.NonNull String rationale, PermissionCallback permissionRunnable, String... permission) {
        if (permission == null || permission.length == 0) {
            return;
        }
        // Stored in a single field, so a second check started before the first result arrives
        // replaces the earlier callback.
        this.permissionRunnable = permissionRunnable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermissionGranted(permission)) {
            if (this.permissionRunnable != null) {
                // Even when the runtime grant is present, checkPermission also consults app ops,
                // so a granted permission blocked by an app op still leads to onPermissionDenied.
                if (checkPermission(permission)) {
                    this.permissionRunnable.onPermissionGranted();
                } else {
                    this.permissionRunnable.onPermissionDenied();
                }
                // Cleared so that a later unrelated result cannot fire this callback again.
                this.permissionRunnable = null;
            }
        } else {//没有授权
            // 注意，true的情况应该是上次没有选着don't ask again
            requestPermission(rationale, PERMISSION_REQUEST_CODE, permission);
        }
    }

    /**
     * Returns false on the first permission not granted; an empty array yields true.
     */
    private boolean checkPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { //是否有授权
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the given permissions, first showing a dialog with the rationale
     * if any of them should show one.
     *
     * @param rationale   message shown in the rationale dialog
     * @param requestCode
     * @param permissions
     */
    private void requestPermission(final String rationale, final int requestCode, final String[] permissions) {
        // The rationale dialog has only a positive button, so dismissing it any other way sends no
        // request and leaves permissionRunnable set.
        if (shouldShowRequestPermissionRationale(permissions)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(rationale)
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

    /**
     * Gets whether a rationale should be shown for any of the given permissions.
     *
     * @param permissions The permissions to check.
     *
     * @return Whether you can show permission rationale UI.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback for the result from requesting permissions.
     *
     * @param requestCode  The request code passed to the permission request.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes go to the superclass, which lets fragments receive their
        // own results.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (verifyPermissions(grantResults)) {
                if (permissionRunnable != null) {
                    // All runtime grants passed; this second check through checkPermission adds
                    // the app-op test, so an op set to anything but allowed still ends in
                    // onPermissionDenied.
                    if (checkPermission(permissions)) {
                        permissionRunnable.onPermissionGranted();
                    } else {
                        permissionRunnable.onPermissionDenied();
                    }
                    permissionRunnable = null;
                }
            } else {
                // Any single denial, or an empty result array from a cancelled request, ends here
                // as denied.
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
     * Returns true if all given grant results are granted.
     * Returns false for null or empty results.
     *
     * @param grantResults The grant results to be checked.
     *
     * @return True if every result is a grant.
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
     * 检查多个权限
     */
    protected boolean checkPermission(@android.support.annotation.NonNull String... permissions) {
        // The && stops calling checkPermission after the first denial but keeps looping; an empty
        // array gives true.
        boolean granted = true;
        for (String permission : permissions) {
            granted = granted && (checkPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    /**
     * 检查单个权限
     */
    protected int checkPermission(@android.support.annotation.NonNull String permission) {
        // This is Context.checkPermission for this process's pid and uid, the plain runtime grant.
        int permit = checkPermission(permission, Process.myPid(), Process.myUid());
        if (permit == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        // Permissions with no matching app op count as granted once the runtime check passes.
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // Any mode other than MODE_ALLOWED, for example ignored or errored, maps to
        // PERMISSION_DENIED_APP_OP, which checkPermission(String...) treats as not granted.
        int appOp = AppOpsManagerCompat.noteProxyOp(this, op, getPackageName());
        return appOp == AppOpsManagerCompat.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED : PermissionChecker.PERMISSION_DENIED_APP_OP;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture returns here without touching the list.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case VIDEO_CAPTURE_REQUEST_CODE:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                // The content Uri is turned into a file path so that fetchSingleVideoInfo can
                // match it against the DATA column.
                String videoPath = VideoUtils.getVideoPathFromUri(this, uri);
                fetchSingleVideoInfo(videoPath);
                break;
        }
    }

    /**
     * 加载单个视频到列表
     *
     * @param videoPath
     */
    private void fetchSingleVideoInfo(final String videoPath) {
        // Looks the captured file up in MediaStore by exact path, unlike FetchVideosTask, which
        // filters by duration, so minSec and maxSec do not filter the captured video at this
        // stage.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentResolver video = getContentResolver();
                String[] projVideo = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};
                String[] selectionArgs = {videoPath};
                // Rows whose DATA equals the path, newest first. If the file is not indexed yet,
                // the cursor is empty, nothing is added and the handler is told 0 rows.
                Cursor cursor_video = video.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projVideo, MediaStore.Video.Media.DATA + "=?", selectionArgs,
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
                int added = 0;
                // Each row is inserted at index 1, so with several matches the order ends up
                // reversed: the last row read sits directly after the camera tile.
                if (cursor_video != null && cursor_video.moveToFirst()) {
                    do {
                        if (SelectVideoActivity.this.isFinishing()) {
                            cursor_video.close();
                            return;
                        }
                        VideoData videoData = new VideoData();
                        videoData.tempFilePath = cursor_video.getString(cursor_video.getColumnIndex(MediaStore.Video.Media.DATA));
                        videoData.videoId = cursor_video.getInt(cursor_video.getColumnIndex(MediaStore.Video.Media._ID));
                        videoData.duration = (int) cursor_video.getLong(cursor_video.getColumnIndex(MediaStore.Video.Media.DURATION));
                        if (videoData.isValid()) {
                            // 索引1确保空video item仍放在 position 为0的位置
                            mVideoDataList.add(1, videoData);
                            added++;
                        }
                    } while (cursor_video.moveToNext());
                    cursor_video.close();
                } else if (cursor_video != null) {
                    cursor_video.close();
                }
                // Once the activity is finishing, no message is posted, so the adapter is never
                // notified of rows already added.
                if (SelectVideoActivity.this.isFinishing()) {
                    return;
                }
                // arg1 carries the number of rows inserted at index 1, which the handler turns
                // into notifyItemRangeInserted(1, added).
                mHandler.obtainMessage(MSG_VIDEO_CAPTURE, added, 0).sendToTarget();
            }
        };
        Jarvis.a("fetchSingleVideoInfo").submit(runnable);
    }

    /**
     * Binds mVideoDataList directly: position 0 is the camera tile and every later position is a
     * selectable video.
     */
    class VideoGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view;
            view = LayoutInflater.from(SelectVideoActivity.this).inflate(b.a(R.layout.mc_api_select_video_grid_item_layout), parent, false);
            if (view.getLayoutParams() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mcParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Cells are square, sized as the screen width minus the converted 38 dp margin,
                // divided by the three columns; for example, a 1080 px screen with a 114 px margin
                // gives 322 px cells.
                int width = (SelectVideoActivity.this.getResources().getDisplayMetrics().widthPixels - ViewUtils.dip2px(SelectVideoActivity.this, 38.0F)) / 3;
                mcParams.height = width;
                mcParams.width = width;
                view.setLayoutParams(mcParams);
            }
            final ViewHolder vh = new ViewHolder(view);
            vh.thumbNailView = (VideoCoverImageView) view.findViewById(R.id.ugc_select_video_thumbnail_image);
            vh.videoIcon = view.findViewById(R.id.ugc_video_icon_image);
            vh.thumbNailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vh.selectCheckBox = (CheckBox) view.findViewById(R.id.select_checkbox);
            vh.videoDurationView = (TextView) view.findViewById(R.id.ugc_select_video_duration);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final VideoData videoData = mVideoDataList.get(position);
            // getItemViewType gives position 0 its own type, so the camera holder is not recycled
            // for video rows.
            if (position == 0) {
                holder.thumbNailView.setBackgroundColor(Color.WHITE);
                holder.thumbNailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.thumbNailView.setImageResource(b.a(R.drawable.mc_api_nativephoto_image_upload_griditem_camera));
                holder.selectCheckBox.setVisibility(View.GONE);
                holder.videoDurationView.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);

                holder.thumbNailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takeVideo();
                    }
                });
                if (MCDebug.isDebug()) {
                    holder.thumbNailView.setContentDescription("choosevideo-camera-label");
                }
            } else {
                if (MCDebug.isDebug()) {
                    holder.selectCheckBox.setContentDescription("choosevideo-video-label");
                }
                // The default image is set first so a recycled holder does not show the previous
                // video's thumbnail while VideoCoverImageView loads the new one from the id and
                // path.
                holder.thumbNailView.setImageResource(b.a(R.drawable.mc_api_select_video_default_thumb_image));
                holder.thumbNailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.thumbNailView.setVideoInfo(videoData.videoId, videoData.tempFilePath);
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                holder.videoDurationView.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.VISIBLE);

                holder.thumbNailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previewVideo(videoData.tempFilePath);
                    }
                });
                // Duration is stored in milliseconds; millisToString turns it into mm:ss.
                holder.videoDurationView.setText(millisToString(videoData.duration));

                /**
                 * 监听checkbox 设置最大最小时长限制
                 */
                holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whole seconds are compared after integer division, so 60999 ms with
                        // maxSec 60 gives 60, not above 60, and is accepted, while 61000 ms gives
                        // 61 and is rejected with the box unchecked.
                        if (videoData.duration / 1000 > maxSec) {
                            holder.selectCheckBox.setChecked(false);
                            MCToastUtil.showShortToast(SelectVideoActivity.this, "只能选择" + SelectVideoUtil.secondsToString(maxSec) + "以下的视频");
                            return;
                        }
                        holder.selectCheckBox.setChecked(true);
                        final Intent data = new Intent();
                        final VideoBaseInfo videoBaseInfo = new VideoBaseInfo();
                        videoBaseInfo.tempFilePath = videoData.tempFilePath;
                        videoBaseInfo.duration = videoData.duration;
                        // Width, height and size are filled on this thread before the cover step,
                        // so they are set before the result Intent is built.
                        setVideoInfo(videoBaseInfo);
                        // Cover saving goes through MCThreadUtil.execute, and setResult and finish
                        // are posted back through executeOnUiThread once the extra is in place.
                        MCThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(videoCoverTempPath)) {
                                    Bitmap thumbBitmap = SelectVideoUtil.getVideoCover(SelectVideoActivity.this, videoData.videoId, videoData.tempFilePath);
                                    if (thumbBitmap != null) {
                                        // A null Uri from saving records an empty string, whereas
                                        // a null bitmap leaves thumbTempFilePath unset.
                                        Uri uri = BitmapUtil.saveBitmap(thumbBitmap, videoCoverTempPath, 80);
                                        videoBaseInfo.thumbTempFilePath = uri != null ? uri.toString() : "";
                                    }
                                }
                                data.putExtra(SELECT_VIDEO_DATA_KEY, videoBaseInfo);
                                MCThreadUtil.executeOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        /**
         * Whole minutes are padded to two digits but not capped: 125000 ms gives 125 s, then 2 min
         * 5 s, then "02:05"; 6000000 ms gives "100:00".
         */
        private String millisToString(long millis) {

            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds %= 60;
            StringBuilder builder = new StringBuilder();
            if (minutes < 10) {
                builder.append("0");
            }
            builder.append(minutes).append(":");
            if (seconds < 10) {
                builder.append("0");
            }
            builder.append(seconds);
            return builder.toString();
        }

        @Override
        public int getItemCount() {
            return mVideoDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 for the camera tile and type 1 for videos keep the two kinds of holder in
            // separate recycling pools.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Adds only a left inset, growing with the column index; top, right and bottom stay 0.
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
            int child = parent.getChildAdapterPosition(view);
            // With space 5 and column 3, positions 0, 3 and 6 get 0 px, positions 1 and 4 get 5
            // px, and positions 2 and 5 get 10 px.
            int offset = child % column;
            outRect.left = offset * space;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        VideoCoverImageView thumbNailView;
        public View videoIcon;
        CheckBox selectCheckBox;
        TextView videoDurationView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Appends every valid MediaStore video whose duration lies within the bounds, newest modified
     * first, after the placeholder added by loadVideos, then posts MSG_VIDEO_READY.
     */
    private class FetchVideosTask implements Runnable {
        @Override
        public void run() {
            ContentResolver video = getContentResolver();
            String[] projVideo = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};
            // The bounds are converted to milliseconds to match the DURATION column; minSec 3 and
            // maxSec 60 give "3000" and "60000", both inclusive.
            String[] selectionArgs = {String.valueOf(minSec * 1000), String.valueOf(maxSec * 1000)};
            Cursor cursor_video = video.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projVideo, MediaStore.Video.Media.DURATION + " >=? and " + MediaStore.Video.Media.DURATION + " <=?", selectionArgs,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc");

            if (cursor_video != null && cursor_video.moveToFirst()) {
                do {
                    // The check runs before each row so that a closing activity stops the scan
                    // early; the cursor is closed on that path too.
                    if (SelectVideoActivity.this.isFinishing()) {
                        cursor_video.close();
                        return;
                    }
                    VideoData videoData = new VideoData();
                    videoData.tempFilePath = cursor_video.getString(cursor_video.getColumnIndex(MediaStore.Video.Media.DATA));
                    videoData.videoId = cursor_video.getInt(cursor_video.getColumnIndex(MediaStore.Video.Media._ID));
                    videoData.duration = (int) cursor_video.getLong(cursor_video.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (videoData.isValid()) {
                        // Valid rows are appended in cursor order, so the newest video sits at
                        // index 1.
                        mVideoDataList.add(videoData);
                    }
                } while (cursor_video.moveToNext());
                cursor_video.close();
            } else if (cursor_video != null) {
                cursor_video.close();
            }
            if (SelectVideoActivity.this.isFinishing()) {
                return;
            }
            // Posting to mHandler moves the view update to the main thread; nothing is posted once
            // finishing, so refreshVideos never runs on a closing screen.
            mHandler.sendEmptyMessage(MSG_VIDEO_READY);
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * destroyed activity alive.
     */
    private static class SelectVideoHandler extends Handler {
        private final WeakReference<SelectVideoActivity> mInstance;

        SelectVideoHandler(SelectVideoActivity instance) {
            mInstance = new WeakReference<SelectVideoActivity>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference may already be cleared when a late message arrives; the message is
            // then dropped.
            SelectVideoActivity activity = mInstance.get();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_VIDEO_READY) {    //视频读取完成后通知adapter更新
                // Both message kinds are ignored while the activity is finishing, so a closing
                // screen gets no further view updates.
                if (activity.isFinishing()) {
                    return;
                }
                activity.refreshVideos(); //通知adapter刷新
            } else if (msg.what == MSG_VIDEO_CAPTURE) {
                if (activity.isFinishing()) {
                    return;
                }
                // The new captures sit from index 1, right after the camera tile.
                activity.mVideoAdapter.notifyItemRangeInserted(1, msg.arg1); //通知adapter刷新
            }
        }
    }
}
