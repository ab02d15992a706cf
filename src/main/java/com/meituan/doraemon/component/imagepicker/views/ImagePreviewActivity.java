/*
 * Shows images full screen in a swipeable pager and lets the user tick which ones to keep, up to a
 * limit. The pages come from a MediaStore query, optionally limited to one bucket, when mEvent is
 * 0 or has bit 4 set; otherwise they come from the passed-in selection list. Setup reads intent
 * extras in initData, then lets an ImageTask found by its tag override them in initTask, then
 * restores saved state. Only after the storage permission is granted does it load or show the
 * pages. mResultImages holds the selection that the checkbox, the send button label and the result
 * all share; with a task it is handed back through the task, and without one as the "results"
 * extra.
 */
package com.meituan.doraemon.component.imagepicker.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.config.ThemeConfig;
import com.meituan.doraemon.component.imagepicker.impls.ImageLoader;
import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.component.imagepicker.model.PreviewImage;
import com.meituan.doraemon.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.component.imagepicker.widgets.HackyViewPager;
import com.meituan.doraemon.component.imagepicker.widgets.photoview.OnPhotoTapListener;
import com.meituan.doraemon.component.imagepicker.widgets.photoview.PhotoView;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own loader, page, click, checkbox and photo-tap listener, so every callback reads
 * and writes the same fields. The base toolbar is not requested; the preview layout's own title
 * and bottom blocks are used instead.
 */
public class ImagePreviewActivity extends PermissionCheckActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        OnPhotoTapListener {

