/*
 * Runs the photo grid screen. The arguments supply the UIOptions and the listener key, and
 * onCreateView builds and styles the views. onActivityCreated then resets and configures the
 * shared PhotoSelector singleton, which needs the options read in onCreate and the confirm button
 * from onCreateView, and it loads images once storage permission is held. The loaded folders fill
 * the grid and selection changes toggle the confirm button. Confirm or cancel takes the stored
 * callback from PhotoSelectManager, reports the selection or a failure, and finishes the activity.
 */
package com.dianping.bizcomponent.photoselect.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.bizcomponent.photoselect.PhotoSelectConfig;
import com.dianping.bizcomponent.photoselect.adapter.PhotoGridAdapter;
import com.dianping.bizcomponent.photoselect.bean.ImageFolder;
import com.dianping.bizcomponent.photoselect.bean.ImageItem;
import com.dianping.bizcomponent.photoselect.bean.PicassoPhotoInfo;
import com.dianping.bizcomponent.photoselect.bean.UIOptions;
import com.dianping.bizcomponent.photoselect.datasource.ImageDataSource;
import com.dianping.bizcomponent.photoselect.datasource.ImageLoader2;
import com.dianping.bizcomponent.photoselect.picasso.PhotoSelectManager;
import com.dianping.bizcomponent.photoselect.picasso.SelectCallback;
import com.dianping.bizcomponent.photoselect.util.PhotoSelectUtil;
import com.dianping.bizcomponent.photoselect.widget.GridSpacingItemDecoration;
import com.dianping.dppos.R;
import com.dianping.util.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectFragment extends Fragment implements View.OnClickListener,
        PhotoGridAdapter.OnImageItemClickListener, ImageDataSource.OnImagesLoadedListener,
        PhotoSelector.OnImageSelectedListener {

    /**
     * Request code that onRequestPermissionsResult checks to recognize the answer to the storage
     * permission request.
     */
    public static final int REQUEST_PERMISSION_STORAGE = 0x01;

    private PhotoSelector mImagePicker;
    private PhotoGridAdapter mPhotoGridAdapter;
    private RecyclerView mPhotoGridView;
    private UIOptions mUIOptions;
    private ImageView mCancelButton;
    private TextView mTitleView;
    private TextView mConfirmButton;
    private String mListenerKey;
    private View mTitleBarLayout;

    static {
        com.meituan.android.paladin.b.a("eb140706e4befb099991181b7d326e76");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null: customizeUI returns early, the picker runs with
        // its defaults, and confirm or cancel only finish the activity.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUIOptions = arguments.getParcelable("options");
            mListenerKey = arguments.getString("select_photo_listener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection lives in the shared singleton, not in this fragment, so the singleton's
        // state is saved into the fragment's bundle.
        PhotoSelector.getInstance().saveState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On re-creation the selection the shared selector still holds is kept across the reset.
        ArrayList<ImageItem> selected = savedInstanceState == null ? null
                : new ArrayList<>(PhotoSelector.getInstance().getSelectedItems());
        initPicker();
        if (savedInstanceState != null) {
            PhotoSelector.getInstance().restoreState(savedInstanceState);
            // restoreState runs first and the list captured before initPicker is set after it, so
            // that list is what stays selected.
            PhotoSelector.getInstance().setSelectedItems(selected);
            // The arguments are ignored; the call only updates the confirm button for the restored
            // selection.
            onImageSelected(0, null, false);
        }
        // Loading comes last because onImagesLoaded writes the folders into the picker that
        // initPicker prepared.
        loadImages();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.fragment_photo_select), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (mImagePicker != null) {
            // Removing the listener stops the singleton from calling back into a destroyed
            // fragment; the null check covers a fragment destroyed before initPicker ran.
            mImagePicker.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onCancel();
        } else if (id == R.id.confirm_btn) {
            onConfirm();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // cancels the pick, which reports failure to the caller.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //加载所有图片
                new ImageDataSource(getActivity(), null, this);
            } else {
                onCancel();
            }
        }

    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        mImagePicker.setFolders(imageFolders);
        // Only the first folder's images are shown; with no folders the grid gets a null list.
        if (imageFolders.size() == 0) {
            mPhotoGridAdapter.setItems((ArrayList<ImageItem>) null);
        } else {
            mPhotoGridAdapter.setItems(imageFolders.get(0).images);
        }
        mPhotoGridAdapter.setOnImageItemClickListener(this);
        // The column count comes from PhotoSelectUtil based on the activity, and grid items are
        // spaced 15dp apart.
        int columnCount = PhotoSelectUtil.getColumnCount(getActivity());
        mPhotoGridView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        mPhotoGridView.addItemDecoration(new GridSpacingItemDecoration(columnCount,
                PhotoSelectUtil.dp2px(15), true));
        mPhotoGridView.setAdapter(mPhotoGridAdapter);
    }

    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // The confirm button is enabled only while at least one item is selected; the arguments
        // are not used, so callers pass placeholders.
        if (mImagePicker.getSelectedCount() > 0) {
            mConfirmButton.setEnabled(true);
        } else {
            mConfirmButton.setEnabled(false);
        }
    }

    private void onCancel() {
        // takeListener removes the callback, so only the first confirm or cancel reaches the
        // caller, and later ones find null and just finish. A null key means no caller was
        // registered.
        if (mListenerKey != null) {
            SelectCallback listener = PhotoSelectManager.getInstance().takeListener(mListenerKey);
            if (listener != null) {
                listener.onPhotosSelected(null, false);
            }
        }
        getActivity().finish();
    }

    private void onConfirm() {
        if (mListenerKey != null) {
            SelectCallback listener = PhotoSelectManager.getInstance().takeListener(mListenerKey);
            if (listener != null) {
                listener.onPhotosSelected(getSelectedPathList(), true);
            }
        }
        getActivity().finish();
    }

    private List<PicassoPhotoInfo> getSelectedPathList() {
        // Builds one info per selected item, in the selector's order, with the file path as
        // identifier and the item's size copied over.
        List<PicassoPhotoInfo> pathList = new ArrayList<>();
        for (ImageItem item : mImagePicker.getSelectedItems()) {
            PicassoPhotoInfo info = new PicassoPhotoInfo();
            info.setIdentifier(item.path);
            info.setPhotoHeight(item.height);
            info.setPhotoWidth(item.width);
            pathList.add(info);
        }
        return pathList;
    }

    private void initPicker() {
        mImagePicker = PhotoSelector.getInstance();
        // reset clears whatever an earlier pick left in the singleton before this pick's listener,
        // limit and preselection are applied.
        mImagePicker.reset();
        mImagePicker.addListener(this);
        mImagePicker.setShowCamera(false);
        // A data source set in PhotoSelectConfig takes priority over the built-in thumbnail
        // loader.
        ImageLoader2 dataSource = PhotoSelectConfig.getInstance().getDataSource();
        if (dataSource != null) {
            mImagePicker.setImageLoader(dataSource);
        } else {
            mImagePicker.setImageLoader(new ThumbnailLoader());
        }

        if (mUIOptions != null) {
            int maxPhotosCount = mUIOptions.getMaxPhotosCount();
            // 0 means no limit, negative values fall back to a single photo
            mImagePicker.setSelectLimit(maxPhotosCount == 0 ? Integer.MAX_VALUE :
                    (maxPhotosCount > 0 ? maxPhotosCount : 1));
            // Preselected photos from the caller become the starting selection; a null or empty
            // list leaves the selection as reset made it.
            List<PicassoPhotoInfo> selectedPhotos = mUIOptions.getSelectedPhotos();
            if (CollectionUtils2.isNotEmpty(selectedPhotos)) {
                mImagePicker.setSelectedItems(convert(selectedPhotos));
            }
        }
        // Sets the confirm button's starting state; mConfirmButton already exists because
        // onCreateView runs before onActivityCreated.
        onImageSelected(0, null, false);
    }

    private ArrayList<ImageItem> convert(List<PicassoPhotoInfo> photoInfoList) {
        // The inverse of getSelectedPathList: each identifier becomes an item path and the size
        // carries over.
        ArrayList<ImageItem> imageItemList = new ArrayList<>();
        for (PicassoPhotoInfo photoInfo : photoInfoList) {
            ImageItem item = new ImageItem();
            item.path = photoInfo.getIdentifier();
            item.height = photoInfo.getPhotoHeight();
            item.width = photoInfo.getPhotoWidth();
            imageItemList.add(item);
        }
        return imageItemList;
    }

    private void loadImages() {
        final FragmentActivity activity = getActivity();
        // Above API 16 the storage permission is checked at runtime and requested through the
        // fragment, so the answer comes back to onRequestPermissionsResult; older versions load
        // straight away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (PhotoSelectUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //加载所有图片
                new ImageDataSource(activity, null, this);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }
        } else {
            //加载所有图片
            new ImageDataSource(activity, null, this);
        }
    }

    private void initViews(View view) {
        mTitleBarLayout = view.findViewById(R.id.title_bar_layout);
        mCancelButton = (ImageView) view.findViewById(R.id.back_btn);
        mTitleView = (TextView) view.findViewById(R.id.title_tv);
        mConfirmButton = (TextView) view.findViewById(R.id.confirm_btn);
        mPhotoGridView = (RecyclerView) view.findViewById(R.id.photo_grid);
        // The adapter starts empty and must exist before customizeUI, which sets its colors;
        // onImagesLoaded fills it later.
        mPhotoGridAdapter = new PhotoGridAdapter(getActivity(), null);
        customizeUI();
        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mPhotoGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Thumbnail loading pauses while the grid is being dragged or is settling, and
                // resumes once it is idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mPhotoGridAdapter.setImageLoadPaused(false);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mPhotoGridAdapter.setImageLoadPaused(true);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mPhotoGridAdapter.setImageLoadPaused(true);
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void customizeUI() {
        // Without options every view keeps its layout defaults. Each setting below is skipped when
        // empty, and an unparsable color is printed and ignored, which leaves that default in
        // place.
        if (mUIOptions == null) {
            return;
        }
        setViewBg(mTitleBarLayout, mUIOptions.getNaviBgColor());
        String iconBase64 = mUIOptions.getLeftBtnIconBase64();
        if (!TextUtils.isEmpty(iconBase64)) {
            // The back button image changes only when the Base64 string decodes to a bitmap.
            Bitmap bitmap = PhotoSelectUtil.decodeBase64Bitmap(iconBase64);
            if (bitmap != null) {
                mCancelButton.setImageBitmap(bitmap);
            }
        }
        setViewText(mTitleView, mUIOptions.getTitleText());
        setTextColor(mTitleView, mUIOptions.getTitleColor());
        setViewText(mConfirmButton, mUIOptions.getRightBtnText());
        setTextColor(mConfirmButton, mUIOptions.getRightBtnColor());

        String selectItemBgColor = mUIOptions.getSelectItemBgColor();
        if (!TextUtils.isEmpty(selectItemBgColor)) {
            int color;
            try {
                // Color.parseColor takes strings such as "#RRGGBB" and throws
                // IllegalArgumentException on text it cannot read, for example "#12".
                color = Color.parseColor(selectItemBgColor);
                mPhotoGridAdapter.setCheckedColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        String selectItemTitleColor = mUIOptions.getSelectItemTitleColor();
        if (!TextUtils.isEmpty(selectItemTitleColor)) {
            int color;
            try {
                color = Color.parseColor(selectItemTitleColor);
                mPhotoGridAdapter.setTextColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void setViewText(TextView view, String text) {
        // Empty or null text leaves the layout's text in place.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    private void setTextColor(TextView view, String colorStr) {
        if (!TextUtils.isEmpty(colorStr)) {
            int color;
            try {
                color = Color.parseColor(colorStr);
                view.setTextColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void setViewBg(View view, String colorStr) {
        if (!TextUtils.isEmpty(colorStr)) {
            int color;
            try {
                color = Color.parseColor(colorStr);
                view.setBackgroundColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Item clicks do nothing here; selection changes reach this fragment through onImageSelected,
     * since it is registered as a PhotoSelector listener.
     */
    @Override
    public void onImageItemClick(View view, ImageItem imageItem, int position) {

    }
}
