/*
 * Lets the user pick photos grouped into folders and shows the images of the current folder in a
 * 4-column grid. Once storage read permission is granted, reloadMedia builds the folder list, and
 * the first folder fills the grid and the title. Tapping the title toggles a masking overlay
 * holding the folder list, and picking a folder swaps the grid paths and the title. Tapping an
 * image opens PhotoPreviewActivity. A RESULT_OK from the preview is forwarded unchanged to this
 * screen's caller, and any other result restores the returned selection into the grid.
 * updateArrowStatus keeps the title arrow in step with the overlay's visibility.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.adapter.ThemeConfig;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;
import com.meituan.fd.xiaodai.ocr.adapter.PhotoFolderAdapter;
import com.meituan.fd.xiaodai.ocr.adapter.PhotoSelectAdapter;
import com.meituan.fd.xiaodai.ocr.model.PhotoFolder;
import com.meituan.fd.xiaodai.ocr.utils.PhotoFolderLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class PhotoSelectorActivity extends BaseActivity implements View.OnClickListener {

    static {
        b.a("b424370ab09333687129948427daad1a");
    }

    /**
     * Arrow shown on the title while the folder overlay is open. arrowDownDrawable is shown while
     * it is closed.
     */
    private Drawable arrowUpDrawable;

    private Drawable arrowDownDrawable;

    private RecyclerView rv_image;
    private RecyclerView rv_folder;

    private View lay_masking;

    /**
     * List shared with photoFolderAdapter. Reloads clear it and refill it in place, so the adapter
     * keeps seeing the same list object before notifyDataSetChanged.
     */
    private ArrayList<PhotoFolder> photoFolders = new ArrayList<PhotoFolder>();
    private PhotoFolderAdapter photoFolderAdapter;
    /**
     * Empty initial list for the grid adapter. Real content arrives later through setPaths.
     */
    private ArrayList<String> photoList = new ArrayList<String>();
    private PhotoSelectAdapter photoSelectAdapter;

    /**
     * The request code for preview results, kept apart from the permission request code below.
     */
    private static final int PREVIEW_PHOTO_REQ = 11;
    private static final int READ_EXTERNAL_REQ = 10;

    /**
     * Selection limit. It defaults to 9 and onCreate overwrites it from the extra.
     */
    private int max = 9;

    public static void startActivityForResult(Activity pActivity, int pMaxSelectNum, int pRequestCode) {
        Intent intent = new Intent(pActivity, PhotoSelectorActivity.class);
        intent.putExtra("MAX_SELECT_NUM", pMaxSelectNum);
        pActivity.startActivityForResult(intent, pRequestCode);
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        rv_image = (RecyclerView) findViewById(R.id.rv_image);
        lay_masking = findViewById(R.id.lay_masking);
        rv_folder = (RecyclerView) findViewById(R.id.rv_folder);

        max = getIntent().getIntExtra("MAX_SELECT_NUM", 9);

        ThemeConfig themeConfig = ApiClient.getInstance().getThemeConfig();
        arrowUpDrawable = getResources().getDrawable(themeConfig.getArrowUpDrawable());
        arrowDownDrawable = getResources().getDrawable(themeConfig.getArrowDownDrawable());
        // 这一步必须要做,否则不会显示.
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());


        photoFolderAdapter = new PhotoFolderAdapter(this, photoFolders);
        rv_folder.setLayoutManager(new LinearLayoutManager(this));
        rv_folder.setAdapter(photoFolderAdapter);
        photoFolderAdapter.setOnFolderClickListener(new PhotoFolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(PhotoFolder pFolder) {
                ArrayList<String> list = pFolder.getPhotoList();
                // Swaps the grid to the chosen folder's images and closes the overlay.
                // updateArrowStatus runs after the visibility change so the arrow points down
                // again.
                photoSelectAdapter.setPaths(list);
                lay_masking.setVisibility(View.GONE);
                updateArrowStatus();

                txtTitle.setText(pFolder.getName());
            }
        });

        photoSelectAdapter = new PhotoSelectAdapter(this, photoList, max);
        rv_image.setLayoutManager(new GridLayoutManager(this, 4));
        rv_image.setAdapter(photoSelectAdapter);
        photoSelectAdapter.setOnItemSelectListener(new PhotoSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemClick(int pPosition, String pPath) {
                // With a limit above 1, the preview pages across the whole current folder,
                // starting at the tapped image. With a limit of 1, it gets a one-item list at
                // position 0, so only the tapped image can be viewed and returned.
                if (max > 1) {
                    PhotoPreviewActivity.startActivityForResult(
                            PhotoSelectorActivity.this,
                            photoSelectAdapter.getPaths(),
                            photoSelectAdapter.getSelectedPaths(),
                            pPosition, max,
                            PREVIEW_PHOTO_REQ);
                } else {
                    final String path = photoSelectAdapter.getPaths().get(pPosition);
                    ArrayList<String> singlePhotoPaths = new ArrayList<String>();
                    singlePhotoPaths.add(path);
                    PhotoPreviewActivity.startActivityForResult(
                            PhotoSelectorActivity.this,
                            singlePhotoPaths,
                            photoSelectAdapter.getSelectedPaths(),
                            0, max, PREVIEW_PHOTO_REQ);
                }
            }

            @Override
            public void onSelectionChanged(int pCount, int pMax) {
            }
        });

        txtTitle.setOnClickListener(this);
        lay_masking.setOnClickListener(this);

        //  权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_REQ);
        } else {
            List<PhotoFolder> reloadedData = reloadMedia();
            photoFolders.clear();
            photoFolders.addAll(reloadedData);
            photoFolderAdapter.notifyDataSetChanged();
            // When any photo exists, index 0 is the "所有照片" aggregate, because reloadMedia inserts
            // it at the front.
            if (!photoFolders.isEmpty()) {
                photoSelectAdapter.setPaths(photoFolders.get(0).getPhotoList());
                txtTitle.setText(photoFolders.get(0).getName());
            } else {
                // No folders: the title is cleared here, but updateArrowStatus then sets it to
                // "所有照片" because the folder adapter has no items.
                txtTitle.setText(null);
            }
            updateArrowStatus();
        }
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_ocr_activity_photo_selector);
    }

    @Override
    public void onRequestPermissionsResult(int pRequestCode, String[] pPermissions, int[] pGrantResults) {
        super.onRequestPermissionsResult(pRequestCode, pPermissions, pGrantResults);
        switch (pRequestCode) {
            case READ_EXTERNAL_REQ:
                boolean shouldShowRequestPermissionRationale = false;
                boolean flag = false;
                // Stops at the first permission not granted and sets flag. The rationale check
                // only feeds the log line.
                for (int i = 0; i < pPermissions.length; i++) {
                    String permission = pPermissions[i];
                    shouldShowRequestPermissionRationale =
                            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    Log.d(TAG, permission + "," + pGrantResults[i] + shouldShowRequestPermissionRationale);
                    if (pGrantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = true;
                        break;
                    }
                }

                // On denial the dialog points the user to system settings, and no media is loaded.
                if (flag) {
                    ConfirmationDialog.newInstance("存储权限为必选项，完成授权才可正常使用该功能，请到设置中开启" + "\n" +
                            "\n" +
                            "设置路径：系统设置->应用->权限").showDialog(getSupportFragmentManager(), "dialog");
                } else {
                    List<PhotoFolder> reloadedData = reloadMedia();
                    photoFolders.clear();
                    photoFolders.addAll(reloadedData);
                    photoFolderAdapter.notifyDataSetChanged();
                    if (!photoFolders.isEmpty()) {
                        photoSelectAdapter.setPaths(photoFolders.get(0).getPhotoList());
                        txtTitle.setText(photoFolders.get(0).getName());
                    } else {
                        txtTitle.setText(null);
                    }
                    updateArrowStatus();
                }
                break;
        }
    }

    /**
     * 处理预览结果
     */
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        // The preview's RESULT_OK intent already carries PHOTO_SELECTED_PATHS with the tapped
        // image added, so it is passed straight up as this screen's result.
        if (pResultCode == RESULT_OK) {
            setResult(RESULT_OK, pData);
            finish();
        } else {
            // Other results come from Back in the preview, which still returns the selection. A
            // null or empty list leaves the grid's current selection unchanged.
            ArrayList<String> selected = pData.getStringArrayListExtra("PHOTO_SELECTED_PATHS");
            if (selected != null && !selected.isEmpty()) {
                photoSelectAdapter.setSelectedPaths(selected);
            }
        }
    }

    /**
     * 确定
     */
    private void confirm(ArrayList<String> selectedPhotos) {
        // Returns the given paths under the "data" key with RESULT_OK, then closes.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("data", selectedPhotos);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 重新加载数据
     */
    private List<PhotoFolder> reloadMedia() {
        List<PhotoFolder> list = new ArrayList<PhotoFolder>();
        /***
         * 小贷相册
         */
        PhotoFolder camera = null;
        File cacheDir = new File(OcrRecordManager.getInstance().getConfig().getPhotoDir());
        // The app's own photo directory is created if absent. listFiles can still return null,
        // which the check below covers.
        cacheDir.mkdirs();
        File[] images = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Only names ending in ".jpg" are accepted, and the match is case-sensitive.
                return filename.endsWith(".jpg");
            }
        });
        if (images != null && images.length > 0) {
            camera = new PhotoFolder();
            camera.setType(1);
            camera.setName("小贷相册");
            camera.setCount(images.length);
            // Each file is inserted at the front, so the list reverses the array order. Example:
            // [a, b, c] gives [c, b, a] with thumbnail c, the last array entry and first list
            // entry.
            for (int i = 0; i < images.length; i++) {
                if (i == images.length - 1) {
                    camera.setThumbnail(images[i].toString());
                }
                camera.getPhotoList().add(0, images[i].toString());
            }
            list.add(0, camera);
        }

        /***
         * 系统相册
         */
        List<PhotoFolder> sdcard = PhotoFolderLoader.loadFolders(this);

        /**
         * 所有照片
         */
        PhotoFolder all = new PhotoFolder();
        all.setName("所有照片");
        if (camera != null) {
            all.getPhotoList().addAll(camera.getPhotoList());
        }
        if (sdcard != null && !sdcard.isEmpty()) {
            list.addAll(sdcard);

            all.setThumbnail(sdcard.get(0).getThumbnail());
            for (PhotoFolder folder : sdcard) {
                all.getPhotoList().addAll(folder.getPhotoList());
            }

            // The count is set only inside this branch, so with own-album photos alone the
            // aggregate's count is never set here.
            all.setCount(all.getPhotoList().size());
        }
        if (!all.getPhotoList().isEmpty()) {
            // Added at the front only when non-empty. The final order is [all, own album, system
            // folders...], and a device with no photos yields an empty list.
            list.add(0, all);
        }

        return list;
    }

    @Override
    public void onClick(View pView) {
        // Tapping the title toggles the overlay, and tapping the mask closes it. The arrow is
        // refreshed after either.
        if (pView.getId() == R.id.txt_title) {
            if (lay_masking.getVisibility() == View.VISIBLE) {
                lay_masking.setVisibility(View.GONE);
            } else {
                lay_masking.setVisibility(View.VISIBLE);
            }
        } else if (pView.getId() == R.id.lay_masking) {
            lay_masking.setVisibility(View.GONE);
        }
        updateArrowStatus();
    }

    /**
     * 更新标题栏箭头
     */
    private void updateArrowStatus() {
        // With no folders loaded, the title falls back to "所有照片".
        if (photoFolderAdapter.getItemCount() == 0) {
            txtTitle.setText("所有照片");
        }
        if (lay_masking.getVisibility() == View.VISIBLE) {
            txtTitle.setCompoundDrawables(null, null, arrowUpDrawable, null);
        } else {
            txtTitle.setCompoundDrawables(null, null, arrowDownDrawable, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay. Only a second press leaves the screen.
        if (lay_masking.getVisibility() == View.VISIBLE) {
            lay_masking.setVisibility(View.GONE);
            updateArrowStatus();
        } else {
            super.onBackPressed();
        }
    }
}
