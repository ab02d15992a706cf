/*
 * Shows the device's MediaStore images in a grid, lets the user tick up to a limit, preview the
 * picks, take a photo or switch album, and returns the filtered selection to the caller. onCreate
 * installs default picker params, reads the caller's ImageParams and earlier picks from the
 * intent, and builds the views. It then starts loader 0 only after storage permission is granted,
 * and that loader's cursor feeds ImageGridAdapter. mResultImages is the shared selection: grid
 * ticks, preview results and photo results all change it, and the buttons are refreshed from it.
 * Completing runs the select task's filter asynchronously and finishes with RESULT_OK plus the
 * result, or with RESULT_CANCELED.
 */
package com.meituan.doraemon.api.component.imagepicker.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.config.ThemeConfig;
import com.meituan.doraemon.api.component.imagepicker.environment.ImagePickerEnvironment;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageTaskFactory;
import com.meituan.doraemon.api.component.imagepicker.impls.rx1.ImageTaskWithRx1;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.component.imagepicker.widgets.BizAlbumSelectFragment;
import com.meituan.doraemon.api.component.imagepicker.widgets.ImageGridItem;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import rx.Subscriber;

/**
 * 选图页面
 * 三个功能，多选图片，拍照及相册选择
 */
public class ImagePickActivity extends PermissionCheckActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, BizAlbumSelectFragment.OnImageBucketSelectedListener, BizAlbumSelectFragment.OnNoPermissionListener {
    /**
     * Log tag for every MCLog and Log call in this class.
     */
    private final String TAG = "ImagePickActivity";

    /**
     * Intent extra key for the caller's ImageParams, read in initTask; its max count becomes the
     * selection limit.
     */
    public static final String TO_PICK_IMAGE_KEY = "toPickImageKey";
    /**
     * Extra key holding the SelectImageResult on the intent returned with RESULT_OK.
     */
    public static final String CALLBACK_RESULT_FROM_PICK_IMAGE_KEY = "callbackResultFromPickImageKey";
    /**
     * Extra holding a serializable List of ImageItem; each non-null item that has a Uri is
     * pre-ticked in mResultImages.
     */
    public static final String LAST_SELECT_IMAGE_IDS = "LAST_SELECT_IMAGE_IDS";//上一步选择的id,如果下一页用户又重新部分照片的勾选

    static {
        b.a("bc6fc431c9770542915a8ccf4c8c73f8");
    }

    /**
     * Only read access to external storage is requested before the image query starts.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Public request code for callers; preview results in this class come back under 1001 instead.
     */
    public static final int CALLBACK_RESULT_FROM_PICK_IMAGE_REQUEST_CODE = 1;

    /**
     * Static, so the value persists across instances in the process; it is computed only while it
     * is still zero.
     */
    private static int mImgLimitSize;   //最大图片限制

    /**
     * The default of 9 holds only when no ImageParams arrives in the intent; otherwise the params'
     * max count replaces it.
     */
    protected int mSelectLimitCount = 9;
    /**
     * Selected image Uris in tick order, built as file Uris from MediaStore paths so that bindView
     * can match rows with contains.
     */
    protected ArrayList<Uri> mResultImages = new ArrayList<Uri>();

    private ViewGroup mContainer;
    private View mBottomOperationBar;
    private LinearLayout mProgressContainer;

    private GridView mImageGridView;
    private ImageGridAdapter mAdapter;

    private TextView mBtnPreview;
    private TextView mBtnComplete;

    private Button mRightBtn;

    private String mCurAlbumName;
    private String mCurAlbumId;

    private ImageTaskFactory mImageTaskFactory;

    private ImageParams mSelectImageParams;

    /**
     * Raw list from the intent, used only to seed mResultImages.
     */
    private List<ImageItem> mSelectImageIDs;

    /**
     * Null when the intent carries no ImageParams; setResult then does nothing.
     */
    private ImageTaskWithRx1<List<ImageItem>, SelectImageResult> mSelectImageTask;

    /**
     * Built lazily once and reused, so its message keeps the limit from the first time it is
     * shown.
     */
    private AlertDialog mLimitTipsDialog;

    /**
     * A random UUID with its dashes removed (32 hex characters); it tags the select task and, with
     * a suffix, the photo task.
     */
    private String mTaskTag;

    private ThemeConfig mThemeConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(b.a(R.layout.mc_api_nativephoto_image_pick_main), true);

        // Installs a fresh environment on the shared ImagePickerImpl before the theme is read from
        // it on the next step.
        initDefaultImagePickParams();

        mThemeConfig = ImagePickerImpl.getInstance().getImagePickerEnvironment().getThemeConfig();