    /**
     * Only read access to external storage is requested; if it is refused, the activity finishes.
     */
    final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,};
    private String mBucketId, mBucketName;
    private int mPosition = 0;
    /**
     * mPreventCheckChangeListener is raised around programmatic setChecked calls so
     * onCheckedChanged does not treat them as user picks.
     */
    private boolean mSelectMode = false, mPreventCheckChangeListener;
    private View mTitleBlock, mBottomBlock;
    private ImageView mBtnBack;
    private CompoundButton mBtnSelect;
    private Button mBtnSend;
    private HackyViewPager mViewPager;
    private ArrayList<Uri> mShowingImages;
    /**
     * Selected URIs; in list mode this is also the list the pages were built from.
     */
    protected List<Uri> mResultImages;
    /**
     * Upper bound enforced by selectImage; the intent extra can replace it, and the default is 9.
     */
    protected int mSelectLimits = 9;
    private TextView mTvCount;
    private ImageTask<PreviewImage, List<Uri>> mImageTask;
    private String mTaskTag;
    /**
     * Bit flags: bit 2 or 4 turns on select mode in initTask, and 0 or bit 4 makes the pages come
     * from MediaStore.
     */
    private int mEvent;
    private ThemeConfig mThemeConfig;

    static {
        b.a("2b365ea77cd8a0cda0247bea916e934b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initTask, because a task found by tag overwrites the event,
        // position, selection and select mode read from the intent.
        initData();
        initTask();
        if (savedInstanceState != null) {
            // A saved page index wins over both the intent and the task.
            mPosition = savedInstanceState.getInt("pos", mPosition);
            // The selection is brought back only when the pages come from MediaStore, since
            // otherwise the same list is also the one being shown.
            if (mEvent == 0 || (mEvent & 4) > 0) {
                ArrayList<Uri> selected = savedInstanceState.getParcelableArrayList("selected");
                if (selected != null) {
                    mResultImages = selected;
                }
            }
        }
        initContentView(b.a(R.layout.mc_nativephoto_image_preview_fragment), false);
        mThemeConfig = ImagePickerImpl.getInstance().getImagePickerEnvironment().getThemeConfig();
        mBtnBack = findViewById(R.id.preview_back);
        mTvCount = findViewById(R.id.preview_count);
        mBtnSelect = findViewById(R.id.preview_select);
        mBtnSend = findViewById(R.id.preview_send_btn);
        mViewPager = findViewById(R.id.preview_pager);
        mTitleBlock = findViewById(R.id.preview_title);
        mBottomBlock = findViewById(R.id.preview_bottom_container);
        // The select checkbox and bottom bar exist only in select mode; onPhotoTap keeps this rule
        // when it brings the bars back.
        mBtnSelect.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        mBottomBlock.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);

        initTheme();
        // Pages are loaded only after the permission check succeeds; a denial closes the screen
        // without setting a result.
        checkBasePermission(getString(R.string.np_pic_upload_needperssion_dialog_title), new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (mEvent == 0 || (mEvent & 4) > 0) {
                    getSupportLoaderManager().initLoader(0, null, ImagePreviewActivity.this);
                } else {
                    // In list mode an empty or null selection leaves nothing to preview, so the
                    // screen closes.
                    if (CollectionUtils.isEmpty(mResultImages)) {
                        finish();
                    } else {
                        showPreview(mResultImages);
                    }
                }
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        }, STORAGE_PERMISSIONS);
    }

    private void initTheme() {
        if (mThemeConfig != null && !mThemeConfig.isDefault()) {
            mTitleBlock.setBackgroundResource(mThemeConfig.getToolBarBackgroundColor());
            mBottomBlock.setBackgroundResource(mThemeConfig.getToolBarBackgroundColor());
            mBtnSend.setBackgroundResource(mThemeConfig.getThemeColor());
            // 设置按钮的文字颜色
            mBtnSend.setTextColor(ContextCompat.getColor(this, mThemeConfig.getTextColor()));
            // 设置选择图片按钮的图标
            mBtnSelect.setButtonDrawable(mThemeConfig.getSelectIcon());
            // 设置返回按钮的图标
            mBtnBack.setImageResource(mThemeConfig.getBackIcon());
            // 设置文本的颜色
            mTvCount.setTextColor(ContextCompat.getColor(this, mThemeConfig.getToolbarTxtColor()));
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mTaskTag = getIntent().getStringExtra("TAG");
            mBucketId = intent.getStringExtra("bucket_id");
            mBucketName = intent.getStringExtra("bucket_name");
            mPosition = intent.getIntExtra("pos", 0);
            mSelectMode = intent.getBooleanExtra("select_mode", true);
            mSelectLimits = intent.getIntExtra("lmits", 9);
            mResultImages = intent.getParcelableArrayListExtra("selected");
            mEvent = intent.getIntExtra("event", 0);
        }
    }

    private void initTask() {
        // Without a tag the intent values stay in force; with a tag that maps to no task the
        // activity finishes.
        if (TextUtils.isEmpty(mTaskTag)) {
            return;
        }

        mImageTask = ImagePickerImpl.getInstance().getImageTask(mTaskTag);
        if (mImageTask == null) {
            finish();
            return;
        }
        PreviewImage previewImage = mImageTask.getSource();
        mEvent = previewImage.getEvent();
        mPosition = previewImage.getIndex();
        mResultImages = previewImage.getPreviewSource();
        // Select mode depends only on the event bits: event 2 or 6 enables it, event 1 does not.
        mSelectMode = ((mEvent & 2) > 0
                || (mEvent & 4) > 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bucket_id", mBucketId);
        outState.putString("bucket_name", mBucketName);
        outState.putInt("pos", mPosition);
        outState.putBoolean("select_mode", mSelectMode);
        if (mResultImages != null) {
            // The selection is copied into a new ArrayList because putParcelableArrayList takes
            // that type.
            outState.putParcelableArrayList("selected", new ArrayList<>(mResultImages));
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the id and file path are read; onLoadFinished turns the path into a file URI.
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA};
        String[] selectionArgs = null;
        // Excludes GIFs and keeps only rows whose path compares greater, as a string, than the
        // separator followed by '0'.
        String selection = MediaStore.MediaColumns.MIME_TYPE + " <> 'image/gif'  AND " +
                MediaStore.MediaColumns.DATA + ">'" + File.separator + "0'";
        // The bucket filter needs both id and name to be set, though only the id goes into the
        // query. Its placeholder is prepended so selectionArgs lines up with it.
        if (!TextUtils.isEmpty(mBucketId) && !TextUtils.isEmpty(mBucketName)) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=? AND " + selection;
            selectionArgs = new String[]{mBucketId};
        }
        // Sorted newest modified first, with date added and then id breaking ties.
        return new CursorLoader(
                this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC, "
                        + MediaStore.MediaColumns.DATE_ADDED + " DESC, "
                        + MediaStore.Images.ImageColumns._ID + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        //解析出每张照片的URI
        ArrayList<Uri> resultImages = new ArrayList<>(data.getCount());
        // Rows whose file no longer exists are skipped, so the page count can be smaller than the
        // cursor count, and mPosition indexes this filtered list.
        for (data.moveToPosition(-1); data.moveToNext(); ) {
            File pictureFile = new File(data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
            if (pictureFile.exists()) {
                Uri uri = Uri.fromFile(pictureFile);
                resultImages.add(uri);
            }
        }
        showPreview(resultImages);
    }


    private void setupSendButtonText() {
        // The label is plain only when nothing is chosen outside select mode; otherwise the count
        // is appended, so 3 chosen gives '<label>(3)'.
        if (mResultImages.size() == 0 && !mSelectMode) {
            mBtnSend.setText(R.string.np_review_complete);
        } else {
            mBtnSend.setText(String.format(Locale.getDefault(), "%s(%d)",
                    getString(R.string.np_review_complete),
                    mResultImages.size()));
        }
    }

    private void showPreview(@NonNull final List<Uri> resultImages) {
        // When BitmapUtil.isEmpty reports the list empty, nothing is set up and the pager stays
        // empty.
        if (BitmapUtil.isEmpty(resultImages)) {
            return;
        }
        // Copies the list so that ticking or unticking, which edits mResultImages, never adds or
        // removes pages, even when the pages came from that same list.
        mShowingImages = new ArrayList<>(resultImages);
        setupSendButtonText();
        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        // Keeps two pages on each side of the current one alive, so their views are not rebuilt on
        // short swipes.
        mViewPager.setOffscreenPageLimit(2);
        // Every call sets a new adapter over the current list.
        mViewPager.setAdapter(new ImagePreviewAdapter(mShowingImages));
        // Jumps to the start page without animation.
        mViewPager.setCurrentItem(mPosition, false);
        mViewPager.setOnPageChangeListener(this);
        // The initial check state is set before the listener is attached, so it does not count as
        // a pick. The bound check avoids an index error when a saved position lies beyond a
        // shorter reloaded list.
        if (mPosition < resultImages.size()) {
            mBtnSelect.setChecked(mResultImages.contains(mShowingImages.get(mPosition)));
        }
        mBtnSelect.setOnCheckedChangeListener(this);
        // The counter is one-based: page index 2 of 5 shows '3/5'.
        mTvCount.setText(String.format(Locale.getDefault(), "%d/%d", mPosition + 1, mViewPager.getAdapter().getCount()));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // mPosition must follow the page because onCheckedChanged reads the URI at it.
        mPosition = position;
        // Suppresses onCheckedChanged while the box is synced to the new page, so changing pages
        // never changes the selection.
        mPreventCheckChangeListener = true;
        mBtnSelect.setChecked(mResultImages.contains(((ImagePreviewAdapter) mViewPager.getAdapter()).getUri(position)));
        mPreventCheckChangeListener = false;
        mTvCount.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mViewPager.getAdapter().getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mPreventCheckChangeListener) return;
        if (buttonView.getId() == R.id.preview_select) {
            boolean success = selectImage(((ImagePreviewAdapter) mViewPager.getAdapter()).getUri(mPosition), isChecked);
            // A refused add, when the limit is reached, flips the box back with the listener
            // suppressed so the revert is not handled as another pick.
            if (!success) {
                mPreventCheckChangeListener = true;
                mBtnSelect.setChecked(!isChecked);
                mPreventCheckChangeListener = false;
            }
            // The label is refreshed even after a refusal, in which case the count is unchanged.
            setupSendButtonText();
        }
    }

    /**
     * Returns false only when an add would pass mSelectLimits, after showing a dialog. Ticking a
     * selected image or unticking an unselected one changes nothing and returns true, so
     * duplicates never enter. For example, with limit 9 and 9 chosen, a tenth is refused, but
     * unticking one first lets it in.
     */
    protected boolean selectImage(Uri uri, boolean isSelected) {
        int index = mResultImages.indexOf(uri);
        if (index >= 0) {
            if (!isSelected) {
                mResultImages.remove(index);
            }
        } else if (isSelected) {
            if (mResultImages.size() >= mSelectLimits) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.np_review_image_take_photo_toast, "" + mSelectLimits))
                        .setPositiveButton(R.string.np_review_image_pick_count_prompt_ok, null).show();
                return false;
            } else {
                mResultImages.add(uri);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With a task, back cancels it and send hands it the live selection list; any other view
        // id is ignored.
        if (mImageTask != null) {
            if (id == R.id.preview_back) {
                mImageTask.cancel();
                finish();
            } else if (id == R.id.preview_send_btn) {
                mImageTask.setResult(mResultImages);
                finish();
            }
            return;
        }

        // Without a task, back and send both finish with RESULT_OK and the current selection, so
        // leaving by back still returns the picks.
        if (id == R.id.preview_back || id == R.id.preview_send_btn) {
            finishWithResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same split as the back button in onClick.
        if (mImageTask != null) {
            mImageTask.cancel();
            finish();
            return;
        }
        finishWithResult(RESULT_OK);
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        if (mTitleBlock.getVisibility() == View.VISIBLE) {
            mTitleBlock.setVisibility(View.GONE);
            mBottomBlock.setVisibility(View.GONE);
        } else {
            mTitleBlock.setVisibility(View.VISIBLE);
            mBottomBlock.setVisibility(View.VISIBLE);
            // Overrides the line above so the bottom bar returns only in select mode.
            mBottomBlock.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        }
    }


    protected void finishWithResult(int resultCode) {
        // Any code other than RESULT_OK finishes with no data; for OK the selection is copied into
        // the 'results' extra.
        if (resultCode == RESULT_OK) {
            Intent data = new Intent();
            data.putExtra("results", new ArrayList<>(mResultImages));
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        finish();
    }

    /**
     * Builds one PhotoView per page from the list copied in showPreview.
     */
    private class ImagePreviewAdapter extends PagerAdapter {
        private static final String TAG = "ImagePreviewAdapter";
        private final ArrayList<Uri> data;

        public ImagePreviewAdapter(@Nullable ArrayList<Uri> data) {
            this.data = data;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the test.
            return view == object;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Each page sends taps to the activity, which toggles the bars.
            photoView.setOnPhotoTapListener(ImagePreviewActivity.this);
            try {
                // Decodes the file directly first. A null result falls back to ImageLoader with a
                // placeholder, and an exception is logged and then shows the placeholder.
                Bitmap bitmap = BitmapUtil.getHugeImage(container.getContext(), data.get(position));
                if (bitmap != null) {
                    float scale = BitmapUtil.getScale(container, bitmap);
                    // Only a scale above 3 raises the zoom limits; scale 6 gives a maximum of 6
                    // and a medium of 3, while at 3 or below the PhotoView defaults stay.
                    if (scale > 3) {
                        photoView.setMaximumScale(scale);
                        photoView.setMediumScale(scale / 2);
                    }
                    photoView.setImageBitmap(bitmap);
                } else {
                    ImageLoader.with(container.getContext().getApplicationContext(), photoView)
                            .load(data.get(position).toString(), b.a(R.drawable.mc_nativephoto_album_pic_place_holder));
                }
            } catch (Exception e) {
                MCLog.codeLog(TAG, e);
                photoView.setImageResource(b.a(R.drawable.mc_nativephoto_album_pic_place_holder));
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list means zero pages.
            return data == null ? 0 : data.size();
        }

        public Uri getUri(int position) {
            return data == null ? null : data.get(position);
        }
    }
}
