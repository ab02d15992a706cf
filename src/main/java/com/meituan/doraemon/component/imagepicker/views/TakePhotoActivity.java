/*
 * Asks for camera and storage permissions, launches the system camera to write a photo to a
 * prepared output URI, and hands the images back to an ImageTask looked up by the intent's "TAG"
 * extra. onCreate first loads the task and any images it already carries, then the permission
 * callback starts takePhoto. onActivityResult either appends the new URI and delivers all images,
 * or cancels. Cancelling, including the back button, deletes the media row created for the photo
 * on Android 7.0 and up. Without a task the activity closes without delivering anything.
 */
package com.meituan.doraemon.component.imagepicker.views;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.ImagePickerProvider;
import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.utils.BitmapUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 *  调用系统相机的拍照界面
 */

public class TakePhotoActivity extends PermissionCheckActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "TakePhotoActivity";

    /**
     * Request code of the camera intent; onActivityResult treats any other code, or any result
     * other than RESULT_OK, as a cancel.
     */
    public static final int PHOTO_REQUEST_CAMERA = 1;

    /**
     * Output location given to the camera: a file URI below Android 7.0, otherwise a MediaStore or
     * provider content URI; clearImageUri deletes it on cancel.
     */
    private Uri imageUri;

    private File tempFile;
    /**
     * 最多可选择图片的数量
     */
    protected int mSelectLimitCount = 9;

    /**
     * 任务tag
     */
    private String mTaskTag;

    /**
     * 定制入参，文本及ID
     */
    protected String mCompletionText;
    protected String mID;

    /**
     * Images delivered to the task in this order: those from the task's source first, then the
     * photo just taken.
     */
    protected ArrayList<Uri> mResultImages = new ArrayList<>();

    /**
     * Set only when the TAG extra names a registered task; while null, finishTakePhoto just closes
     * the activity.
     */
    private ImageTask<ArrayList<Uri>, SelectImageResult> mImageTask;

    /**
     * 默认参数
     */
    private ImageParams mSelectImageParams;

    static {
        b.a("e2025438344b241ea4d247772ba51f16");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task must be loaded before the permission check, because the callbacks can run at
        // once and reach cancelTask or finishTask.
        initTask();
        // Both permissions are needed; if either is refused the camera is not opened and the
        // activity closes.
        checkBasePermission(getString(R.string.take_camera_tips), new PermissionCheckActivity.PermissionCallback() {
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

        if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_CAMERA) {
            // BitmapUtil converts the output URI before it is broadcast and stored.
            Uri uri = BitmapUtil.getFileUri(this, imageUri);
            //通知相册更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // The new photo goes after any source images, so finishTask reports it last.
            mResultImages.add(uri);
            finishTakePhoto(false);
        } else {
            finishTakePhoto(true);
        }
    }

    /**
     * Back goes through cancelTask so the task hears of the cancel and the empty media row is
     * removed.
     */
    @Override
    public void onBackPressed() {
        cancelTask();
    }

    private void takePhoto() {
        // Name is the current time down to the second, fields joined by underscores, then ".jpg"
        // is appended.
        String fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(new Date());
        tempFile = BitmapUtil.getOutputMediaFile(fileName + ".jpg");
        if (tempFile != null) {
            // Below Android 7.0 a plain file URI can be given to the camera app; from 7.0 a
            // content URI is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //版本低于 7.0
                imageUri = Uri.fromFile(tempFile);
            } else {
                imageUri = createImageUri(tempFile);
                // Cancels the task and closes the activity without starting the
                // camera.
                if(imageUri == null){
                    MCLog.codeLog(TAG, "多媒体存储异常");
                    Toast.makeText(this, "多媒体存储异常，请重试！", Toast.LENGTH_SHORT).show();
                    cancelTask();
                    return;
                }
            }
            // Any failure to start the camera, such as no app handling ACTION_IMAGE_CAPTURE, shows
            // a toast and cancels the task.
            try {
                //启动相机程序
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // With EXTRA_OUTPUT set, the photo is read from imageUri afterwards rather than
                // from the returned intent.
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
            } catch (Throwable e) {
                Toast.makeText(this, "打开相机出现异常，请重试！", Toast.LENGTH_SHORT).show();
                MCLog.codeLog(TAG, e);
                cancelTask();
            }

        } else {
            // A null temp file means storage gave no output path; this branch shows a toast and
            // calls finish().
            Toast.makeText(this, "手机存储卡出现异常，请重试！", Toast.LENGTH_SHORT).show();
            MCLog.codeLog(TAG, "Storage error");
            finish();
        }
    }

    /**
     * Prefers a new MediaStore row so the photo shows up in the gallery; if the insert throws,
     * falls back to the picker's own provider for the temp file. The result is null when the
     * insert itself returns null.
     */
    private Uri createImageUri(File tempFile) {
        Uri fileUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, tempFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // lastModified is 0 when the file does not exist yet.
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, tempFile.lastModified());
            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable e) {
            // Authority is the package name plus ".imagePicker.provider", e.g.
            // com.example.app.imagePicker.provider.
            fileUri = ImagePickerProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".imagePicker.provider", tempFile);
        }
        return fileUri;
    }

    /**
     * 初始化任务
     */
    private void initTask() {
        // "TAG" selects the task; "completion_text" falls back to a string resource when empty;
        // "common_extra_id" is copied as is.
        Intent intent = getIntent();
        if (intent != null) {
            mTaskTag = intent.getStringExtra("TAG");

            mCompletionText = intent.getStringExtra("completion_text");
            if (TextUtils.isEmpty(mCompletionText)) {
                mCompletionText = getString(R.string.np_review_complete);
            }
            mID = intent.getStringExtra("common_extra_id");
        }

        // An empty or missing tag leaves the task null; the photo flow still runs.
        if (!TextUtils.isEmpty(mTaskTag)) {
            mImageTask = ImagePickerImpl.getInstance().getImageTask(mTaskTag);
            // A tag with no registered task closes the activity.
            if (mImageTask == null) {
                finish();
                return;
            }
            mSelectImageParams = mImageTask.getImageParams();
            ArrayList<Uri> oldImages = mImageTask.getSource();
            if (!CollectionUtils.isEmpty(oldImages)) {
                mResultImages.addAll(oldImages);
            }
            // The task's maximum replaces the default limit of 9.
            mSelectLimitCount = mSelectImageParams.getMaxNum();
        }

    }

    /**
     * With no task the activity just closes; a cancel first removes the empty media row.
     */
    private void finishTakePhoto(boolean isCancel) {
        if (mImageTask != null) {
            if (isCancel) {
                cancelTask();
            } else {
                finishTask();
            }
        } else if (isCancel) {
            cancelTask();
        } else {
            finish();
        }
    }

    /**
     * Removes the pending media row first, then either tells the task and finishes, or without a
     * task falls back to the inherited back handling.
     */
    private void cancelTask() {
        clearImageUri();
        if (mImageTask != null) {
            mImageTask.cancel();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void clearImageUri() {
        // Android 7.0 及以上，取消时删除插入媒体库的这条图片记录
        if (imageUri != null) {
            // Below 7.0 imageUri is a file URI and nothing is deleted; delete returns the number
            // of rows removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int count = getContentResolver().delete(imageUri, null, null);
                Log.d(TAG, "clearImageUri() -> count : " + count + ", -> " + imageUri);
            }
        }
    }

    private void finishTask() {
        SelectImageResult result = new SelectImageResult();
        // The params read from the task in initTask travel with the result.
        result.setParams(mSelectImageParams);

        // Each URI becomes one ImageItem, keeping the order of mResultImages.
        for (Uri uri : mResultImages) {
            ImageItem image = new ImageItem();
            image.setUri(uri);
            result.addImageItem(image);
        }

        mImageTask.setResult(result);
        finish();
    }
}
