/*
 * Shows the device's images from the media store in a grid, lets the user tick up to a limit,
 * preview them or take a new photo, and returns the chosen set to the caller. After the storage
 * permission is granted, a cursor loader queries non-GIF images, optionally limited to one album
 * bucket, and the adapter puts a camera cell at position 0 ahead of the cursor rows. The selection
 * lives in mResultImages as file Uris; grid check boxes, the preview screen's result and the photo
 * task all rewrite it, and each change is followed by refreshing the buttons. Pressing complete
 * hands the list and the caller's ImageParams to the select task. The task's emitted result
 * becomes the RESULT_OK extra; if it emits nothing non-null, or fails, the caller gets
 * RESULT_CANCELED.
 */
package com.meituan.doraemon.component.imagepicker.views;

import android.Manifest;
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
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.config.ThemeConfig;
import com.meituan.doraemon.component.imagepicker.environment.ImagePickerEnvironment;
import com.meituan.doraemon.component.imagepicker.impls.ImageTaskFactory;
import com.meituan.doraemon.component.imagepicker.impls.rx1.ImageTaskWithRx1;
import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.component.imagepicker.widgets.BizAlbumSelectFragment;
import com.meituan.doraemon.component.imagepicker.widgets.ImageGridItem;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import rx.Subscriber;

public class ImagePickActivity extends PermissionCheckActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, BizAlbumSelectFragment.OnImageBucketSelectedListener, BizAlbumSelectFragment.OnNoPermissionListener {

    /**
     * Intent extra holding the caller's ImageParams; initTask reads it to set the selection limit
     * and build the select task.
     */
    public static final String TO_PICK_IMAGE_KEY = "toPickImageKey";
    /**
     * Extra under which the SelectImageResult is returned to the caller on RESULT_OK.
     */
    public static final String CALLBACK_RESULT_FROM_PICK_IMAGE_KEY = "callbackResultFromPickImageKey";
    public static final int CALLBACK_RESULT_FROM_PICK_IMAGE_REQUEST_CODE = 1;

    static {
        b.a("59cb6c1d0ffd2d2dead70515b95c0630");
    }

    /**
     * Checked in onCreate before the image loader is started.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private final String TAG = "ImagePickActivity";

    /**
     * Default limit; replaced by ImageParams.getMaxNum when the intent carries params.
     */
    protected int mSelectLimitCount = 9;
    /**
     * Selected image Uris in the order they were ticked. Membership uses Uri equality, so bindView
     * must build Uris the same way, with Uri.fromFile on the DATA path, or checkmarks will not
     * match.
     */
    protected ArrayList<Uri> mResultImages = new ArrayList<>();

    private GridView mImageGridView;
    private ViewGroup mContainer;
    private View mBottomOperationBar;
    private TextView mBtnPreview;
    private TextView mBtnComplete;
    private LinearLayout mProgressContainer;
    private Button mRightBtn;

    /**
     * Empty means all albums; onCreateLoader applies the bucket filter only when both id and name
     * are non-empty.
     */
    private String mCurAlbumId;
    private String mCurAlbumName;

    private ImageGridAdapter mAdapter;
    /**
     * Static, so it is computed once per process from the first screen height seen and reused by
     * later instances.
     */
    private static int mImgLimitSize;
    private AlertDialog mLimitTipsDialog;

    private ImageTaskFactory mImageTaskFactory;
    /**
     * Stays null when the intent has no params, and setResult then does nothing.
     */
    private ImageTaskWithRx1<List<ImageItem>, SelectImageResult> mSelectImageTask;
    private ImageParams mSelectImageParams;
    private ThemeConfig mThemeConfig;
    /**
     * Random UUID with dashes stripped (32 hex chars) identifying this screen's tasks; the photo
     * task uses this plus "_takePhoto".
     */
    private String mTaskTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(b.a(R.layout.mc_nativephoto_image_pick_main), true);
        // Must run before the next line, which reads the theme config from the environment
        // installed here.
        initDefaultImagePickParams();

        mThemeConfig = ImagePickerImpl.getInstance().getImagePickerEnvironment().getThemeConfig();

