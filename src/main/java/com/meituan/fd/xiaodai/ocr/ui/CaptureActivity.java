/*
 * Runs a full-screen camera page that captures an ID card photo: it finds the front and back
 * cameras, opens one with preview and picture sizes matched to the screen, and hosts its preview
 * in a container view. A shutter tap takes a JPEG, which is rotated by the display orientation
 * plus the device angle tracked by an orientation listener, and mirrored when the front camera is
 * in use. The result is saved under the output directory and its path is handed to
 * onIDCardCaptured, which a gallery pick also reaches. The camera is opened in onResume and
 * released in onPause, and mCamera is shared by the flash toggle, the preview callbacks and the
 * picture callback.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;
import com.meituan.fd.xiaodai.ocr.utils.StorageUtils;
import com.meituan.fd.xiaodai.ocr.widgets.CameraPreview;
import com.meituan.fd.xiaodai.ocr.widgets.rotate.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：身份证采集页
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    //选择照片页
    protected static final int SELECT_PIC_REQ = 2;
    //图片预览页
    protected static final int PREVIEW_REQ = 1;
    //提交上传请求码
    protected static final int COMMIT_UPLOAD_REQ = 3;
    //摄像头权限请求响应码
    protected static final int PERMISSION_CAMERA_REQ = 5;
    //预览的最长边
    private static final int MAX_PREVIEW_WIDTH = 1920;
    //预览的最短边
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    //拍照 id
    protected String takePhotoKey = "evt_take_photo_id";
    //选择照片 id
    protected String selectPhotoKey = "evt_select_photo_id";
    //开启手电筒 id
    protected String turnOnLightKey = "evt_turn_on_light_id";
    //关闭手电筒 id
    protected String turnOffLightKey = "evt_turn_off_light_id";
    /* ================界面控件 =================*/
    //根布局
    protected View root_container;
    //拍焦区域
    protected FrameLayout camera_preview_container;
    //选择照片
    protected RotateImageView img_photo;
    //开启闪光灯
    protected RotateImageView img_flash;
    /**
     * Looked up in onCreate, but unlike the four buttons it is not turned by rotateView.
     */
    protected RotateImageView img_mask;
    protected RotateImageView img_cancel;
    protected RotateImageView img_mask_desc;
    protected RotateImageView img_take_pic;
    protected View bottom_layout;
    //sdcard下的保存目录
    protected String outputDir;
    //手机设备方向角度
    protected int mScreenExifOrientation;
    /**
     * Buckets sensor angles into mScreenExifOrientation; enabled in onResume, disabled in onPause
     * and dropped in onDestroy.
     */
    protected OrientationEventListener orientationEventListener;
    //Camera 属性，包括前置或后置、分辨率等信息
    protected Camera mCamera;
    //设备是否支持闪关灯
    protected boolean flashSupport;
    //屏幕尺寸
    protected final Point mWindowSize = new Point();
    //后置摄像头id
    protected int cameraFacingBackId = -1;
    //前置摄像头 id
    protected int cameraFacingFrontId = -1;
    //当前Camera id
    protected int curCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    //Camera 预览相关
    CameraPreview mPreviewView;

    static {
        b.a("92214ce7d51a9c75b6f5ad080d084cfc");
    }

    /**
     * 启动页
     *
     * @param activity   调用源
     * @param outputPath 拍照保存图片路径
     * @param reqCode    调用请求码
     */
    public static void startActivityForResult(Activity activity, String outputPath, int reqCode) {
        // The extra key must match the one read back in onCreate, which falls back to the
        // configured directory when it is missing.
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("outputDir", outputPath);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content view is set, so both window calls
        // run ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        int cnt = Camera.getNumberOfCameras();
        // With no camera at all the page closes immediately and nothing else is set up.
        if (cnt == 0) {
            ToastUtils.getInstance().show("没有可用的摄像头");
            finish();
            return;
        }
        // Each index is sorted by facing, so with several cameras of one facing the last index
        // wins. If the info lookup throws, facing keeps the CameraInfo default of 0, the back
        // value, and the index is counted as back.
        for (int i = 0; i < cnt; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
            } catch (Exception e) {
                ErrorLogger.log(getClass(), e);
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraFacingFrontId = i;
            } else {
                cameraFacingBackId = i;
            }
        }
        // From API 17 the real size, including system bars, is used. In portrait y is the long
        // side, which openCamera passes as the landscape width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealSize(mWindowSize);
        } else {
            getWindowManager().getDefaultDisplay().getSize(mWindowSize);
        }


        Log.d(TAG, "屏幕尺寸:" + mWindowSize.x + "," + mWindowSize.y);

        outputDir = getIntent().getStringExtra("outputDir");
        // An empty string is treated like a missing extra, so the configured output directory is
        // used.
        if (TextUtils.isEmpty(outputDir)) {
            outputDir = OcrRecordManager.getInstance().getConfig().getOutputDir();
        }
        root_container = findViewById(R.id.root_container);
        bottom_layout = findViewById(R.id.bottom_layout);
        img_photo = (RotateImageView) findViewById(R.id.img_photo);
        img_flash = (RotateImageView) findViewById(R.id.img_flash);
        img_take_pic = (RotateImageView) findViewById(R.id.img_take_pic);
        img_cancel = (RotateImageView) findViewById(R.id.img_cancel);
        img_mask = (RotateImageView) findViewById(R.id.img_mask);
        img_mask_desc = (RotateImageView) findViewById(R.id.img_mask_desc);
        camera_preview_container = (FrameLayout) findViewById(R.id.camera_preview_container);

        img_cancel.setOnClickListener(this);
        img_take_pic.setOnClickListener(this);
        img_photo.setOnClickListener(this);
        img_flash.setOnClickListener(this);

        img_take_pic.setVisibility(View.VISIBLE);
        // The flash button only appears when the device reports a camera flash; changeFlashLight
        // and onHslDetected re-check this flag.
        flashSupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (flashSupport) {
            img_flash.setVisibility(View.VISIBLE);
        } else {
            img_flash.setVisibility(View.GONE);
        }

        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                final int lastScreenExifOrientation = mScreenExifOrientation;
                // Each quarter turn centred on 0, 90, 180 or 270 maps to that value. For example
                // 100 gives 90 and 330 gives 0; ORIENTATION_UNKNOWN (-1) also falls to 0.
                if (45 <= orientation && orientation < 135) {
                    mScreenExifOrientation = 90;
                } else if (135 <= orientation && orientation < 225) {
                    mScreenExifOrientation = 180;
                } else if (225 <= orientation && orientation < 315) {
                    mScreenExifOrientation = 270;
                } else {
                    mScreenExifOrientation = 0;
                }


                // Icons are turned only when the bucket changes, not on every sensor event.
                if (lastScreenExifOrientation != mScreenExifOrientation) {
                    rotateView(mScreenExifOrientation);
                }
            }
        };


        //动态获取相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The camera is not opened here; openCamera returns early until the permission is
            // granted, so after a grant the camera opens on a later onResume.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQ);
        }
    }

    /**
     * 物理按键旋转时候图标也跟着手机屏幕方向旋转
     *
     * @param exitOrientation 当前设备方向角度
     */
    protected void rotateView(int exitOrientation) {
        // Icons turn opposite to the device so they stay upright: 90 gives 270 and 0 gives 360,
        // which looks the same as 0.
        float orientationDegrees = 360 - exitOrientation;
        img_cancel.setRotation(orientationDegrees);
        img_take_pic.setRotation(orientationDegrees);
        img_photo.setRotation(orientationDegrees);
        img_flash.setRotation(orientationDegrees);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_take_pic) {
            clickStatByKey(takePhotoKey);
            takePicture();
        } else if (id == R.id.img_cancel) {
            goBackStat();
            onBackPressed();
        } else if (id == R.id.img_flash) {
            changeFlashLight();
        } else if (id == R.id.img_photo) {
            clickStatByKey(selectPhotoKey);
            // The pick comes back through onActivityResult under SELECT_PIC_REQ.
            OcrRecordManager.getInstance().selectPhoto(this, 1, SELECT_PIC_REQ);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the last camera that opened successfully; before that, curCameraId holds the
        // CAMERA_FACING_BACK value.
        openCamera(curCameraId);
        orientationEventListener.enable();
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_ocr_activity_capture);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener stops before the camera is released, and both are restored in onResume.
        orientationEventListener.disable();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationEventListener = null;
    }

    /**
     * 修改闪光灯显示
     */
    private void changeFlashLight() {
        // Toggles between torch and off, judged by the flash mode the driver currently reports.
        // The icon choice matches openCamera, which pairs FLASH_MODE_OFF with the flash_on icon.
        if (mCamera != null && flashSupport) {
            img_flash.setVisibility(View.VISIBLE);
            Camera.Parameters parameters;
            try {
                // If the driver rejects getParameters, the tap is ignored after logging.
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                ErrorLogger.log(getClass(), e);
                return;
            }
            if ("torch".equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                img_flash.setImageResource(R.mipmap.xiaodai_ocr_icon_flash_on);
                clickStatByKey(turnOffLightKey);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                img_flash.setImageResource(R.mipmap.xiaodai_ocr_icon_flash_off);
                clickStatByKey(turnOnLightKey);
            }
            // Both branches edit the same Parameters object, which is applied once here.
            mCamera.setParameters(parameters);
        } else {
            // With no open camera or no flash, the button is hidden instead of toggled.
            img_flash.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop stops at the first denied entry, and any denial brings up the settings dialog.
        // The rationale flag is only logged and does not change the outcome.
        if (requestCode == PERMISSION_CAMERA_REQ) {
            boolean hasDenied = false;
            for (int i = 0; i < permissions.length; i++) {
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                Log.d(TAG, permissions[i] + "," + grantResults[i] + shouldShowRationale);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasDenied = true;
                    break;
                }
            }
            if (hasDenied) {
                String showMsg = "相机权限为必选项，完成授权才可正常使用该功能，请到设置中开启\n\n设置路径：系统设置->应用->权限";
                ConfirmationDialog.newInstance(showMsg).showDialog(getSupportFragmentManager(), "dialog");
            }
            return;
        }
    }

    /**
     * 打开 Camera 并渲染图片
     *
     * @param cameraId 要打开的摄像头 id
     */
    public void openCamera(int cameraId) {

        //判断权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        //未找到摄像头 id 时打开后置摄像头
        int openId = cameraId == -1 ? Camera.CameraInfo.CAMERA_FACING_BACK : cameraId;

        try {
            mCamera = Camera.open(openId);
            Camera.Parameters parameters = mCamera.getParameters();
            //适配预览大小
            Camera.Size previewSize = chooseOptimalSize(parameters.getSupportedPreviewSizes(), mWindowSize.y, mWindowSize.x, MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT, mWindowSize.y, mWindowSize.x);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            Log.d(TAG, "setPreviewSize:" + previewSize.width + "," + previewSize.height);
            //适配拍照大小
            Camera.Size pictureSize = chooseOptimalSize(parameters.getSupportedPictureSizes(), mWindowSize.y, mWindowSize.x, MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT, mWindowSize.y, mWindowSize.x);
            Log.d(TAG, "setPictureSize:" + pictureSize.width + "," + pictureSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            //设置为持续聚焦模式
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            //打开应用时闪光灯默认关闭
            if (flashSupport) {
                // Each open starts with the torch off, matching the flash_on icon set a few lines
                // below.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            //向摄像头应用参数
            mCamera.setParameters(parameters);
            int orientation = getCameraDisplayOrientation(cameraId);
            //设置预览
            mCamera.setDisplayOrientation(orientation);
            img_flash.setImageResource(R.mipmap.xiaodai_ocr_icon_flash_on);

            //去掉拍照咔嚓声音
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // enableShutterSound only exists from API 17.
                mCamera.enableShutterSound(false);
            }
            mPreviewView = new CameraPreview(this, mCamera, previewSize, new CameraPreview.PreviewListener() {
                @Override
                public void onHslDetected(float[] hsl) {
                    // Callbacks can arrive after closeCamera has cleared mCamera, or while the
                    // page is finishing, so both cases are ignored.
                    if (mCamera == null || isFinishing()) return;
                    Camera.Parameters parameters;
                    try {
                        parameters = mCamera.getParameters();
                    } catch (Exception e) {
                        ErrorLogger.log(getClass(), e);
                        return;
                    }
                    // While the torch is on, the button is left alone so it stays reachable to
                    // switch the torch off.
                    if ("torch".equals(parameters.getFlashMode())) {
                        return;
                    }
                    // hsl[2] is taken as lightness: a scene darker than 0.1 shows the flash button
                    // when a flash exists, and anything brighter hides it.
                    if (hsl[2] < 0.1f && flashSupport) {
                        img_flash.setVisibility(View.VISIBLE);
                    } else {
                        img_flash.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFocusResult(boolean success) {
                    if (mCamera == null || isFinishing()) return;
                    onAutoFocus(success);
                }
            });
            // The container is cleared so that a preview from a reopen replaces the earlier one
            // instead of stacking on it.
            camera_preview_container.removeAllViews();
            camera_preview_container.addView(mPreviewView, 0);
            mPreviewView.setAspectRatio(mWindowSize.x, mWindowSize.y);
            // curCameraId only changes after every step has succeeded, so onResume retries the
            // last id that worked.
            curCameraId = cameraId;
        } catch (Exception e) {
            // Any failure, such as a camera busy in another app, a revoked permission or an empty
            // size list, ends in the same settings dialog.
            ErrorLogger.log(getClass(), e);
            String showMsg = "相机权限为必选项，完成授权才可正常使用该功能，请到设置中开启\n\n设置路径：系统设置->应用->权限";
            ConfirmationDialog.newInstance(showMsg).showDialog(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Hook for autofocus results from the preview; here it only logs.
     */
    protected void onAutoFocus(boolean success) {
        Log.d(TAG, "onAutoFocus:" + "" + success);
    }

    /**
     * 释放掉摄像头
     */
    public void closeCamera() {
        try {
            if (null != mCamera) {
                // The preview surface is torn down before stopping and releasing. Setting mCamera
                // to null makes later callbacks and repeated calls to closeCamera do nothing.
                if (mPreviewView != null) {
                    mPreviewView.surfaceDestroyed(mPreviewView.getHolder());
                }
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            ErrorLogger.log(getClass(), e);
        }
    }

    /**
     * 通过界面拍照按钮拍照
     */
    public void takePicture() {
        // A missing or stopped preview means there is no usable camera, so the user is told to
        // reopen the page.
        if (mPreviewView == null || !mPreviewView.isPreviewing()) {
            Toast.makeText(this, "相机出现异常,请重新打开", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to block a second shot while one is in progress. It is re-enabled on low
        // storage, after the save callback, or when no camera is present.
        img_take_pic.setEnabled(false);
        Camera.PictureCallback jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // Runs with the JPEG bytes after the preview has stopped. That is why the failure
                // paths call startPreview again, while the success path leaves the preview
                // stopped.
                camera.cancelAutoFocus();
                new File(outputDir).mkdirs();
                final long st = System.currentTimeMillis();
                // The free-space check is based on the raw JPEG size in data.length.
                if (!StorageUtils.hasEnoughSpace(outputDir, data.length)) {
                    Toast.makeText(CaptureActivity.this, "存储空间已满,请清理后再拍照", Toast.LENGTH_SHORT).show();
                    if (mCamera != null) mCamera.startPreview();
                    img_take_pic.setEnabled(true);
                    return;
                }
                // The file name is the current time in milliseconds, so shots taken within the
                // same millisecond would share a name.
                final File photoFile = new File(outputDir, System.currentTimeMillis() + ".jpg");
                Bitmap bitmap = create(data);
                if (bitmap == null) return;
                // Saving reports through onSaved, where a null exception means success. On success
                // the path moves on; otherwise the partial file is deleted and the error message
                // is shown.
                ImageLoader2.save(bitmap, photoFile, new ImageLoader2.SaveCallback() {
                            @Override
                            public void onSaved(Exception e) {
                                if (e == null) {
                                    onIDCardCaptured(photoFile.getPath());
                                } else {
                                    photoFile.delete();
                                    ToastUtils.getInstance().show(e.getMessage());
                                    if (mCamera != null) mCamera.startPreview();
                                }
                                img_take_pic.setEnabled(true);
                                Log.d(TAG, "耗时:" + (System.currentTimeMillis() - st));
                            }
                        }
                );
            }
        };
        if (mCamera != null) {
            mCamera.takePicture(null, null, jpeg);
        } else {
            Toast.makeText(this, "相机出现异常,请重新打开", Toast.LENGTH_SHORT).show();
            img_take_pic.setEnabled(true);
        }
    }

    /**
     * 拍照成功后回调
     *
     * @param photoPath 图片路径
     */
    protected void onIDCardCaptured(String photoPath) {
        // Opens the preview page for a captured or picked photo; the same call serves both paths.
        CapturePreviewActivity.startActivityForResult(this, 1, photoPath, 0);
    }

    /**
     * 按摄像头和设备方向旋转图片，前置摄像头做镜像
     *
     * @param data 拍照得到的图片数据
     * @return 处理后的图片
     */

    protected Bitmap create(byte[] data) {
        // The total turn is the display orientation plus the device angle, modulo 360. For
        // example, a back sensor at 90 with the screen at rotation 0 gives 90, and holding the
        // device at 90 makes it 180.
        int orientation = getCameraDisplayOrientation(curCameraId);
        Log.d("aaa", "displayOrientation:" + orientation + "," + mScreenExifOrientation);
        // The mirror flag depends on curCameraId equalling the numeric value of
        // CAMERA_FACING_FRONT.
        if (curCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置
            return createBitmap(data, 0, 0, 0, 0, true, (orientation + mScreenExifOrientation) % 360);
        } else {
            return createBitmap(data, 0, 0, 0, 0, false, (orientation + mScreenExifOrientation) % 360);
        }

    }

    /**
     * preScale is applied before postRotate, so the image is flipped horizontally first and then
     * rotated.
     */
    protected Bitmap createBitmap(byte[] data, int left, int top, int width, int height, boolean isMirror, int degree) {
        Bitmap srcBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        matrix.reset();
        if (isMirror) {
            matrix.preScale(-1, 1);
            matrix.postRotate(degree);
        } else {
            matrix.postRotate(degree);
        }
        // Passing true enables filtering, so the rotated pixels are smoothed.
        Bitmap fixBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        Log.d(TAG, left + "," + top + "," + width + "," + height + "," + fixBitmap.getWidth() + "," + fixBitmap.getHeight());
        // The crop runs only when the requested area is non-zero and smaller than the result in
        // both dimensions. create passes zeros, so from there the full rotated image is returned.
        if (width * height > 0 && fixBitmap.getWidth() > width && fixBitmap.getHeight() > height) {
            final Bitmap copyBitmap = Bitmap.createBitmap(fixBitmap, left, top, width, height);
            // The rotated intermediate is recycled because only the crop is returned.
            fixBitmap.recycle();
            return copyBitmap;
        }
        return fixBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and only the first selected path is used.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == SELECT_PIC_REQ && data != null) {
            ArrayList<String> selectPaths = data.getStringArrayListExtra("PHOTO_SELECTED_PATHS");
            if (selectPaths != null && !selectPaths.isEmpty()) {
                onIDCardCaptured(selectPaths.get(0));
            }
        }
    }

    /**
     * 返回摄像头当前应该渲染的方向
     *
     * @param cameraId 0:后置 1：前置
     * @return 预览旋转角度
     */
    protected int getCameraDisplayOrientation(int cameraId) {
        int degrees;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // If the lookup throws, info keeps its defaults, orientation 0 and back facing, and
            // the result depends on the screen rotation alone.
            Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {
            ErrorLogger.log(getClass(), e);
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;

        }
        int calc;
        // The front camera's mirrored preview needs the sensor angle added and then negated. For
        // example, sensor 270 at rotation 0 gives (360 - 270) % 360 = 90. For the back camera the
        // screen rotation is subtracted: sensor 90 at rotation 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置摄像头
            calc = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            calc = (info.orientation - degrees + 360) % 360;
        }
        Log.d(TAG, info.facing + "，info.orientation:" + info.orientation + ",屏幕:" + rotation + "," + calc);
        return calc;
    }

    /**
     * 选择适合的预览尺寸
     *
     * @param sizes        所有可以的预览尺寸
     * @param textureW     以横向为基准
     * @param textureH
     * @param maxWidth
     * @param maxHeight
     * @param aspectRatioW 外边框宽高比的分母
     * @param aspectRatioH 外边框宽高比的分子
     * @return
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int textureW, int textureH, int maxWidth, int maxHeight, int aspectRatioW, int aspectRatioH) {
        // Sizes above the caps or outside the ratio band are dropped. The rest are split into
        // those covering the target in both sides and those that do not.
        List<Camera.Size> largerArea = new ArrayList<>();
        List<Camera.Size> lowerArea = new ArrayList<>();
        //遍历预览大小，按比例分为不小于窗口尺寸和小于窗口尺寸两组
        for (Camera.Size size : sizes) {
            //过滤分辨率较高的预览
            if (size.width > maxWidth || size.height > maxHeight) {
                continue;
            }
            // The target ratio is short side over long side. For a 1080 by 1920 screen this is
            // 0.5625, so heights between 0.4625 and 0.6625 of the width pass. Then 1920x1080 lands
            // in largerArea, and 1280x720 in lowerArea.
            double ratio = (float) aspectRatioH / aspectRatioW;
            //通过高宽比过滤比例不协调的预览
            if (size.height > size.width * (ratio + 0.1) || size.height < size.width * (ratio - 0.1)) {
                continue;
                //高宽比率和窗口层高相近
            } else {
                //分辨率较高
                if (size.width >= textureW && size.height >= textureH) {
                    largerArea.add(size);
                    //分辨率较弱
                } else {
                    lowerArea.add(size);
                }
            }
        }
        // The smallest size that still covers the target is preferred; failing that, the largest
        // size below it.
        if (!largerArea.isEmpty()) {
            //选择分辨率最接近的
            return Collections.min(largerArea, new AreaComparator());
        } else if (!lowerArea.isEmpty()) {
            //选择分辨率最接近
            return Collections.max(lowerArea, new AreaComparator());
        } else {
            Log.e(TAG, "没有找到合适的尺寸");
            // When nothing matches, the middle entry of the list is taken as given. An empty list
            // throws here, and openCamera catches it.
            return sizes.get(sizes.size() / 2);
        }
    }

    /**
     * 计算出分辨率大小值
     */
    static class AreaComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareArea((Camera.Size) lhs, (Camera.Size) rhs);
        }

        public int compareArea(Camera.Size first, Camera.Size second) {
            // The products are taken as long so large sizes cannot overflow int, and signum
            // reduces the difference to -1, 0 or 1.
            return Long.signum((long) first.width * first.height - (long) second.width * second.height);
        }
    }
}
