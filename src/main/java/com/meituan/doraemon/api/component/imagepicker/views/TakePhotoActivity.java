/*
 * Runs one camera capture for the image picker: it reads a task by tag from the launching intent,
 * asks for camera and storage permissions, then starts the system camera with an output URI it
 * created. On success the new photo's URI joins any images already in the task's source, and the
 * whole list goes back to the task as its result. On cancel, failure or back press, the task is
 * cancelled and any media row inserted for the capture is deleted. Without a task tag it still
 * takes the photo and then just closes.
 */
package com.meituan.doraemon.api.component.imagepicker.views;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerProvider;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.utils.BitmapUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TakePhotoActivity extends PermissionCheckActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "TakePhotoActivity";

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    public final static int PHOTO_REQUEST_CAMERA = 1;

    private File tempFile;

    /**
     * Output location given to the camera; read back on success and deleted by clearImageUri on
     * cancel.
     */
    private Uri imageUri;

    /**
     * Default limit, replaced by the task params' maximum when a task is found.
     */
    protected int mSelectLimitCount = 9;

    protected String mCompletionText;

    protected String mID;

    /**
     * Holds the task's earlier selection followed by the captured photo.
     */
    protected ArrayList<Uri> mResultImages = new ArrayList<>();

    /**
     * 图片选择任务
     */
    private ImageTask<ArrayList<Uri>, SelectImageResult> mImageTask;

    /**
     * 任务参数
     */
    private ImageParams mSelectImageParams;

    /**
     * 任务Tag
     */
    private String mTaskTag;

    static {
        b.a("626c5ed990d08c6e9b6a031bbf258ae2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTask runs first so the task exists before the permission callback can finish or
        // cancel it; a finish inside initTask does not end onCreate, so the permission check still
        // runs.
        initTask();
        //兼容6.0新权限机制
        checkBasePermission(getString(R.string.take_camera_tips), new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                takePhoto();
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(TakePhotoActivity.this, R.string.np_failed_to_open_camera, Toast.LENGTH_LONG).show();
                finish();
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled capture, cancels the task. With no task, the
        // activity just closes (a cancel first removes the empty media row).
        if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_CAMERA) {
            // The camera wrote to imageUri; the URI from BitmapUtil.getFileUri is the one scanned
            // and returned.
            Uri waterMarkUri = BitmapUtil.getFileUri(this, imageUri);
            // 更新到相册
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, waterMarkUri));
            mResultImages.add(waterMarkUri);
            finishTakePhoto(false);
        } else {
            finishTakePhoto(true);
        }
    }

    /**
     * Back does not go straight to the inherited handler: cancelTask deletes the media row and
     * cancels the task, and falls back to the inherited back handling only when there is no task.
     */
    @Override
    public void onBackPressed() {
        //返回到取消操作
        cancelTask();
    }

    /**
     * 操作拍照逻辑 由于fileProvider的存在。使得content://的解析起来比较麻烦
     */
    private void takePhoto() {
        // The name has one-second resolution, so two captures in the same second share a file
        // name; the fixed locale keeps the format the same on every device setting.
        String photoSaveName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(new Date()) + ".jpg";
        tempFile = BitmapUtil.getOutputMediaFile(photoSaveName);
        if (tempFile != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(tempFile);
            } else {
                imageUri = createImageUri(tempFile);
                if (imageUri == null) {
                    MCLog.codeLog(TAG, "多媒体存储异常");
                    Toast.makeText(this, "多媒体存储异常，请重试！", Toast.LENGTH_SHORT).show();
                    // The task is cancelled and the activity closes without launching the camera.
                    cancelTask();
                    return;
                }
            }
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定存储路径，这样就可以保存原图了
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Launch failures, such as no app able to handle the capture intent, cancel the
                // task rather than leave an empty activity open.
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
            } catch (Throwable throwable) {
                Toast.makeText(this, "打开相机出现异常，请重试！", Toast.LENGTH_SHORT).show();
                MCLog.codeLog(TAG, throwable);
                cancelTask();
            }

        } else {
            Toast.makeText(this, "手机存储卡出现异常，请重试！", Toast.LENGTH_SHORT).show();
            MCLog.codeLog(TAG, "Storage error");
            finish();
        }
    }

    //设备为7.0以上就不能这样了，因为不能在传递一个file://的路径参数了，需要基于content资源来返回
    private Uri createImageUri(File imageFile) {
        Uri uri;
        try {
            // Inserts an image row named after the file for the camera to write into;
            // File.lastModified gives 0 while the file does not exist yet.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, imageFile.lastModified());
            // insert may return null, which takePhoto handles by cancelling.
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Throwable throwable) {
            // If the insert throws, a URI from ImagePickerProvider under the authority packageName
            // + ".imagePicker.provider" is used instead; it reads the tempFile field, which holds
            // the same file as the parameter at the only call.
            uri = ImagePickerProvider.getUriForFile(
                    TakePhotoActivity.this, getApplicationContext().getPackageName() + ".imagePicker.provider", tempFile);
        }
        return uri;
    }

    private void initTask() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the TAG, completion_text and common_extra_id extras; an empty completion text
            // falls back to a string resource.
            mTaskTag = intent.getStringExtra("TAG");
            mCompletionText = intent.getStringExtra("completion_text");
            if (TextUtils.isEmpty(mCompletionText)) {
                mCompletionText = getString(R.string.np_review_complete);
            }
            mID = intent.getStringExtra("common_extra_id");
        }
        if (!TextUtils.isEmpty(mTaskTag)) {
            // The task is looked up by tag in the picker singleton; an unknown tag closes the
            // activity.
            mImageTask = ImagePickerImpl.getInstance().getImageTask(mTaskTag);
            if (mImageTask == null) {
                //预览数据失败，返回
                finish();
                return;
            }
            mSelectImageParams = mImageTask.getImageParams();
            ArrayList<Uri> selectedImages = mImageTask.getSource();
            // Earlier selections come first in mResultImages, so the new photo is appended after
            // them.
            if (!CollectionUtils.isEmpty(selectedImages)) {
                mResultImages.addAll(selectedImages);
            }
            mSelectLimitCount = mSelectImageParams.getMaxNum();
        }
    }

    /**
     * 拍照结束回调
     *
     * @param cancelResult 是否取消操作
     */
    private void finishTakePhoto(boolean cancelResult) {
        // Four cases: with a task, cancel cancels it and success delivers the result; without one,
        // cancel takes the inherited back path through cancelTask and success just finishes.
        if (mImageTask != null) {
            if (cancelResult) {
                cancelTask();
            } else {
                finishTask();
            }
        } else if (cancelResult) {
            cancelTask();
        } else {
            finish();
        }
    }

    /**
     * 取消结果
     */
    private void cancelTask() {
        // Runs on every cancel path, including back press and camera launch failure.
        clearImageUri();
        //是否存在数据
        if (mImageTask != null) {
            mImageTask.cancel();
            finish();
        } else {
            // The inherited onBackPressed finishes the activity, logging any exception instead of
            // throwing it.
            super.onBackPressed();
        }
    }

    private void clearImageUri() {
        if (imageUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                int count = getContentResolver().delete(imageUri, null, null);
                MCLog.i(TAG, "clearImageUri() -> count : " + count + ", -> " + imageUri);
            } catch (SecurityException e) {
                e.printStackTrace();
                MCLog.codeLog("clearImageUri", e);
            }
        }
    }


    /**
     * 转换结果并返回
     */
    private void finishTask() {
        // Wraps each URI in its own ImageItem next to the task params, then hands the result to
        // the task; reached only when mImageTask is non-null.
        SelectImageResult selectImageResult = new SelectImageResult();
        selectImageResult.setParams(mSelectImageParams);
        for (Uri uri : mResultImages) {
            ImageItem imageItem = new ImageItem();
            imageItem.setUri(uri);
            selectImageResult.addImageItem(imageItem);
        }
        mImageTask.setResult(selectImageResult);
        finish();
    }


}
