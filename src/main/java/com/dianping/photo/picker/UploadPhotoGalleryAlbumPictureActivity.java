/*
 * Lets the user pick pictures from the device's image albums, or take a new one with the camera,
 * and returns the choices to the calling screen. Once storage permission is granted, worker
 * threads query MediaStore and hand the album list and one album's pictures to handler, which
 * fills the two adapters on the main thread. Each album's pictures are cached in PictureAblumMap,
 * and the selection flags live on those cached items. getSelectPicture gathers the flags from
 * every cached album into selectImagesData before the edit screen opens, before the selection is
 * returned, and again after the edit screen or camera reports back.
 */
package com.dianping.photo.picker;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.util.ImageUtils;
import com.dianping.base.widget.TitleBar;
import com.dianping.photo.CustomGallery;
import com.dianping.photo.ShopImageData;
import com.dianping.util.PermissionCheckHelper;
import com.jla.photo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UploadPhotoGalleryAlbumPictureActivity extends NovaActivity {

    private ImageView titleArrow;
    private View titleMain;
    private LinearLayout filterAlbumPanel;
    private ListView filterAlbumListView;
    /**
     * Running count of chosen pictures. Taps add to it as a guess, and getSelectPicture resets it
     * to the true total from the cached flags.
     */
    private int selectNum;
    /**
     * Upper limit read from the "MaxNum" extra, where -1 (the default) means no limit.
     */
    private int MAX_NUM;

    UploadPhotoGalleryAlbumAdapter albumAdapter;
    UploadPhotoGalleryAlbumPictureAdapter pictureAdapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The lists loaded on a worker thread come in msg.obj and go into the adapters here.
            // ALBUM_PICTURE follows the first load and refreshes both lists. PICTURE carries an
            // album's pictures and refreshes only the grid.
            if (msg.what == ALBUM_PICTURE) {
                albumAdapter.addAll((ArrayList<CustomGallery>) msg.obj);
                albumAdapter.notifyDataSetChanged();
                pictureAdapter.notifyDataSetChanged();
            }
            if (msg.what == PICTURE) {
                pictureAdapter.addAll((ArrayList<CustomGallery>) msg.obj);
                pictureAdapter.notifyDataSetChanged();
            }
        }
    };

    GridView gridPictureGallery;
    protected Animation animPushTopIn;
    protected Animation animPushTopOut;
    /**
     * Maps each album (bucket) id to the list loaded for it, so an album is queried only once and
     * its items keep their isSeleted flags when the user switches albums.
     */
    HashMap<Integer, ArrayList<CustomGallery>> PictureAblumMap = new HashMap<Integer, ArrayList<CustomGallery>>();
    private static final int ALBUM_PICTURE = 10;
    private static final int PICTURE = 20;
    public static final int UPLOAD_PHOTO_EDIT = 10086;

    /**
     * Parallel lists rebuilt by getSelectPicture: the selected gallery items and their
     * ShopImageData, in the same order.
     */
    ArrayList<CustomGallery> selectImages = new ArrayList<CustomGallery>();
    ArrayList<ShopImageData> selectImagesData = new ArrayList<ShopImageData>();
    /**
     * Passed on unchanged to the edit screen and to the result. The edit screen may not reply.
     */
    private boolean isRotate = true;
    /**
     * If non-empty, stamped onto every loaded picture's ShopImageData.
     */
    String photoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.gallery_album_picture);
        MAX_NUM = getIntParam("MaxNum", -1);
        selectNum = getIntParam("SelectNum", 0);
        isRotate = getBooleanParam("isRotate", true);
        photoName = getStringParam("photoName");
        initActionBar();
        // The adapters are built here, before initPic can start the loader thread, because handler
        // writes into both adapters when the results arrive.
        initPictureGallery();
        initAlbumFilter();
        if (!hasStoragePermission()) {
            requestStoragePermission();
        } else {
            initPic();
        }
        initEditPhoto();
        upload();
    }

    private void upload() {
        TextView submitButton = (TextView) findViewById(R.id.submit);
        // An optional drawable resource id for the submit button. 0 keeps the layout's background.
        int submitButtonBackground = getIntParam("submitButtonBackground", 0);
        if (submitButtonBackground != 0)
            submitButton.setBackgroundResource(submitButtonBackground);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectPicture(); // 更新所有已选中图片Data
                if (selectNum == 0) {
                    Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this, "还未选中图片喔",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The result goes back on the same Intent that started this activity, so the
                    // caller's extras return along with the selection.
                    Intent intent = getIntent();
                    intent.putExtra("position", 0);
                    intent.putExtra("isRotate", isRotate);
                    intent.putExtra("arrayPhotos", selectImagesData);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    public void initAlbumFilter() {
        animPushTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        animPushTopOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
        filterAlbumPanel = (LinearLayout) findViewById(R.id.filter_panel);
        filterAlbumListView = (ListView) findViewById(R.id.filter_list);
        // Tapping the panel outside the list closes it.
        filterAlbumPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFilter(true);
            }
        });

        // AlbumList Adapter
        albumAdapter = new UploadPhotoGalleryAlbumAdapter(getApplicationContext());
        filterAlbumListView.setAdapter(albumAdapter);
        filterAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                CustomGallery item = albumAdapter.getItem(position);
                // Loads (or takes from the cache) the tapped album's pictures and adds them to the
                // grid through handler.
                updatePictureGallery(item.album_id);
                dismissFilter(true);
            }
        });
    }

    /**
     * 初始化缓存图片
     */
    private void initPic() {
        showProgressDialog("正在查找,请稍后...");
        // Lists are queried on this worker thread and handed through handler, which was created
        // on the main thread, to fill the adapters there.
        new Thread() {
            @Override
            public void run() {
                // 初始化相册分类
                ArrayList<CustomGallery> albums = getGalleryPhotos();
                // With no albums, no PICTURE message is sent and the grid stays empty. The
                // ALBUM_PICTURE message still follows, so the dialog-side refresh happens either
                // way.
                if (albums.size() > 0) {
                    // 选中第一个相册
                    CustomGallery item = albums.get(0);
                    // 初始化第一个相册下的图片
                    handler.obtainMessage(PICTURE, getGalleryPhotos(item.album_id)).sendToTarget();
                }
                handler.obtainMessage(ALBUM_PICTURE, albums).sendToTarget();
            }
        }.start();
    }

    public void initPictureGallery() {
        // Created on the main thread, so the limit and size toasts always show there.
        final Handler mToastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this, (String) msg.obj,
                        Toast.LENGTH_SHORT).show();
            }
        };

        gridPictureGallery = (GridView) findViewById(R.id.gridGallery);
        gridPictureGallery.setFastScrollEnabled(true);
        gridPictureGallery.setSelector(android.R.color.transparent);
        // PictureList Adapter
        pictureAdapter = new UploadPhotoGalleryAlbumPictureAdapter(getApplicationContext());
        pictureAdapter.setSelectImg(getIntParam("selectImgStyle", 0));
        gridPictureGallery.setAdapter(pictureAdapter);
        gridPictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The limit check comes first, so once the limit is reached even the camera cell
                // only shows the toast. Example: MAX_NUM 9, selectNum 9, and meetMax returning 1
                // gives 10 > 9, so the toast shows.
                if (MAX_NUM != -1 && selectNum + pictureAdapter.meetMax(position) > MAX_NUM) {
                    final Message msg = Message.obtain();
                    msg.obj = "最多可以选择 " + MAX_NUM + " 张图片";
                    mToastHandler.sendMessage(msg);
                } else if ((position == 0)) {
                    if (!hasPermission()) {
                        requestPermission();
                    } else {
                        launchCamera();
                    }
                } else if (!ImageUtils.checkPhotoSize(pictureAdapter.getItem(position).sdcardPath)) {
                    final Message msg = Message.obtain();
                    msg.obj = "图片尺寸太小，请重新选择";
                    mToastHandler.sendMessage(msg);
                } else {
                    // The count is added before changeSelection flips the cell's flag.
                    // getSelectPicture later replaces this running total with the real count.
                    selectNum += pictureAdapter.meetMax(position);
                    pictureAdapter.changeSelection(position, v);
                }
            }
        });
    }

    /**
     * Runs off the main thread because getGalleryPhotos can query MediaStore and read each file's
     * rotation.
     */
    public void updatePictureGallery(final int album_id) {
        showToast("正在查找,请稍后...");
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(PICTURE, getGalleryPhotos(album_id)).sendToTarget();
            }
        }.start();
    }

    private void launchCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named from the current time as fourteen digits, from year down to second,
        // plus ".jpg", inside DCIM/Camera. The folder is created first if it is missing.
        String strImgPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + ".jpg";

        File out = new File(strImgPath);
        if (!out.exists()) {
            out.mkdirs();
        }
        File out1 = new File(strImgPath, fileName);
        strImgPath = strImgPath + fileName;

        // The full target path is stored under "uploadImgPath" before the camera starts, so it is
        // written to preferences and not kept only in this activity.
        preferences().edit().putString("uploadImgPath", strImgPath).commit();
        Uri uri = Uri.fromFile(out1);
        imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        // Request code 3023 is the one onActivityResult checks for the camera branch.
        imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(imageCaptureIntent, 3023);
    }

    /**
     * 编辑照片
     */
    public void initEditPhoto() {
        TextView editButton = (TextView) findViewById(R.id.edit);
        int editButtonStyle = getIntParam("editButtonTextColor", 0);
        // editButtonTextColor is read as a color resource id. The same extra also colors the
        // cancel button in initActionBar.
        if (editButtonStyle != 0)
            editButton.setTextColor(getResources().getColor(editButtonStyle));
        final int checkBoxStyle = getIntParam("checkBoxStyle", 0);
        editButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectPicture(); // 更新所有已选中图片Data
                if (selectNum == 0) {
                    Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this, "还未选中图片喔",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The chosen images go in "pageList". The reply arrives in onActivityResult
                    // under UPLOAD_PHOTO_EDIT with the edited list in "photopageList".
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://photouploadedit"));
                    intent.putExtra("position", 0);
                    intent.putExtra("pageList", selectImagesData);
                    intent.putExtra("isRotate", isRotate);
                    intent.putExtra("type", "upload");
                    intent.putExtra("checkBoxStyle", checkBoxStyle);
                    startActivityForResult(intent, UPLOAD_PHOTO_EDIT);
                }
            }
        });
    }

    private void initActionBar() {
        titleMain = findViewById(R.id.title_main);
        titleArrow = (ImageView) findViewById(R.id.title_arrow);
        titleMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The title toggles the album panel, and the arrow icon follows its state through
                // showFilter and dismissFilter.
                if (filterAlbumPanel.getVisibility() == View.VISIBLE)
                    dismissFilter(true);
                else
                    showFilter();
            }
        });
        TextView cancelButton = (TextView) findViewById(R.id.title_button);

        int style = getIntParam("editButtonTextColor", 0);
        if (style != 0)
            cancelButton.setTextColor(getResources().getColor(style));
        cancelButton.setText("取消");
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 3);
    }

    private ArrayList<CustomGallery> getGalleryPhotos() {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
        try {
            // The third column counts the rows in each group, which is read by position as column
            // 2 below.
            final String[] columns = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                    "COUNT(" + MediaStore.Images.Media.BUCKET_ID + ")",
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
            // 设置分类相册的Cursor
            Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "1) GROUP BY (1",
                    null, "bucket_id DESC");
            // The selection string closes and reopens the parentheses the provider wraps around
            // it, so the query groups rows by the first column, bucket_id. The result has one row
            // per album, with DATA taken from one row of that group and used as the album's
            // preview path.
            if (imagecursor != null && imagecursor.getCount() > 0) {
                while (imagecursor.moveToNext()) {
                    CustomGallery item = new CustomGallery();
                    // 根据游标 查询图片地址信息
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int nameColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int albumColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                    int count_id = imagecursor.getInt(2);
                    // 相册的id
                    item.album_id = imagecursor.getInt(albumColumnIndex);
                    // 相册的名字+相册下有几张
                    item.sdcardName = imagecursor.getString(nameColumnIndex) + " (" + count_id + ")";
                    // 相册的图片地址
                    item.sdcardPath = imagecursor.getString(dataColumnIndex);
                    // 保证 照相机方式 放在第一个位置
                    if ("Camera".equalsIgnoreCase(imagecursor.getString(nameColumnIndex)))
                        galleryList.add(0, item);
                    else
                        galleryList.add(item);
                }
            }
            dismissDialog();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return galleryList;
    }

    private ArrayList<CustomGallery> getGalleryPhotos(final int album_id) {
        // On a cache hit the same list object is returned, so selection flags already set on its
        // items are kept.
        if (PictureAblumMap.get(album_id) != null) {
            dismissDialog();
            return PictureAblumMap.get(album_id);
        }
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
        try {
            final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
            Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "bucket_id="
                    + album_id, null, "_id DESC");
            if (imagecursor != null && imagecursor.getCount() > 0) {
                while (imagecursor.moveToNext()) {
                    CustomGallery item = new CustomGallery();
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = imagecursor.getString(dataColumnIndex);
                    ShopImageData iamgeData = new ShopImageData();
                    iamgeData.oriPath = path;
                    // The rotation is read from each file at load time and kept with the picture.
                    iamgeData.direction = ImageUtils.readPictureDegree(path);
                    if (!TextUtils.isEmpty(photoName))
                        iamgeData.photoName = photoName;
                    item.sdcardPath = path;
                    item.imageData = iamgeData;
                    galleryList.add(item);
                }
            }
            dismissDialog();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // The list is cached even when empty or cut short by an exception, so that album is not
        // queried again while this activity lives.
        PictureAblumMap.put(album_id, galleryList);
        return galleryList;
    }

    private void dismissFilter(boolean animated) {
        titleArrow.setImageResource(R.drawable.navibar_arrow_down);

        if (animated)
            filterAlbumPanel.startAnimation(animPushTopOut);
        // The view is hidden right away while the out animation runs on it.
        filterAlbumPanel.setVisibility(View.GONE);
    }

    private void showFilter() {
        titleArrow.setImageResource(R.drawable.navibar_arrow_up);
        filterAlbumPanel.setVisibility(View.VISIBLE);
        filterAlbumPanel.startAnimation(animPushTopIn);
    }

    public void getSelectPicture() {
        selectImages.clear();
        selectImagesData.clear();

        // Pictures are collected album by album in the map's iteration order, which for a HashMap
        // is not the order the user tapped them. Albums never opened are absent from the map and
        // contribute nothing.
        for (Map.Entry<Integer, ArrayList<CustomGallery>> entry : PictureAblumMap.entrySet()) {
            ArrayList<CustomGallery> customGallery = entry.getValue();
            for (CustomGallery picture : customGallery) {
                if (picture.isSeleted) {
                    selectImages.add(picture);
                    selectImagesData.add(picture.imageData);
                }
            }
        }
        // The count includes only pictures whose flag is set, so it replaces the guess built up by
        // grid taps.
        selectNum = selectImages.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPLOAD_PHOTO_EDIT && resultCode == RESULT_OK) {
            ArrayList<ShopImageData> arrayPhotos = data.getParcelableArrayListExtra("photopageList");
            if (arrayPhotos != null) {
                // Edited entries are matched to selectImages by position, so the edit screen's
                // list must come back in the same order and with at least as many items. A
                // non-zero isSeleted keeps an item chosen, and zero clears it.
                for (int i = 0; i < selectImages.size(); i++) {
                    selectImages.get(i).isSeleted = arrayPhotos.get(i).isSeleted != 0 ? true : false;
                    selectImages.get(i).imageData = arrayPhotos.get(i);
                }
            }
            pictureAdapter.notifyDataSetChanged();
            // Recounting after the flags change drops items unselected in the editor from
            // selectImagesData and selectNum.
            getSelectPicture();
        } else if (resultCode == RESULT_OK && requestCode == 3023) {
            // Collects the existing selection first, so the new photo is added to it and returned
            // with it.
            getSelectPicture();
            String[] strImgPaths = new String[1];
            strImgPaths[0] = ImageUtils.getImgPath(this, requestCode, resultCode, data);
            for (String path : strImgPaths) {
                // A missing path shows a toast and returns without setting a result or finishing,
                // so the user stays on this screen.
                if (path == null) {
                    Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                ShopImageData imageData = new ShopImageData();
                imageData.oriPath = path;
                imageData.direction = ImageUtils.readPictureDegree(path);
                // The new photo is marked chosen and added only to selectImagesData. No gallery
                // item is created for it.
                imageData.isSeleted = 1;
                selectImagesData.add(imageData);
            }
            // Unlike the submit button, this reply is a new Intent carrying only "arrayPhotos".
            Intent intentData = new Intent().putExtra("arrayPhotos", selectImagesData);
            setResult(RESULT_OK, intentData);
            finish();
        }
    }

    public static synchronized boolean hasPermission() {
        boolean pmCamera = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(),
                Manifest.permission.CAMERA);
        return pmCamera;
    }

    public static synchronized boolean hasStoragePermission() {
        boolean st = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return st;
    }

    private void requestPermission() {
        PermissionCheckHelper.instance().requestPermissions(
                DPApplication.instance(),
                423,
                new String[] { Manifest.permission.CAMERA },
                new String[] { "要允许拍摄照片权限" },
                new PermissionCheckHelper.PermissionCallbackListener() {
                    @Override
                    public void onPermissionCheckCallback(int i, String[] permissions, int[] ints) {
                        // A value of 0 is PackageManager.PERMISSION_GRANTED. On denial nothing
                        // happens.
                        if (ints[0] == 0) {
                            launchCamera();
                        }
                    }
                });
    }

    private void requestStoragePermission() {
        PermissionCheckHelper.instance().requestPermissions(
                DPApplication.instance(),
                523,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new String[] { "要允许查看相册权限" },
                new PermissionCheckHelper.PermissionCallbackListener() {
                    @Override
                    public void onPermissionCheckCallback(int i, String[] permissions, int[] ints) {
                        // Loading starts only after access is granted. If it is refused, the grids
                        // stay empty.
                        if (ints[0] == 0) {
                            initPic();
                        }
                    }
                });
    }
}