        initTask();

        // initView styles its toolbar and bottom bar from mThemeConfig, so it must follow the
        // theme read.
        initView();

        // The empty view is set only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            mImageGridView.setEmptyView(getLayoutInflater().inflate(b.a(R.layout.mc_api_nativephoto_image_pick_empty), mContainer, false));
        }
        // Buttons start enabled or disabled according to the picks carried in from the intent.
        refreshPreviewButton();
        refreshCompleteButton();
        // The image query starts only once permission is granted; on denial the page finishes
        // without setting a result, so the caller receives RESULT_CANCELED.
        checkBasePermission(getString(R.string.np_pic_upload_needperssion_dialog_title), new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                MCLog.babel(TAG, "onCreate-onPermissionGranted 获取STORAGE_PERMISSIONS权限，getSupportLoaderManager().initLoader");
                getSupportLoaderManager().initLoader(0, null, ImagePickActivity.this);
            }

            @Override
            public void onPermissionDenied() {
                MCLog.babel(TAG, "onCreate-onPermissionDenied 拒绝STORAGE_PERMISSIONS权限");
                finish();
            }
        }, STORAGE_PERMISSIONS);
    }

    /**
     * Defaults: quality 85, a square bound of 1.5 screen heights (a 1920 px tall screen gives
     * 2880), and at most nine images.
     */
    private void initDefaultImagePickParams() {
        if (mImgLimitSize == 0) {
            mImgLimitSize = (int) (BitmapUtil.getScreenHeight(this) * 1.5);
        }

        ImageParams imageParams = new ImageParams();
        imageParams.setCompression(85);
        imageParams.setMaxWidth(mImgLimitSize);
        imageParams.setMaxHeight(mImgLimitSize);
        imageParams.setMaxNum(9);

        ImagePickerEnvironment imagePickerEnvironment = new ImagePickerEnvironment(getApplicationContext(), imageParams);
        ImagePickerImpl.getInstance().setImagePickerEnvironment(imagePickerEnvironment);
    }

    /**
     * 事先检查参数完整性
     */
    private void initTask() {
        if (getIntent() == null) {
            finish();
        }

        mImageTaskFactory = new ImageTaskFactory(102);

        mSelectImageParams = getIntent().getParcelableExtra(TO_PICK_IMAGE_KEY);

        //上一页带来的勾选
        mSelectImageIDs = (List<ImageItem>) getIntent().getSerializableExtra(LAST_SELECT_IMAGE_IDS);
        if (mSelectImageIDs != null && !mSelectImageIDs.isEmpty()) {
            for (ImageItem item : mSelectImageIDs) {
                if (item != null && item.getUri() != null) {
                    mResultImages.add(item.getUri());
                }
            }
        }

        mTaskTag = UUID.randomUUID().toString().replace("-", "");

        if (mSelectImageParams != null) {
            mSelectLimitCount = mSelectImageParams.getMaxNum();
            // The select task is requested from the factory under the same tag and cast to the
            // RxJava 1 form that setResult subscribes to.
            mSelectImageTask = (ImageTaskWithRx1<List<ImageItem>, SelectImageResult>) mImageTaskFactory.<List<ImageItem>, SelectImageResult>getImageImpl(1, mTaskTag, mSelectImageParams);
        }
    }

    private void initToolbar() {
        View navigationView = LayoutInflater.from(this).inflate(b.a(R.layout.mc_api_nativephoto_pick_toolbar), null);
        ImageView backBtnView = (ImageView) navigationView.findViewById(R.id.np_back);
        TextView toolbarTxt = (TextView) navigationView.findViewById(R.id.np_title);

        backBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRightBtn = (Button) navigationView.findViewById(R.id.all_pic_btn);
        // Toggles the album picker: it removes the fragment if one is shown in R.id.album,
        // otherwise it adds one preset to the current album id. commitAllowingStateLoss lets the
        // toggle run even after state has been saved.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment oldAlbumSelectFragment = getSupportFragmentManager().findFragmentById(R.id.album);
                if (oldAlbumSelectFragment instanceof BizAlbumSelectFragment) {
                    getSupportFragmentManager().beginTransaction().remove(oldAlbumSelectFragment).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.album, BizAlbumSelectFragment.newInstance(mCurAlbumId)).commitAllowingStateLoss();
                }
            }
        });

        // Back icon and all toolbar colors come from the theme config.
        backBtnView.setImageResource(mThemeConfig.getBackIcon());
        toolbarTxt.setTextColor(ContextCompat.getColor(this, mThemeConfig.getToolbarTxtColor()));
        mRightBtn.setTextColor(ContextCompat.getColor(this, mThemeConfig.getToolbarTxtColor()));
        navigationView.setBackgroundColor(ContextCompat.getColor(this, mThemeConfig.getToolBarBackgroundColor()));

        setToolbarView(navigationView);
        setToolbarBackgroundNew(R.color.image_toolbar_background);
    }

    /**
     * 初始化视图及点击事件
     */
    private void initView() {
        initToolbar();

        mImageGridView = (GridView) findViewById(R.id.gridview);
        mContainer = (ViewGroup) findViewById(R.id.pick_main_container);
        mBottomOperationBar = findViewById(R.id.photo_bottom_bar);
        mBtnPreview = (TextView) findViewById(R.id.btn_preview);
        mBtnComplete = (TextView) findViewById(R.id.btn_complete);
        mProgressContainer = (LinearLayout) findViewById(R.id.progress_container);

        mBtnPreview.setOnClickListener(this);
        mBtnComplete.setOnClickListener(this);
        mBottomOperationBar.setBackgroundResource(mThemeConfig.getThemeColor());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the row id and the file path are read for each row.
        final String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA
        };
        // Excludes GIFs, rows whose path does not sort after '/0', and zero-size files.
        String selection = MediaStore.Images.ImageColumns.MIME_TYPE + " <> 'image/gif' "
                + " AND " + MediaStore.Images.ImageColumns.DATA+ ">'/0'"
                + " AND " + MediaStore.Images.ImageColumns.SIZE + ">0"; //过滤掉文件大小等于0的图片
        String[] selectionArgs = null;
        // The bucket filter is added only when both id and name are set, so the first load lists
        // all images; the id is bound as an argument, not inlined.
        if (!TextUtils.isEmpty(mCurAlbumId) && !TextUtils.isEmpty(mCurAlbumName)) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=? AND " + selection;
            selectionArgs = new String[] { mCurAlbumId };
        }
        // Sorted newest-modified first, with ties broken by date added and then by id, all
        // descending.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs,
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC, " +
                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC, " +
                        MediaStore.Images.ImageColumns._ID + " DESC") {
            @Override
            public Cursor loadInBackground() {
                // In debug builds the SecurityException propagates; otherwise null is returned,
                // the adapter has no rows, and only the camera cell shows.
                try {
                    return super.loadInBackground();
                } catch (SecurityException e) {
                    if (APIEnviroment.getInstance().isDebug()) {
                        throw e;
                    } else {
                        // 未授权时查询图片列表会抛出 SecurityException，非调试环境下忽略它
                        MCLog.babel(TAG, "CursorLoader 获取图片权限报错。" + e);
                        return null;
                    }
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The first load creates the adapter; later loads (album switch, refresh after a photo)
        // swap in the new cursor.
        if (mAdapter == null) {
            mAdapter = new ImageGridAdapter(this, data);
            mImageGridView.setAdapter(mAdapter);
        } else {
            mAdapter.swapCursor(data);
        }
        // Hidden after every load, including one that returns a null cursor.
        mProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the adapter's cursor reference when the loader resets it.
            mAdapter.swapCursor(null);
        }
        mProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Cursor-backed grid with one extra leading cell: position 0 is the camera entry, and position
     * n shows cursor row n-1.
     */
    public class ImageGridAdapter extends CursorAdapter {

        public ImageGridAdapter(Context context, Cursor c) {
            super(context, c, false);
        }

        @Override
        public int getCount() {
            // One more than the row count for the camera cell; for example, 20 images give 21
            // cells.
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position > 0) {
                // Shifts past the camera cell, so position 5 reads row 4.
                if (!mCursor.moveToPosition(position - 1)) {
                    throw new IllegalStateException("couldn't move cursor to position " + position);
                }
                View v;
                if (convertView == null) {
                    v = newView(mContext, mCursor, parent);
                } else {
                    v = convertView;
                }
                bindView(v, mContext, mCursor);
                return v;
            } else {
                View v;
                if (convertView == null) {
                    v = newView(mContext, mCursor, parent);
                } else {
                    v = convertView;
                }
                // The camera cell is bound with a null cursor, which bindView maps to position 0
                // with no Uri.
                bindView(v, mContext, null);
                return v;
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each item's listener acts on the position the item was last bound with, so recycled
            // views stay correct.
            final ImageGridItem gridItem = new ImageGridItem(context);
            gridItem.setListener(new ImageGridItem.OnGridClickListener() {
                @Override
                public void onClick(View view, int pos, long id, Uri uri) {
                    // Grid position minus one is the image's row index for the preview; position 0
                    // opens the camera.
                    if (pos > 0) {
                        startPreviewActivity(pos-1);
                    } else {
                        takePhoto();
                    }
                }

                @Override
                public void onSelect(CompoundButton compoundButton, int pos, long id, Uri uri, boolean isChecked) {
                    //上限管理时触发的回调,告诉是否检查圈被选中
                    if (!selectImage(uri, isChecked)) {
                        gridItem.setPreventSelectListener(true);
                        compoundButton.setChecked(!isChecked);
                        gridItem.setPreventSelectListener(false);
                    }
                    refreshPreviewButton();
                    refreshCompleteButton();
                }
            });
            return gridItem;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Item position is the row index plus one, to match grid positions; rows with an empty
            // path get no Uri and show as unselected.
            if (cursor != null) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                if (!TextUtils.isEmpty(filePath)) {
                    Uri uri = Uri.fromFile(new File(filePath));
                    // Tick state comes from list membership, so a rebound or recycled view always
                    // reflects mResultImages.
                    boolean isSelected = mResultImages.contains(uri);
                    ((ImageGridItem) view).setData(cursor.getPosition() + 1, id, uri, isSelected);
                } else {
                    ((ImageGridItem) view).setData(cursor.getPosition() + 1, 0L, null, false);
                }
            } else {
                ((ImageGridItem) view).setData(0, 0L, null, false);
            }
        }
    }

    private void refreshCompleteButton() {
        String prefix;
        // With three picks the label reads "(3) " followed by the complete text; with none it
        // starts with just the space from the format.
        if (CollectionUtils.isEmpty(mResultImages)) {
            prefix = "";
        } else {
            prefix = "(" + mResultImages.size() + ")";
        }
        mBtnComplete.setText(String.format(Locale.getDefault(), "%s %s", prefix, getString(R.string.np_image_complete)));
        mBtnComplete.setEnabled(!BitmapUtil.isEmpty(mResultImages));
        mBtnComplete.setTextColor(ContextCompat.getColor(this, BitmapUtil.isEmpty(mResultImages) ? mThemeConfig.getTextDisableColor() : mThemeConfig.getTextColor()));
    }

    private void refreshPreviewButton() {
        mBtnPreview.setEnabled(!BitmapUtil.isEmpty(mResultImages));
        mBtnPreview.setTextColor(ContextCompat.getColor(this, BitmapUtil.isEmpty(mResultImages) ? mThemeConfig.getTextDisableColor() : mThemeConfig.getTextColor()));
    }

    @Override
    public void onItemSelected(String albumId, String name) {
        mCurAlbumId = albumId;
        mCurAlbumName = name;
        mRightBtn.setText(name);
        MCLog.babel(TAG, "onItemSelected getSupportLoaderManager().restartLoader");
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onNoPermission() {
        Fragment oldAlbumSelectFragment = getSupportFragmentManager().findFragmentById(R.id.album);
        if (oldAlbumSelectFragment instanceof BizAlbumSelectFragment) {
            getSupportFragmentManager().beginTransaction().remove(oldAlbumSelectFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_preview) {
            // The preview button passes start position 0.
            startPreviewActivity(0);
        } else if (v.getId() == R.id.btn_complete) {
            setResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the preview request (1001) are taken; its "results" list replaces the
        // whole selection, and the grid then rechecks membership.
        if (resultCode == RESULT_OK
                && requestCode == 1001
                && data != null) {
            mResultImages = data.getParcelableArrayListExtra("results");
            refreshView();
        }
    }

    private void refreshView() {
        if (mAdapter != null) {
            // Invalidating makes every visible cell rebind against the new selection.
            mAdapter.notifyDataSetInvalidated();
        }
        refreshCompleteButton();
        refreshPreviewButton();
    }

    /**
     * 勾选或取消勾选图片，超出数量上限时返回 false
     */
    protected boolean selectImage(Uri uri, boolean select) {
        // Also returns true for no-op cases, such as unticking an absent Uri or ticking one
        // already present. Only a new Uri past the limit is refused: with a limit of 9 and 9
        // picks, the tenth returns false.
        int pos = mResultImages.indexOf(uri);
        if (pos >= 0) {
            if (!select) {
                mResultImages.remove(pos);
            }
        } else if (select) {
            if (mResultImages.size() >= mSelectLimitCount) {
                showLimitTips();
                return false;
            }
            mResultImages.add(uri);
        }
        return true;
    }

    private void setResult() {
        // Does nothing without a select task. An empty selection cancels the task and passes an
        // empty result through the filter; either way the page closes when the stream ends.
        if (mSelectImageTask != null) {
            final SelectImageResult curResult = new SelectImageResult();
            if (CollectionUtils.isEmpty(mResultImages)) {
                mSelectImageTask.cancel();
            } else {
                curResult.addItems(mResultImages);
                curResult.setParams(mSelectImageParams);
            }

            // The progress view stays up until a subscriber callback finishes the page.
            mProgressContainer.setVisibility(View.VISIBLE);
            mSelectImageTask.executeFilter(curResult).subscribe(new Subscriber<SelectImageResult>() {
                SelectImageResult mResult;
                // Stays true unless onNext receives a non-null result, so a stream that completes
                // empty ends as RESULT_CANCELED.
                boolean isCancel = true;

                @Override
                public void onCompleted() {
                    // Callbacks may arrive off the main thread, so view changes, setResult and
                    // finish are posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressContainer.setVisibility(View.GONE);
                            if (isCancel) {
                                setResult(RESULT_CANCELED, new Intent());
                                finish();
                            } else {
                                Intent data = new Intent();
                                data.putExtra(CALLBACK_RESULT_FROM_PICK_IMAGE_KEY, mResult);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    MCLog.codeLog(TAG, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressContainer.setVisibility(View.GONE);
                            setResult(RESULT_CANCELED, new Intent());
                            finish();
                        }
                    });
                }

                @Override
                public void onNext(SelectImageResult selectImageResult) {
                    if (selectImageResult != null) {
                        mResult = selectImageResult;
                        isCancel = false;
                    }
                }
            });
        }
    }

    private void startPreviewActivity(int position) {
        // The preview receives the selection, limit, current album and start position as
        // string-keyed extras; its reply arrives in onActivityResult under 1001.
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("select_mode", true);
        intent.putExtra("selected", mResultImages);
        intent.putExtra("lmits", mSelectLimitCount);
        intent.putExtra("bucket_id", mCurAlbumId);
        intent.putExtra("bucket_name", mCurAlbumName);
        intent.putExtra("pos", position);
        startActivityForResult(intent, 1001);
    }

    /**
     * 启动拍照，可以确保0是拍照
     */
    protected void takePhoto() {
        // Refuses to open the camera when the selection already equals the limit.
        if (mSelectLimitCount == mResultImages.size()) {
            showLimitTips();
            return;
        }

        // The suffix keeps the photo task apart from the select task registered under mTaskTag.
        final String taskTag = mTaskTag + "_takePhoto";

        ImagePickerImpl.getInstance().getImagePickerWithRxJava1().takePhoto(this, taskTag, mResultImages, mSelectImageParams);

        // The task is looked up by the same tag right after takePhoto; if none is found, nothing
        // more happens.
        ImageTask imageTask = ImagePickerImpl.getInstance().getImageTask(taskTag);

        if (imageTask != null) {
            ((ImageTaskWithRx1<Activity, SelectImageResult>) imageTask).execute(this).subscribe(new Subscriber<SelectImageResult>() {
                SelectImageResult mResult;
                boolean isCancel = true;
                @Override
                public void onCompleted() {
                    // A non-empty photo result replaces the whole selection with its items' Uris;
                    // an empty one keeps the current picks.
                    if (!isCancel) {
                        if (mResult != null && !CollectionUtils.isEmpty(mResult.getSelectImageList())) {
                            mResultImages.clear();
                            for (ImageItem item : mResult.getSelectImageList()) {
                                mResultImages.add(item.getUri());
                            }
                        }
                        refreshView();
                        // On Android Q and above the grid is reloaded so the new photo appears.
                        refreshAlbumForAndroidQ();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged; the selection and the page stay as they were.
                    Log.i(TAG, "takePhoto().onError", e);
                }

                @Override
                public void onNext(SelectImageResult selectImageResult) {
                    if (selectImageResult != null) {
                        mResult = selectImageResult;
                        isCancel = false;
                    }
                }
            });
        }
    }

    private void showLimitTips() {
        // The dialog is built once, and later calls show the same instance.
        if (mLimitTipsDialog == null) {
            mLimitTipsDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.np_review_image_take_photo_toast, mSelectLimitCount + ""))
                    .setPositiveButton(R.string.np_review_image_pick_count_prompt_ok, null)
                    .create();
        }
        mLimitTipsDialog.show();
    }

    /**
     * 在 Android Q 及以上，拍照完成后重新加载图片列表
     */
    private void refreshAlbumForAndroidQ() {
        // Below Q nothing is reloaded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MCLog.babel(TAG, "refreshAlbumForAndroidQ getSupportLoaderManager().restartLoader");
            getSupportLoaderManager().restartLoader(0, null, ImagePickActivity.this);
        }
    }
}