        initTask();
        // initView needs mThemeConfig, so it comes after the theme is loaded.
        initView();
        // The empty view is attached only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            mImageGridView.setEmptyView(getLayoutInflater().inflate(b.a(R.layout.mc_nativephoto_image_pick_empty), mContainer, false));
        }

        refreshPreviewButton();
        refreshCompleteButton();

        // The loader starts only once the permission is granted, with id 0, the same id
        // restartLoader uses later; denial closes the screen.
        checkBasePermission(getString(R.string.np_pic_upload_needperssion_dialog_title), new PermissionCallback() {

            @Override
            public void onPermissionGranted() {
                getSupportLoaderManager().initLoader(0, null, ImagePickActivity.this);
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        }, STORAGE_PERMISSIONS);
    }

    private void initDefaultImagePickParams() {
        // Example: a 1920 px tall screen gives 2880 px as both max width and max height.
        if (mImgLimitSize == 0) {
            mImgLimitSize = (int) (BitmapUtil.getScreenHeight(this) * 1.5);
        }
        ImageParams defaultParams = new ImageParams();
        // Environment defaults only; the per-request params from the intent are what the select
        // task receives.
        defaultParams.setCompression(90);
        defaultParams.setMaxWidth(mImgLimitSize);
        defaultParams.setMaxHeight(mImgLimitSize);
        defaultParams.setMaxNum(9);

        ImagePickerEnvironment environment = new ImagePickerEnvironment(this, defaultParams);
        ImagePickerImpl.getInstance().setImagePickerEnvironment(environment);
    }

    private void initTask() {
        if (getIntent() == null) {
            finish();
        }

        mImageTaskFactory = new ImageTaskFactory(102);
        mSelectImageParams = getIntent().getParcelableExtra(TO_PICK_IMAGE_KEY);
        mTaskTag = UUID.randomUUID().toString().replace("-", "");
        if (mSelectImageParams != null) {
            mSelectLimitCount = mSelectImageParams.getMaxNum();
            // The cast throws ClassCastException if the factory returns a task of another class
            // for type 1.
            mSelectImageTask = ((ImageTaskWithRx1<List<ImageItem>, SelectImageResult>) mImageTaskFactory.getImageImpl(1, mTaskTag, mSelectImageParams));
        }
    }

    private void initToolbar() {
        View customToolbar = LayoutInflater.from(this).inflate(b.a(R.layout.mc_nativephoto_pick_toolbar), null);
        ImageView back = (ImageView) customToolbar.findViewById(R.id.np_back);
        TextView title = (TextView) customToolbar.findViewById(R.id.np_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Toggles the album list in R.id.album: removes it if shown, otherwise adds one seeded
        // with the current album id. commitAllowingStateLoss lets the change run even after state
        // has been saved.
        mRightBtn = (Button) customToolbar.findViewById(R.id.all_pic_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.album);
                if (fragment instanceof BizAlbumSelectFragment) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.album, BizAlbumSelectFragment.newInstance(mCurAlbumId)).commitAllowingStateLoss();
                }
            }
        });
        // Toolbar icon and colors come from the theme loaded in onCreate.
        back.setImageResource(mThemeConfig.getBackIcon());
        title.setTextColor(ContextCompat.getColor(this, mThemeConfig.getToolbarTxtColor()));
        mRightBtn.setTextColor(ContextCompat.getColor(this, mThemeConfig.getToolbarTxtColor()));
        customToolbar.setBackgroundColor(ContextCompat.getColor(this, mThemeConfig.getToolBarBackgroundColor()));
        setToolbarView(customToolbar);
        setToolbarBackgroundNew(R.color.image_toolbar_background);
    }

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
        // The theme color is applied as a background resource, so getThemeColor must return a
        // resource id.
        mBottomOperationBar.setBackgroundResource(mThemeConfig.getThemeColor());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the row id and file path are needed to draw and identify each cell.
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA};
        // Excludes GIFs. The string comparison with '/0' drops rows whose path is null or empty,
        // since neither compares greater in SQL.
        String selection = MediaStore.Images.Media.MIME_TYPE + " <> 'image/gif'  AND " + projection[1] + ">'/0'";
        String[] selectionArgs = null;
        // Prepends the bucket clause with a bound argument so the album id is not concatenated
        // into the SQL.
        if (!TextUtils.isEmpty(mCurAlbumId) && !TextUtils.isEmpty(mCurAlbumName)) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=?" + " AND " + selection;
            selectionArgs = new String[]{mCurAlbumId};
        }
        // Newest modified first, then newest added, with id as the final tie-breaker for a stable
        // order.
        CursorLoader loader = new CursorLoader(this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC, "
                        + MediaStore.Images.Media.DATE_ADDED + " DESC, "
                        + MediaStore.Images.Media._ID + " DESC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The first load creates the adapter; later loads, after an album change or restart, swap
        // in the new cursor. swapCursor does not close the old cursor; the loader owns cursor
        // lifetimes.
        if (mAdapter == null) {
            mAdapter = new ImageGridAdapter(this, data);
            mImageGridView.setAdapter(mAdapter);
        } else {
            mAdapter.swapCursor(data);
        }
        mProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
        mProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Grid position 0 is the camera cell and position n shows cursor row n - 1.
     */
    public class ImageGridAdapter extends CursorAdapter {

        public ImageGridAdapter(Context context, Cursor c) {
            super(context, c, false);
        }

        @Override
        public int getCount() {
            // One extra slot for the camera cell at the front.
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            // Example: position 5 moves the cursor to row 4; position 0 never touches the cursor.
            if (position > 0) {
                if (!mCursor.moveToPosition(position - 1)) {
                    throw new IllegalStateException("couldn't move cursor to position " + position);
                }
                // All cells are ImageGridItem, so a recycled view can serve either an image row or
                // the camera cell.
                view = convertView != null ? convertView : newView(mContext, mCursor, parent);
                bindView(view, mContext, mCursor);
            } else {
                view = convertView != null ? convertView : newView(mContext, mCursor, parent);
                // A null cursor tells bindView to draw the camera cell.
                bindView(view, mContext, null);
            }
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // One listener per created view. Positions come from setData at bind time, so a
            // recycled view reports its current position.
            ImageGridItem itemImageView = new ImageGridItem(context);
            itemImageView.setListener(new ImageGridItem.OnGridClickListener() {
                @Override
                public void onClick(View view, int position, long id, Uri path) {
                    // Image cells open the preview at their cursor row, position - 1; the camera
                    // cell starts a photo.
                    if (position > 0) {
                        startPreviewActivity(position - 1);
                    } else {
                        takePhoto();
                    }
                }

                @Override
                public void onSelect(CompoundButton buttonView, int position, long id, Uri path, boolean isChecked) {
                    // When the limit rejects a tick, the box is flipped back with its listener
                    // suppressed, so the revert does not call onSelect again.
                    if (!selectImage(path, isChecked)) {
                        itemImageView.setPreventSelectListener(true);
                        buttonView.setChecked(!isChecked);
                        itemImageView.setPreventSelectListener(false);
                    }
                    refreshPreviewButton();
                    refreshCompleteButton();
                }
            });
            return itemImageView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor != null) {
                long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                final String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Rows with an empty path become cells with no Uri that cannot show as selected.
                if (!TextUtils.isEmpty(imagePath)) {
                    // Passes position + 1 so the cell reports its adapter position, and marks it
                    // checked if the Uri is already selected.
                    Uri path = Uri.fromFile(new File(imagePath));
                    ((ImageGridItem) view).setData(cursor.getPosition() + 1, imageId, path, mResultImages.contains(path));
                } else {
                    ((ImageGridItem) view).setData(cursor.getPosition() + 1, 0, null, false);
                }
            } else {
                ((ImageGridItem) view).setData(0, 0, null, false);
            }

        }
    }

    /**
     * Called by the album list; restarting loader 0 makes onCreateLoader rebuild the query with
     * the new bucket filter.
     */
    @Override
    public void onItemSelected(String id, String name) {
        mCurAlbumId = id;
        mCurAlbumName = name;
        mRightBtn.setText(mCurAlbumName);
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Closes the album list when it reports it lacks permission.
     */
    @Override
    public void onNoPermission() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.album);
        if (fragment instanceof BizAlbumSelectFragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void refreshCompleteButton() {
        // Example: 3 selected gives "(3) " before the label; with none the text starts with a
        // single space.
        String count = CollectionUtils.isEmpty(mResultImages) ? "" : ("(" + mResultImages.size() + ")");
        mBtnComplete.setText(String.format(Locale.getDefault(), "%s %s", count, getString(R.string.np_image_complete)));
        // Enabled only when the selection is not empty; the color follows the same test.
        mBtnComplete.setEnabled(!BitmapUtil.isEmpty(mResultImages));
        mBtnComplete.setTextColor(ContextCompat.getColor(this, BitmapUtil.isEmpty(mResultImages) ? mThemeConfig.getTextDisableColor() : mThemeConfig.getTextColor()));
    }

    private void refreshPreviewButton() {
        mBtnPreview.setEnabled(!BitmapUtil.isEmpty(mResultImages));
        mBtnPreview.setTextColor(ContextCompat.getColor(this, BitmapUtil.isEmpty(mResultImages) ? mThemeConfig.getTextDisableColor() : mThemeConfig.getTextColor()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_preview) {
            // Opens the preview at index 0.
            startPreviewActivity(0);
        } else if (v.getId() == R.id.btn_complete) {
            setResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code startPreviewActivity uses; the returned "results" list replaces
        // the whole selection.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            mResultImages = data.getParcelableArrayListExtra("results");
            refreshView();
        }
    }

    /**
     * refresh grid view and buttons
     */
    private void refreshView() {
        if (mAdapter != null) {
            // Forces every visible cell to rebind so checkmarks match the replaced selection.
            mAdapter.notifyDataSetInvalidated();
        }
        refreshCompleteButton();
        refreshPreviewButton();
    }

    /**
     * Returns false only when adding would exceed the limit, after showing the tip, so the caller
     * can revert the box. Example: limit 9 with 9 selected, ticking a tenth returns false.
     * Re-ticking a selected Uri or unticking an unselected one changes nothing and returns true.
     */
    protected boolean selectImage(Uri resultUrl, boolean isSelected) {
        int index = mResultImages.indexOf(resultUrl);
        if (index >= 0) {
            if (!isSelected) {
                mResultImages.remove(index);
            }
        } else {
            if (isSelected) {
                if (mResultImages.size() < mSelectLimitCount) {
                    mResultImages.add(resultUrl);
                } else {
                    showLimitTips();
                    return false;
                }
            }
        }
        return true;
    }

    private void setResult() {
        if (mSelectImageTask != null) {
            final SelectImageResult toSelectResult = new SelectImageResult();
            // An empty selection cancels the task and sends an empty result; otherwise the result
            // carries the Uris and the caller's params.
            if (CollectionUtils.isEmpty(mResultImages)) {
                mSelectImageTask.cancel();
            } else {
                toSelectResult.addItems(mResultImages);
                toSelectResult.setParams(mSelectImageParams);
            }
            // The spinner stays up until onCompleted or onError hides it.
            mProgressContainer.setVisibility(View.VISIBLE);
            mSelectImageTask.executeFilter(toSelectResult).subscribe(new Subscriber<SelectImageResult>() {
                SelectImageResult mResult;
                // Starts as cancelled and is cleared only by a non-null onNext, so onCompleted
                // with no real emission ends as RESULT_CANCELED.
                boolean isCancel = true;

                @Override
                public void onCompleted() {
                    // Views and finish are touched from the UI thread, whichever thread the task
                    // signals on.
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
                    // Any error ends the screen with RESULT_CANCELED after logging.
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
                public void onNext(SelectImageResult result) {
                    // The last non-null emission is the one returned.
                    if (result != null) {
                        mResult = result;
                        isCancel = false;
                    }
                }
            });
        }
    }

    private void startPreviewActivity(int position) {
        // Extra keys, including "lmits", must match what ImagePreviewActivity reads; 1001 pairs
        // with onActivityResult.
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("select_mode", true);
        intent.putExtra("selected", mResultImages);
        intent.putExtra("lmits", mSelectLimitCount);
        intent.putExtra("bucket_id", mCurAlbumId);
        intent.putExtra("bucket_name", mCurAlbumName);
        intent.putExtra("pos", position);
        startActivityForResult(intent, 1001);
    }

    protected void takePhoto() {
        // Blocks the camera once the selection has reached exactly the limit.
        if (mSelectLimitCount == mResultImages.size()) {
            showLimitTips();
            return;
        }
        // The picker registers the photo task under this tag, and the next lines fetch it by the
        // same tag.
        String takePhotoTag = mTaskTag + "_takePhoto";
        ImagePickerImpl.getInstance().getImagePickerWithRxJava1().takePhoto(this, takePhotoTag, mResultImages, mSelectImageParams);
        ImageTask takePhotoTask = ImagePickerImpl.getInstance().getImageTask(takePhotoTag);
        // With no registered task nothing is subscribed and the selection stays as is.
        if (takePhotoTask != null) {
            ((ImageTaskWithRx1) takePhotoTask).execute(this).subscribe(new Subscriber<SelectImageResult>() {
                SelectImageResult mResult;
                boolean isCancel = true;

                @Override
                public void onCompleted() {
                    // Without a non-null emission the selection and grid are left untouched.
                    if (isCancel) {
                        return;
                    }
                    // A non-empty returned list replaces the whole selection; an empty or missing
                    // one keeps the current selection.
                    if (mResult != null && !CollectionUtils.isEmpty(mResult.getSelectImageList())) {
                        mResultImages.clear();
                        for (ImageItem item : mResult.getSelectImageList()) {
                            mResultImages.add(item.getUri());
                        }
                    }
                    refreshView();
                    // On Android Q and above the loader is restarted so the new photo appears in
                    // the grid.
                    refreshAlbumForAndroidQ();
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged; the selection is unchanged.
                    Log.i(TAG, "takePhoto().onError", e);
                }

                @Override
                public void onNext(SelectImageResult result) {
                    if (result != null) {
                        mResult = result;
                        isCancel = false;
                    }
                }
            });
        }
    }

    private void showLimitTips() {
        // Built once and reused, so its message keeps the limit current when it was first shown.
        if (mLimitTipsDialog == null) {
            mLimitTipsDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.np_review_image_take_photo_toast, (mSelectLimitCount + "")))
                    .setPositiveButton(R.string.np_review_image_pick_count_prompt_ok, null)
                    .create();
        }
        mLimitTipsDialog.show();
    }

    private void refreshAlbumForAndroidQ() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }
}
