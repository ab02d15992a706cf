/*
 * Lets the user pick photos from local storage, grouped into folders. After the storage read
 * permission is granted, reloadMedia builds the folder list, puts an "all photos" folder first,
 * and shows that folder's photos in a four-column grid. Tapping the title opens or closes a folder
 * overlay (layMasking), and the title's arrow shows whether the overlay is open. Tapping a photo
 * opens PhotoPreviewActivity. A RESULT_OK from the preview is passed on to this activity's caller
 * and the activity finishes; any other result restores the grid's selection.
 */
package com.meituan.android.paybase.idcard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.fd.xiaodai.ocr.adapter.PhotoFolderAdapter;
import com.meituan.fd.xiaodai.ocr.utils.PhotoFolderLoader;
import com.meituan.fd.xiaodai.ocr.adapter.PhotoSelectAdapter;
import com.meituan.fd.xiaodai.ocr.model.PhotoFolder;
import com.meituan.android.paybase.idcard.widgets.ConfirmationDialog;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends PayBaseActivity implements View.OnClickListener {

    /**
     * Separate request codes tell the permission callback apart from the preview's result.
     */
    private static final int READ_EXTERNAL_REQ = 10;
    private static final int PREVIEW_PHOTO_REQ = 11;

    private RecyclerView rvImage;
    private RecyclerView rvFolder;
    private View layMasking;
    private PhotoFolderAdapter photoFolderAdapter;
    private PhotoSelectAdapter photoSelectAdapter;
    public TextView txtTitle;
    /**
     * Backs the folder adapter. The list is refilled in place and the adapter is then notified, so
     * the adapter keeps the same list reference.
     */
    private ArrayList<PhotoFolder> photoFolders = new ArrayList<>();
    /**
     * Gives the grid an empty list to show until the folders are loaded.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    private int max = 9;
    private Drawable arrowUpDrawable, arrowDownDrawable;

    public static void startActivityForResult(Activity activity, int max, int requestCode) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra("MAX_SELECT_NUM", max);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__ocr_activity_photo_selector);
        updateToolbar();
        rvImage = (RecyclerView) findViewById(R.id.rv_image);
        layMasking = findViewById(R.id.lay_masking);
        rvFolder = (RecyclerView) findViewById(R.id.rv_folder);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        max = getIntent().getIntExtra("MAX_SELECT_NUM", 9);
        arrowUpDrawable = getResources().getDrawable(R.drawable.paybase__ocr_base_icon_up);
        arrowDownDrawable = getResources().getDrawable(R.drawable.paybase__ocr_base_icon_down);
        // setCompoundDrawables draws with each drawable's current bounds, so the arrows need
        // explicit bounds or they would not appear.
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());

        photoFolderAdapter = new PhotoFolderAdapter(this, photoFolders);
        rvFolder.setLayoutManager(new LinearLayoutManager(this));
        rvFolder.setAdapter(photoFolderAdapter);
        // A folder tap swaps the grid's paths, closes the overlay, resets the arrow and shows the
        // folder's name as the title.
        photoFolderAdapter.setOnFolderClickListener(new PhotoFolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(PhotoFolder folder) {
                final ArrayList<String> photoList = folder.getPhotoList();
                photoSelectAdapter.setPaths(photoList);
                layMasking.setVisibility(View.GONE);
                updateArrowStatus();
                txtTitle.setText(folder.getName());
            }
        });
        // The folder listener above uses this field, which is assigned here before any folder tap
        // can happen.
        photoSelectAdapter = new PhotoSelectAdapter(this, photoList, max);
        rvImage.setLayoutManager(new GridLayoutManager(this, 4));
        rvImage.setAdapter(photoSelectAdapter);
        photoSelectAdapter.setOnItemSelectListener(new PhotoSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemClick(int position, String path) {
                // With multi-select, the preview pages through the whole grid starting at the
                // tapped photo. With a single pick, it receives only the tapped path at index 0,
                // so the preview's use button returns exactly that photo.
                if (max > 1) {
                    PhotoPreviewActivity.startActivityForResult(PhotoSelectorActivity.this
                            , photoSelectAdapter.getPaths(), photoSelectAdapter.getSelectedPaths()
                            , position, max, PREVIEW_PHOTO_REQ);
                } else {
                    String imagePath = photoSelectAdapter.getPaths().get(position);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(imagePath);
                    PhotoPreviewActivity.startActivityForResult(PhotoSelectorActivity.this
                            , list, photoSelectAdapter.getSelectedPaths()
                            , 0, max, PREVIEW_PHOTO_REQ);

                }
            }

            @Override
            public void onSelectionChanged(int selectCount, int totalCount) {

            }
        });
        txtTitle.setOnClickListener(this);
        layMasking.setOnClickListener(this);
        // Without the permission the grid stays empty, and loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this
                , Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this
                    , new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                    , READ_EXTERNAL_REQ);
        } else {
            List<PhotoFolder> photoFolders = reloadMedia();
            this.photoFolders.clear();
            this.photoFolders.addAll(photoFolders);
            photoFolderAdapter.notifyDataSetChanged();
            // The first folder is the "all photos" folder whenever any photos were found.
            if (!this.photoFolders.isEmpty()) {
                photoSelectAdapter.setPaths(this.photoFolders.get(0).getPhotoList());
                txtTitle.setText(this.photoFolders.get(0).getName());
            } else {
                // A null title is replaced by the "所有照片" fallback in updateArrowStatus when the
                // folder adapter reports no items.
                txtTitle.setText(null);
            }
            updateArrowStatus();
        }

    }

    @Override
    protected void customTheme() {
        setTheme(R.style.NoActionBar_Overlay);
    }

    private void updateToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.paybase__ocr_base_icon_back);
            toolbar.setTitle("");
            TextView titleTv = (TextView) findViewById(R.id.txt_title);
            titleTv.setText("全部照片");
            toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_EXTERNAL_REQ:
                // The flag becomes true as soon as any permission is not granted, and a true value
                // shows the settings dialog. An empty permissions array leaves it false, so the
                // media load runs.
                boolean hadPermission = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        hadPermission = true;
                        break;
                    }
                }
                if (hadPermission) {
                    // Tells the user that storage access is required and where to enable it in the
                    // system settings.
                    ConfirmationDialog.newInstance("存储权限为必选项，完成授权才可正常使用该功能，请到设置中开启\n\n设置路径：系统设置->应用->权限")
                            .showDialog(getSupportFragmentManager(), "dialog");
                } else {
                    List<PhotoFolder> photoFolders = reloadMedia();
                    this.photoFolders.clear();
                    this.photoFolders.addAll(photoFolders);
                    photoFolderAdapter.notifyDataSetChanged();
                    if (!this.photoFolders.isEmpty()) {
                        photoSelectAdapter.setPaths(this.photoFolders.get(0).getPhotoList());
                        txtTitle.setText(this.photoFolders.get(0).getName());
                    } else {
                        txtTitle.setText(null);
                    }
                    updateArrowStatus();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview's OK result, which holds PHOTO_SELECTED_PATHS, is handed unchanged to this
        // activity's caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            ArrayList<String> photoSelectedPaths = data.getStringArrayListExtra("PHOTO_SELECTED_PATHS");
            // An empty or missing list leaves the grid's current selection as it was.
            if (photoSelectedPaths != null && !photoSelectedPaths.isEmpty()) {
                photoSelectAdapter.setSelectedPaths(photoSelectedPaths);
            }
        }
    }

    /**
     * Loads all photo folders and puts a folder holding every photo in front of them.
     */
    private List<PhotoFolder> reloadMedia() {
        // For example, folders A with 3 photos and B with 2 give [all photos (5), A, B], with the
        // thumbnail taken from A. Duplicate paths across folders are not removed. If the loader
        // returns null, an empty list, or only empty folders, the "all photos" folder is left out.
        List<PhotoFolder> photoFolders = new ArrayList<>();
        List<PhotoFolder> allFolders = PhotoFolderLoader.loadFolders(this);
        PhotoFolder allPhotos = new PhotoFolder();
        allPhotos.setName("所有照片");
        if (allFolders != null && !allFolders.isEmpty()) {
            photoFolders.addAll(allFolders);
            allPhotos.setThumbnail(allFolders.get(0).getThumbnail());
            for (PhotoFolder folder : allFolders) {
                allPhotos.getPhotoList().addAll(folder.getPhotoList());
            }
            allPhotos.setCount(allPhotos.getPhotoList().size());
        }
        if (!allPhotos.getPhotoList().isEmpty()) {
            photoFolders.add(0, allPhotos);
        }
        return photoFolders;
    }

    @Override
    public void onClick(View v) {
        // Tapping the title toggles the overlay, and tapping the mask only closes it. The arrow is
        // refreshed after any click.
        if (v.getId() == R.id.txt_title) {
            if (layMasking.getVisibility() == View.VISIBLE) {
                layMasking.setVisibility(View.GONE);
            } else {
                layMasking.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.lay_masking) {
            layMasking.setVisibility(View.GONE);
        }
        updateArrowStatus();
    }

    /**
     * When the folder adapter has no items, the title falls back to "all photos". The arrow points
     * up while the overlay is open and down otherwise.
     */
    private void updateArrowStatus() {
        if (photoFolderAdapter.getItemCount() == 0) {
            txtTitle.setText("所有照片");
        }
        if (layMasking.getVisibility() == View.VISIBLE) {
            txtTitle.setCompoundDrawables(null, null, arrowUpDrawable, null);
        } else {
            txtTitle.setCompoundDrawables(null, null, arrowDownDrawable, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder overlay and leaves the screen only on a second press.
        if (layMasking.getVisibility() == View.VISIBLE) {
            layMasking.setVisibility(View.GONE);
            updateArrowStatus();
        } else {
            super.onBackPressed();
        }
    }
}
