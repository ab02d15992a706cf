/*
 * Drives an android.hardware.Camera set with setCamera: zoom, flash and exposure are each changed
 * by reading the parameters through CameraUtils, editing them and writing them back. A capture
 * runs from takePicture through the JPEG callback into a SavePhotoTask, which stops preview,
 * decodes the frame, turns it upright and crops it, then writes it as a JPEG to the action's path.
 * isSavingPhoto, the listener and the action are shared between these steps. The flag is set in
 * onPreExecute and cleared on result, failure or cancel. A crop ratio set with setPicSizeRate
 * takes precedence over the surface window set with setPictureSize.
 */
package com.meituan.doraemon.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.dianping.util.FileUtils;
import com.dianping.util.exception.ExceptionUtil;
import com.dianping.util.image.BitmapUtils;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Camera Manager,set camera params
 */
public class MCCameraManager {

    private static final String TAG = "CameraManager";
    private Context mContext;
    private Camera mCamera;
    /**
     * Cached maximum zoom step; zero means not read yet, so setZoom fills it on its first
     * supported call.
     */
    private int mCameraZoom;//相机最大缩放值
    /**
     * Only whether this equals 90 changes the output, after it is copied into takePhotoDegree at
     * capture.
     */
    private int mRotationDegree;//相机旋转角度
    /**
     * Used in doInBackground to ask getCameraInfo whether the photo came from the front camera.
     */
    private int mCameraID;//现在相机摄像头ID,前置or后置
    private boolean isClipPicture;//是否需要裁剪照片
    /**
     * Width over height of the wanted photo; any value above zero selects the centre crop instead
     * of the surface window.
     */
    private float mPicSizeRate;//图片剪切的比例
    private int mHeightPixels;//手机高度像素
    private int mWidthPixels;//手机宽度像素

    /**
     * A pair of zeros counts as not loaded, so both bounds are read from the parameters on each
     * call until one of them is nonzero.
     */
    private int mMinExposureCompensation;//最小曝光级数
    private int mMaxExposureCompensation;//最大曝光级数
    /**
     * Passed as the raw-data callback of takePicture and ignores its data; only the JPEG callback
     * leads to saving.
     */
    private Camera.PictureCallback mRawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // A frame arriving while a save runs is dropped, and no listener is called for it.
            if (isSavingPhoto) {
                return;
            }

