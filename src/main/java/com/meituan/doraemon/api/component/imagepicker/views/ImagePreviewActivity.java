/*
 * A full-screen image previewer that pages through pictures in a ViewPager, lets the user tick
 * pages into a selection capped at a limit, and hands that selection back. Settings come first
 * from intent extras, then from an ImageTask looked up by tag, which overrides them, and finally
 * from saved state. Once storage permission is granted, the pages come either from the given list
 * or from a MediaStore album query, depending on bits of mEvent. Each page decodes its image off
 * the main thread or loads it through ImageLoader, and its decode task is released when the page
 * or the activity is destroyed. The result goes out through the ImageTask when one exists,
 * otherwise as the "results" extra.
 */
package com.meituan.doraemon.api.component.imagepicker.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageLoader;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.PreviewImage;
import com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.component.imagepicker.widgets.HackyViewPager;
import com.meituan.doraemon.api.component.imagepicker.widgets.photoview.OnPhotoTapListener;
import com.meituan.doraemon.api.component.imagepicker.widgets.photoview.PhotoView;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePreviewActivity extends PermissionCheckActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnPhotoTapListener {

    /**
     * Tag looked up in ImagePickerImpl; when it resolves to a task, input is read from the task's
     * source and output is reported through it instead of through setResult.
     */
    private String mTaskTag;
    //used as preview next image
    private String mBucketId;
    private String mBucketName;

    /**
     * Index of the current page; onCheckedChanged reads it to know which image the select button
     * refers to, so onPageSelected must keep it up to date.
     */
    private int mPosition = 0;
    /**
     * When false, both the select button and the bottom bar stay hidden.
     */
    private boolean mSelectMode = false;
    /**
     * Most images mResultImages may hold; selectImage refuses to add once the size reaches this
     * value.
     */
    protected int mSelectLimits = 9;

    private ImageTask<PreviewImage, List<Uri>> mImageTask;
    /**
     * A copy of the list the pager shows, so changing the selection never adds or removes pages.
     */
    private ArrayList<Uri> mShowingImages;
    /**
     * The current selection, kept in the user's tick order; in list mode the pages are also built
     * from it, though as a copy.
     */
    protected List<Uri> mResultImages;
    private HackyViewPager mViewPager;
    private CompoundButton mBtnSelect;
    private ImageView mBtnBack;
    private Button mBtnSend;
    private TextView mTvCount;
    /**
     * Set around programmatic setChecked calls so onCheckedChanged does not treat them as user
     * taps.
     */
    private boolean mPreventCheckChangeListener;

    /**
     * Bit flags: 0 or bit 4 means the pages come from MediaStore; any other value shows
     * mResultImages. Bit 2 or 4 turns on select mode when a task is used.
     */
    private int mEvent;

    private View mTitleBlock;
    private View mBottomBlock;

    final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    static {
        b.a("7cd0fc9e4dd541e51d7427f21d65d2b7");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initTask must run after initData, because values from the task replace the ones from the
        // intent.
        initData();
        initTask();
        // Restored after initTask so that a saved page position wins over the task's index; the
        // bucket fields are read again from the intent, not from this bundle.
        if (savedInstanceState != null) {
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

        initContentView(b.a(R.layout.mc_api_nativephoto_image_preview_fragment), false);

        mBtnBack = findViewById(R.id.preview_back);
        mTvCount = findViewById(R.id.preview_count);
        mBtnSelect = findViewById(R.id.preview_select);
        mBtnSend = findViewById(R.id.preview_send_btn);
        mViewPager = findViewById(R.id.preview_pager);
        mTitleBlock = findViewById(R.id.preview_title);
        mBottomBlock = findViewById(R.id.preview_bottom_container);

        // Select controls are set once here; onPhotoTap later toggles the bars but respects
        // mSelectMode.
        mBtnSelect.setVisibility(mSelectMode? View.VISIBLE : View.GONE);
        mBottomBlock.setVisibility(mSelectMode? View.VISIBLE : View.GONE);

        // Nothing is shown until storage access is granted; a denial closes the screen.
        checkBasePermission(getString(R.string.np_pic_upload_needperssion_dialog_title), new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Example: mEvent 2 gives (2 & 4) = 0, so the given list is shown; mEvent 4 or 0
                // starts the album loader instead.
                if (mEvent != 0 &&
                        (mEvent & 4) <= 0) {
                    if (CollectionUtils.isEmpty(mResultImages)) finish();
                    else showPreview(mResultImages);
                } else {//show album
                    getSupportLoaderManager().initLoader(0, null, ImagePreviewActivity.this);
                }
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }

        }, STORAGE_PERMISSIONS);
    }

    /**
     * Defaults apply when an extra is missing: position 0, select mode on, and a limit of 9.
     */
    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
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

    /**
     * With no tag this does nothing; with a tag that resolves to no task the activity finishes at
     * once.
     */
    private void initTask() {
        if (!TextUtils.isEmpty(mTaskTag)) {
            mImageTask = ImagePickerImpl.getInstance().getImageTask(mTaskTag);
            if (mImageTask == null) {
                //error finish
                finish();
                return;
            }
            PreviewImage source = mImageTask.getSource();
            mEvent = source.getEvent();
            mPosition = source.getIndex();
            mResultImages = source.getPreviewSource();
            // Example: event 6 has bit 2 set, so select mode is on; event 1 has neither bit 2 nor
            // bit 4, so it shows a plain preview.
            mSelectMode = (mEvent & 2) > 0 || (mEvent & 4) > 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bucket_id",mBucketId);
        outState.putString("bucket_name",mBucketName);
        outState.putInt("pos",mPosition);
        outState.putBoolean("select_mode",mSelectMode);
        // The list is copied because Bundle needs an ArrayList, while mResultImages may be another
        // List type.
        if (mResultImages != null) {
            outState.putParcelableArrayList("selected", new ArrayList<>(mResultImages));
        }
    }


    /**
     * The query keeps non-GIF images whose size is above 0 and whose _data sorts after '/0',
     * newest modified first, with ties broken by the date added and then by the id.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
        final String allImg = "mime_type <> 'image/gif' "
                +" AND _data>'/0'"
                +" AND _size>0";
        String selection = allImg;
        String[] selectionArgs = null;
        // The query is limited to one bucket only when both the bucket id and its name are
        // present; otherwise every image is listed.
        if(!TextUtils.isEmpty(mBucketId) && !TextUtils.isEmpty(mBucketName)){
            selection = MediaStore.Images.Media.BUCKET_ID + "=?"
                    + " AND " + allImg ;
            selectionArgs = new String[]{mBucketId};
        }
        return new CursorLoader(
                this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                "date_modified DESC, date_added DESC, _id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<Uri> cursorList = new ArrayList<>(data.getCount());
        // Rewinds first, since a loader can deliver the same cursor again with its position
        // already at the end.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(path);
            // Rows whose file is gone from disk are skipped, so the page count can be lower than
            // the cursor count.
            if (!file.exists()) continue;
            Uri uri = Uri.fromFile(file);
            cursorList.add(uri);
        }
        showPreview(cursorList);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Shows the bare label only for an empty selection outside select mode; otherwise it adds the
     * count, for example the label followed by "(3)" for three picks.
     */
    private void setupSendButtonText() {

        if(0 == mResultImages.size() && !mSelectMode){
            mBtnSend.setText(R.string.np_review_complete);
        }else{
            mBtnSend.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.np_review_complete), mResultImages.size()));
        }
    }

    /**
     * Returns early on an empty list, leaving the pager empty; each call sets a new adapter, which
     * drops the old pages.
     */
    private void showPreview(List<Uri> cursorList) {
        if (BitmapUtil.isEmpty(cursorList)) return;
        mShowingImages = new ArrayList<>(cursorList);
        setupSendButtonText();
        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        // Every call sets a new adapter over the current list.
        mViewPager.setAdapter(new ImagePreviewAdapter(mShowingImages));
        // ViewPager clamps an index that is past the end, but the select button below is only
        // synced when the index is within the list.
        mViewPager.setCurrentItem(mPosition, false);
        mViewPager.setOnPageChangeListener(this);
        if (mPosition < cursorList.size())
            mBtnSelect.setChecked(mResultImages.contains(mShowingImages.get(mPosition)));
        mBtnSelect.setOnCheckedChangeListener(this);
        // Example: the first of 12 pages gives "1/12".
        mTvCount.setText(String.format(Locale.getDefault(), "%d/%d", mPosition + 1,
                mViewPager.getAdapter().getCount()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the callbacks that onPageSelected and the revert below cause, so only user taps
        // change the selection.
        if (mPreventCheckChangeListener) return;
        if (buttonView.getId() == R.id.preview_select) {
            ImagePreviewAdapter adapter = (ImagePreviewAdapter) mViewPager.getAdapter();
            if (adapter != null) {
                Uri uri = adapter.getUri(mPosition);
                if (uri != null) {
                    // When selectImage refuses, the button is flipped back with the listener
                    // suppressed, so the refused state never reaches the selection.
                    boolean allowed = selectImage(uri, isChecked);
                    if (!allowed) {
                        mPreventCheckChangeListener = true;
                        mBtnSelect.setChecked(!isChecked);
                        mPreventCheckChangeListener = false;
                    }
                }
                setupSendButtonText();
            }
        }
    }

    /**
     * Returns false only when adding would go over mSelectLimits. Adding an image that is already
     * selected, or removing one that is not, leaves the list unchanged and returns true.
     */
    protected boolean selectImage(Uri image, boolean selected) {

        int idx = mResultImages.indexOf(image);
        if (idx >= 0) {//exist
            if (!selected)
                mResultImages.remove(idx);
        } else if (selected) {//not exist and mark as selected
            // Example: with a limit of 9 and 9 picks, a tenth tap shows the limit dialog and
            // returns false.
            if (mResultImages.size() >= mSelectLimits) {//stop selected
                new AlertDialog.Builder(this).setMessage(getString(R.string.np_review_image_take_photo_toast, "" + mSelectLimits)).setPositiveButton(R.string.np_review_image_pick_count_prompt_ok, null).show();
                return false;
            } else {
                mResultImages.add(image);
            }
        }

        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ImagePreviewAdapter adapter = (ImagePreviewAdapter) mViewPager.getAdapter();
        if (adapter != null) {
            // Updated before syncing the button so that later taps act on this page.
            mPosition = position;
            Uri uri = adapter.getUri(position);
            if (uri != null) {
                // Setting the button to reflect this page must not count as a user toggle, so the
                // listener is muted around it.
                mPreventCheckChangeListener = true;
                mBtnSelect.setChecked(mResultImages.contains(uri));
                mPreventCheckChangeListener = false;
                mTvCount.setText(String.format(Locale.getDefault(), "%d/%d", position + 1,
                        mViewPager.getAdapter().getCount()));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Without a task, both back and send return RESULT_OK with the current picks; with a task,
     * back cancels it and send passes on the picks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (mImageTask != null) {//from other page

            if (id == R.id.preview_back) {
                mImageTask.cancel();
                finish();
            } else if (id == R.id.preview_send_btn) {
                mImageTask.setResult(mResultImages);
                finish();
            }
        } else {//from album
            if (id == R.id.preview_back || id == R.id.preview_send_btn) {
                finishWithResult(RESULT_OK);
            }
        }
    }

    /**
     * Behaves like the on-screen back button: the task is cancelled, or the selection is returned.
     */
    @Override
    public void onBackPressed() {
        if (mImageTask != null) {
            mImageTask.cancel();
            finish();
        } else {
            finishWithResult(RESULT_OK);
        }
    }

    /**
     * A tap on any photo toggles both bars together.
     */
    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        if (mTitleBlock.getVisibility() == View.VISIBLE) {
            mTitleBlock.setVisibility(View.GONE);
            mBottomBlock.setVisibility(View.GONE);
        } else {
            mTitleBlock.setVisibility(View.VISIBLE);
            mBottomBlock.setVisibility(View.VISIBLE);
            // When it reappears, the bottom bar stays hidden unless select mode is on.
            mBottomBlock.setVisibility(mSelectMode? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only RESULT_OK carries data; the selection is copied into an ArrayList under "results".
     */
    protected void finishWithResult(int resultCode) {
        if(resultCode == RESULT_OK){
            Intent data = new Intent();
            data.putExtra("results", new ArrayList<>(mResultImages));
            setResult(resultCode, data);
        }else{
            setResult(resultCode);
        }
        finish();
    }

    /**
     * Decodes one local image sized to the page container; any exception is logged and reported as
     * a failure.
     */
    private static class DecodeImageTask extends AsyncTask<Void, Void, Bitmap> {
        private static final String TAG = "DecodeImageTaskRunnable";

        @SuppressLint("StaticFieldLeak")
        private Context mContext;
        private Uri mImageUri;
        private int mContainerWidth;
        private int mContainerHeight;
        private DecodeListener mDecodeListener;
        /**
         * The decoded bitmap is kept so the adapter can recycle it when the page goes away.
         */
        private Bitmap mBitmap;

        public DecodeImageTask(Context context, Uri imageUri, int containerWidth, int containerHeight, DecodeListener decodeListener) {
            mContext = context;
            mImageUri = imageUri;
            mContainerWidth = containerWidth;
            mContainerHeight = containerHeight;
            mDecodeListener = decodeListener;
        }


        @Override
        protected Bitmap doInBackground(Void... tasks) {
            try {
                return BitmapUtil.getImageFromUriAndContainer(mContext, mImageUri, mContainerWidth, mContainerHeight);
            } catch (Exception e) {
                MCLog.codeLog(TAG, e);
                return null;
            }
        }

        /**
         * Runs on the main thread, so the listener may touch the PhotoView directly.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            mBitmap = bitmap;
            if (mDecodeListener != null) {
                if(bitmap==null){
                    mDecodeListener.onFail();
                }else{
                    mDecodeListener.onSuccess(bitmap);
                }
            }
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    private interface DecodeListener {
        void onSuccess(final Bitmap bitmap);
        void onFail();
    }

    /**
     * Creates a PhotoView per page and tracks the local decode task of each page by its position.
     */
    private class ImagePreviewAdapter extends PagerAdapter {
        private final ArrayList<Uri> data;
        private static final String TAG = "ImagePreviewAdapter";
        /**
         * Holds at most one decode task per position; tasks are removed and cancelled in
         * destroyItem or in releaseAllDecodeTasks.
         */
        private SparseArray<DecodeImageTask> mTaskSparseArray = new SparseArray<>();

        public ImagePreviewAdapter(ArrayList<Uri> data) { this.data = data;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(ImagePreviewActivity.this);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A loading image is shown until the decode or the download finishes.
            photoView.setImageResource(b.a(R.drawable.mc_api_loading_anim));

            // If starting the load throws, the page shows the placeholder instead of crashing the
            // pager.
            try {
                loadImage(container, photoView, position);
            } catch (Exception e) {
                MCLog.codeLog(TAG, e);
                photoView.setImageResource(b.a(R.drawable.mc_api_nativephoto_album_pic_place_holder));
            }

            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        /**
         * Only http and https URIs, in any letter case, go through ImageLoader; every other scheme
         * is decoded locally.
         */
        private void loadImage(ViewGroup container, PhotoView photoView, int position) {
            if (isNetworkUri(data.get(position))) {
                loadImageFromRemote(container, photoView, data.get(position));
            } else {
                loadImageFormLocal(container, photoView, position);
            }
        }

        private boolean isNetworkUri(Uri uri) {
            return uri != null && !TextUtils.isEmpty(uri.getScheme()) && (uri.getScheme().equalsIgnoreCase("http")
                    || uri.getScheme().equalsIgnoreCase("https"));
        }

        private boolean loadImageFromRemote(final ViewGroup container, final PhotoView photoView, Uri uri) {
            if (uri != null) {
                ImageLoader.with(photoView.getContext().getApplicationContext(), photoView, new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (resource instanceof GlideBitmapDrawable) {
                            GlideBitmapDrawable glideDrawable = (GlideBitmapDrawable) resource;
                            if (glideDrawable.getBitmap() != null) {
                                float scale = BitmapUtil.getScale(container, glideDrawable.getBitmap());
                                // Zoom limits are raised only for images that fit more than 3
                                // times smaller. Example: scale 6 allows zooming up to 6x, with 3x
                                // as the middle step.
                                if (scale > 3) {
                                    photoView.setMaximumScale(scale);
                                    photoView.setMediumScale(scale / 2);
                                }
                                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        }
                        // Returning false lets Glide deliver the drawable to its target as usual;
                        // this listener only adjusts scaling.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception exception, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }
                }).load(uri.toString(), b.a(R.drawable.mc_api_nativephoto_album_pic_place_holder));
                return true;
            }
            return false;
        }

        private boolean loadImageFormLocal(final ViewGroup container, final PhotoView photoView, int position) {
            // The container's measured size is read when the page is created, and it bounds how
            // large the decode is.
            DecodeImageTask task = new DecodeImageTask(container.getContext(), data.get(position), container.getMeasuredWidth(), container.getMeasuredHeight(), new DecodeListener() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    if (bitmap != null) {
                        try {
                            float scale = BitmapUtil.getScale(container, bitmap);
                            if (scale > 3) {
                                photoView.setMaximumScale(scale);
                                photoView.setMediumScale(scale / 2);
                            }
                            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            photoView.setImageBitmap(bitmap);
                        }catch (Exception e){
                            MCLog.codeLog(TAG, e);
                        }
                    }
                }

                @Override
                public void onFail() {
                    photoView.setImageResource(b.a(R.drawable.mc_api_nativephoto_album_pic_place_holder));
                }
            });
            // Registered before execute so that destroyItem can find and cancel the task even
            // while it is still running.
            mTaskSparseArray.append(position, task);
            task.execute();
            return true;
        }

        /**
         * Removes the page view and frees its decode task and bitmap.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            this.releaseSingleTask(position);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns null for an index outside the list, and callers skip their work in that case.
         */
        public Uri getUri(int index) {
            if (data != null && index >= 0 && index < data.size())
                return data.get(index);
            return null;
        }

        /**
         * Recycles every bitmap that was decoded, cancels all tasks, and empties the map.
         */
        public void releaseAllDecodeTasks() {
            for (int i = 0; i < mTaskSparseArray.size(); i++) {
                DecodeImageTask task = mTaskSparseArray.valueAt(i);
                if (task != null) {
                    Bitmap bitmap = task.getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    task.cancel(true);
                }
            }
            mTaskSparseArray.clear();
        }

        /**
         * Does nothing for a position with no task, such as a remote image page.
         */
        public void releaseSingleTask(int position) {
            DecodeImageTask task = mTaskSparseArray.get(position);
            if (task != null) {
                Bitmap bitmap = task.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                task.cancel(true);
                mTaskSparseArray.remove(position);
            }
        }
    }

    /**
     * The adapter is released here so that running decodes are cancelled and decoded bitmaps are
     * freed when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mViewPager != null && mViewPager.getAdapter() != null) {
            ((ImagePreviewAdapter)mViewPager.getAdapter()).releaseAllDecodeTasks();
        }
    }
}