            // Kept in a field so cancelSavePhotoTask can reach it; the action is read now, so the
            // last one set by takePicture is used.
            savePhotoTask = new SavePhotoTask(data, mTakePhotoAction);
            savePhotoTask.execute();
        }
    };

    static {
        b.a("6cdff29350ac5e69b9191a472715ca15");
    }

    private TakePhotoAction mTakePhotoAction;
    /**
     * The four offsets are surface pixels; the crop spans right minus left by bottom minus top,
     * scaled into photo pixels in doInBackground.
     */
    private int mLeftOffset;//相对Surface过界，left部分的偏移量
    private int mTopOffset;//相对Surface过界，top部分的偏移量
    private int mRightOffset;//相对Surface过界，right部分的偏移量
    private int mBottomOffset;//相对Surface过界，bottom部分的偏移量
    private int mSurfaceWidth;//相机Surface宽
    private int mSurfaceHeight;//相机Surface高
    private boolean isSavingPhoto;
    /**
     * Snapshot of mRotationDegree taken in takePicture, so rotation changes during saving do not
     * affect this photo.
     */
    private int takePhotoDegree;//拍照时相机旋转角度（当旋转角度在变化的时候，拍照进入回调时可以记录角度同步处理）

    /**
     * onStart comes from onPreExecute, onResult from the task's end or a failed takePicture, and
     * onCancel from onCancelled.
     */
    public interface CapturePictureLister {
        void onCancel();

        void onResult(boolean success, String path);

        void onStart();
    }

    private CapturePictureLister mCapturePictureLister;

    private SavePhotoTask savePhotoTask;

    public MCCameraManager(Context context) {
        mContext = context;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setDevicesPixels(int width, int height) {
        mWidthPixels = width;
        mHeightPixels = height;
    }

    public void setCameraID(int cameraID) {
        mCameraID = cameraID;
    }

    /**
     * 相机Zoom缩放，传递0~1的百分比缩放值
     */
    public void setZoom(float zoom) {
        Camera.Parameters param = CameraUtils.getCameraParameters(mCamera);
        if (param != null) {
            if (param.isZoomSupported()) {
                if (mCameraZoom <= 0) {
                    mCameraZoom = param.getMaxZoom();
                }
                // The 0 to 1 value is scaled and truncated without clamping, e.g. 0.5 with a
                // maximum of 30 gives step 15.
                int mZoom = (int) (zoom * mCameraZoom);
                param.setZoom(mZoom);
                CameraUtils.setCameraParams(mCamera, param);
            }
        }
    }

    /**
     * 返回当前的相机缩放值
     */
    public float getZoom() {
        Camera.Parameters param = CameraUtils.getCameraParameters(mCamera);
        if (param != null) {
            int zoom = param.getZoom();
            int maxZoom = param.getMaxZoom();
            // Ratio of current to maximum step, e.g. step 15 of 30 returns 0.5.
            return zoom * 1.0f / maxZoom;
        }
        return 0f;
    }

    /**
     * 设置相机闪光灯模式
     *
     * @param flash ("on","off","auto")
     */
    public void setFlashMode(String flash) {
        Camera.Parameters cameraParam = CameraUtils.getCameraParameters(mCamera);
        if (cameraParam != null) {
            //针对几个特殊机型闪光灯模式不同的处理
            if (CameraCompatibilityUtils.hasDevicesCameraFlashUnusual()) {
                if (cameraParam.getSupportedFlashModes() != null
                        && cameraParam.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)
                        && "on".equals(flash)) {
                    cameraParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (cameraParam.getSupportedFlashModes() != null
                        && cameraParam.getSupportedFlashModes().contains(flash)) {
                    cameraParam.setFlashMode(flash);
                }
            } else {
                if (cameraParam.getSupportedFlashModes() != null
                        && cameraParam.getSupportedFlashModes().contains(flash)) {
                    cameraParam.setFlashMode(flash);
                }
            }
        }
        CameraUtils.setCameraParams(mCamera, cameraParam);
    }

    /**
     * 拍照
     */
    public void takePicture(TakePhotoAction action, CapturePictureLister lister) {
        // A save in progress rejects the call at once with a failure, leaving the stored listener
        // and action as they were.
        if (isSavingPhoto) {
            lister.onResult(false, null);
            return;
        }
        mCapturePictureLister = lister;
        mTakePhotoAction = action;

        try {
            // Degree is captured before triggering, since the callbacks read takePhotoDegree
            // rather than mRotationDegree.
            takePhotoDegree = mRotationDegree;
            mCamera.takePicture(null, mRawPictureCallback, mJpegPictureCallback);
        } catch (Exception e) {
            // On a failed trigger the caller hears failure, the flag is cleared and preview is
            // restarted, with any restart error only logged.
            lister.onResult(false, null);
            isSavingPhoto = false;
            try {
                mCamera.startPreview();
            } catch (Exception e1) {
                MCLog.codeLog(TAG,"take picture repreview faile"+",info is " + ExceptionUtil.throwable2string(e1));
            }
            MCLog.codeLog(TAG,"take picture faile"+",info is " + ExceptionUtil.throwable2string(e));
        }
    }

    public void setRotationDegree(int rotationDegree) {
        mRotationDegree = rotationDegree;
    }

    public void setPicSizeRate(float rate) {
        mPicSizeRate = rate;
    }

    /**
     * 设置曝光(0~1)
     */
    public void setExposureCompensation(float intensity) {
        Camera.Parameters param = CameraUtils.getCameraParameters(mCamera);
        if (param == null) {
            return;
        }
        if (mMinExposureCompensation == 0 && mMaxExposureCompensation == 0) {
            mMinExposureCompensation = param.getMinExposureCompensation();
            mMaxExposureCompensation = param.getMaxExposureCompensation();
        }

        // Interpolates linearly and truncates, e.g. bounds -12 and 12 with intensity 0.5 give -12
        // + 12 = 0; values outside 0 to 1 are not clamped.
        int exposure = mMinExposureCompensation + (int) ((mMaxExposureCompensation - mMinExposureCompensation) * intensity);
        param.setExposureCompensation(exposure);
        CameraUtils.setCameraParams(mCamera, param);
    }

    private final int VALUE_INTENSITY_INVALID = -1;

    /**
     * 获取当前曝光值(0~1),如果获取不到相机参数返回0.5
     */
    public float getExposureCompensation() {
        Camera.Parameters param = CameraUtils.getCameraParameters(mCamera);
        if (param == null) {
            return 0.5f;
        }
        if (mMinExposureCompensation == 0 && mMaxExposureCompensation == 0) {
            mMinExposureCompensation = param.getMinExposureCompensation();
            mMaxExposureCompensation = param.getMaxExposureCompensation();
        }

        // Equal bounds would divide by zero, so the midpoint is returned; otherwise e.g.
        // compensation 6 in -12 to 12 gives 18 / 24 = 0.75.
        if (mMaxExposureCompensation == mMinExposureCompensation) {
            return 0.5f;
        }
        float intensity = (param.getExposureCompensation() - mMinExposureCompensation)
                / (float) (mMaxExposureCompensation - mMinExposureCompensation);
        return intensity;
    }

    /**
     * 设置截取图片MaxPadding
     */
    public void setPictureSize(int topOffset, int bottomOffset, int leftOffset, int rightOffset,
                               int surfaceWidth, int surfaceHeight) {
        // Turns on the surface-window crop, which doInBackground uses only while mPicSizeRate is
        // not above zero.
        isClipPicture = true;
        mTopOffset = topOffset;
        mBottomOffset = bottomOffset;
        mLeftOffset = leftOffset;
        mRightOffset = rightOffset;
        mSurfaceHeight = surfaceHeight;
        mSurfaceWidth = surfaceWidth;
    }

    /**
     * quality is mapped to a JPEG quality by CameraUtils.getPicQuality, and outputOriginPhotoPath
     * is where the result is written.
     */
    public static class TakePhotoAction {
        public int type;
        public String quality = "normal";
        public String outputOriginPhotoPath;
    }

    /**
     * One task per JPEG frame; it holds the frame bytes and the action current when the frame
     * arrived.
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {

        private byte[] data;
        private TakePhotoAction action;

        public SavePhotoTask(byte[] data, TakePhotoAction action) {
            this.data = data;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Preview is stopped and the flag raised on the main thread before background work
                // starts, so takePicture rejects new captures from here on.
                mCamera.stopPreview();
            } catch (Exception ex) {
                Log.d(TAG, "onPreExecute camera stop preview fail ,info is " + ex.getMessage());
            }
            isSavingPhoto = true;
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onStart();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask skips onPostExecute for a cancelled task, so this is the only place a
            // cancel clears the flag.
            isSavingPhoto = false;
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onCancel();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            long start = System.currentTimeMillis();
            //对相机拍出的原始图片进行按照surface剪裁
            if (data == null) {
                MCLog.codeLog(TAG, "bitmap data is null");
                return false;
            }

            // The frame is decoded at full size first; an OutOfMemoryError doubles inSampleSize to
            // 2 and decodes once more at half width and height.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e) {
                MCLog.codeLog(TAG, "happen oom error,change bitmap inSampleSize");
                options.inSampleSize *= 2;

            }
            // The retry runs only after an OOM; a decode that returns null without one leaves
            // inSampleSize at 1 and falls to the null check.
            if (options.inSampleSize != 1) {
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError e) {
                    MCLog.codeLog(TAG, "happen OOM error!!!");
                }
            }

            if (bitmap == null) {
                MCLog.codeLog(TAG, "decode bitmap fail!!!");
                return false;
            }

            Matrix matrix = new Matrix();
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                // If the lookup fails, info keeps its default facing of 0, which is
                // CAMERA_FACING_BACK, so the back-camera branch runs.
                Camera.getCameraInfo(mCameraID, info);
            } catch (RuntimeException e) {
                e.printStackTrace();
                MCLog.codeLog(TAG, ExceptionUtil.throwable2string(e));
            }
            //手机无重力感应情况下只能纠正照片的方向，该处默认纠正为竖屏显示
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                //生成的前置摄像头的照片并非平均摄像头角度旋转的结果
                if (takePhotoDegree == 90) {
                    // Front frames turn 180 degrees at a snapshot of 90 and 270 otherwise, then
                    // are mirrored about the origin; createBitmap shifts the result back into
                    // positive bounds.
                    matrix.setRotate(180, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                } else {
                    matrix.setRotate(270, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                }
                //前置摄像头照片水平镜像翻转
                matrix.postScale(-1, 1);
            } else {
                if (takePhotoDegree == 90) {
                    // On a fresh identity matrix postRotate gives the same result as setRotate.
                    matrix.postRotate(180, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                } else {
                    matrix.setRotate(90, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                }
            }
            //调整图片方向
            try {
                Bitmap sourceBitmap = bitmap;
                // createBitmap can hand back its source, so the source is recycled only when a new
                // bitmap was made.
                bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                if (bitmap == null) {
                    return false;
                }
                if (sourceBitmap != bitmap) {
                    sourceBitmap.recycle();
                }
            } catch (OutOfMemoryError e) {
                MCLog.codeLog(TAG, "happen OOM error!!!");
                return false;
            }

            if (mPicSizeRate > 0) {
                //对照片以正中间为中心进行裁剪
                float sourceRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                int picWidth = bitmap.getWidth();
                int picHeight = bitmap.getHeight();
                if (sourceRatio > mPicSizeRate) {
                    //宽裁剪
                    picWidth = (int) (picHeight * mPicSizeRate);
                } else {
                    //高裁剪
                    picHeight = (int) (picWidth / mPicSizeRate);
                }
                bitmap = BitmapUtils.cropCenterBitmap(bitmap, picWidth, picHeight);
                if (bitmap == null) {
                    return false;
                }
            } else if (isClipPicture) {

                // The centred part of the photo with the surface's aspect ratio is found first,
                // then the surface-pixel offsets are scaled into it.
                int sourcePicWidth = bitmap.getWidth();
                int sourcePicHeight = bitmap.getHeight();
                //先按surface比例计算照片中对应的基础区域
                float sourceRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                float surfaceRatio = mSurfaceWidth * 1.0f / mSurfaceHeight;
                float basePicWidth = sourcePicWidth;
                float basePicHeight = sourcePicHeight;
                float baseStartX = 0f;
                float baseStartY = 0f;
                if (sourceRatio > surfaceRatio) {
                    //宽裁剪
                    basePicWidth = surfaceRatio * basePicHeight;
                    // Example: a 3000x4000 photo and a 1080x1920 surface give ratio 0.5625, base
                    // width 2250 and baseStartX 375.
                    baseStartX = (sourcePicWidth - basePicWidth) * 1.0f / 2;
                } else if (sourceRatio < surfaceRatio) {
                    //高裁剪
                    basePicHeight = basePicWidth * 1.0f / surfaceRatio;
                    baseStartY = (sourcePicHeight - basePicHeight) * 1.0f / 2;
                }

                //计算bitmap中开始裁剪的绝对位置
                float picWidth = (mRightOffset - mLeftOffset) * basePicWidth * 1.0f / mSurfaceWidth;
                // Continuing, left 0, right 1080, top 420 and bottom 1500 give a 2250x2250 crop
                // starting at y = 4000 * 420 / 1920 = 875.
                float picHeight = (mBottomOffset - mTopOffset) * basePicHeight * 1.0f / mSurfaceHeight;
                float startXOffset = basePicWidth * mLeftOffset * 1.0f / mSurfaceWidth;
                float startYOffset = basePicHeight * mTopOffset * 1.0f / mSurfaceHeight;

                try {
                    //func:createBitmap(source, x, y, width, height,matrix)
                    float realStartX = startXOffset + baseStartX;
                    float realStartY = startYOffset + baseStartY;
                    // At a snapshot of 90 the cropped area is also turned 270 degrees, so the
                    // output swaps the crop's width and height.
                    if (takePhotoDegree == 90) {
                        Matrix rotateMatrix = new Matrix();
                        rotateMatrix.reset();
                        rotateMatrix.setRotate(270);
                        Bitmap sourceBitmap = bitmap;
                        bitmap = Bitmap.createBitmap(sourceBitmap, Math.round(realStartX), Math.round(realStartY),
                                Math.round(picWidth), Math.round(picHeight), rotateMatrix, true);
                        if (bitmap == null) {
                            return false;
                        }
                        if (sourceBitmap != bitmap) {
                            sourceBitmap.recycle();
                        }
                    } else {
                        Bitmap sourceBitmap = bitmap;
                        bitmap = Bitmap.createBitmap(sourceBitmap, Math.round(realStartX), Math.round(realStartY),
                                Math.round(picWidth), Math.round(picHeight));
                        if (bitmap == null) {
                            return false;
                        }
                        if (sourceBitmap != bitmap) {
                            sourceBitmap.recycle();
                        }
                    }

                } catch (IllegalArgumentException ex) {
                    MCLog.codeLog(TAG, "IllegalArgumentException ex is " + ex.getMessage());
                    return false;
                } catch (OutOfMemoryError e) {
                    MCLog.codeLog(TAG, "happen OOM error!!!");
                    return false;
                }
            }

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The final bitmap is encoded as JPEG in memory and written in one call; the task's
            // result is the write's result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, CameraUtils.getPicQuality(action.quality), bao);
            byte[] jpegData = bao.toByteArray();

            boolean success = FileUtils.put(new File(action.outputOriginPhotoPath), jpegData);
            long end = System.currentTimeMillis();
            MCLog.codeLog(TAG, "clip and save photo cost time is " + (end - start));

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flag is cleared before the listener runs, so a takePicture call made from
            // onResult is not rejected as busy. The listener is dropped first, so it hears about
            // this capture only once. Preview restarts last, after the stopPreview in
            // onPreExecute.
            isSavingPhoto = false;
            CapturePictureLister lister = mCapturePictureLister;
            mCapturePictureLister = null;
            if (lister != null) {
                lister.onResult(result, action.outputOriginPhotoPath);
            }
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                Log.d(TAG, "onPostExecute mCamera startPreview fail,info is " + e.getMessage());
            }
        }
    }

    public void cancelSavePhotoTask() {
        // Cancels only once onPreExecute has raised the flag, interrupting the background work so
        // onCancelled runs instead of onPostExecute.
        if (savePhotoTask != null && isSavingPhoto) {
            savePhotoTask.cancel(true);
        }
    }

}
