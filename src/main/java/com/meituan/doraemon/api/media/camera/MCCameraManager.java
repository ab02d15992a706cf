/*
 * Controls an android.hardware.Camera: it sets zoom and exposure from fractions between 0 and 1,
 * sets flash modes, and captures a still photo that it rotates, optionally crops, and writes as a
 * JPEG file. setCamera must be called before any parameter method or takePicture. The capture flow
 * runs as follows: takePicture stores the listener and action and saves the rotation degree. The
 * camera's JPEG callback then starts a SavePhotoTask. That task stops the preview, decodes,
 * transforms and saves the image off the UI thread, reports to the listener, and restarts the
 * preview. The shared flag isSavingPhoto stops captures from overlapping while a save is in
 * progress.
 */
package com.meituan.doraemon.api.media.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.dianping.util.exception.ExceptionUtils;
import com.dianping.util.FileUtils2;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MCCameraManager {

    static {
        PaladinResources.register("5b330c145c547a82ba6327af065af728");
    }

    private static final String TAG = "CameraManager";

    private Camera mCamera;

    private Context mContext;

    private CapturePictureLister mCapturePictureLister;

    private TakePhotoAction mTakePhotoAction;

    private int mWidthPixels;

    private int mHeightPixels;

    private int mCameraID;

    private int mRotationDegree;

    /**
     * Cached maximum zoom index, read lazily on the first setZoom call; zero or less means it has
     * not been read yet.
     */
    private int mCameraZoom;

    /**
     * Target width/height ratio for a center crop of the saved photo. A value above zero enables
     * the crop and takes precedence over the rectangle set by setPictureSize.
     */
    private float mPicSizeRate;

    /**
     * Crop rectangle and preview surface size, both in surface coordinates. doInBackground scales
     * them to picture pixels.
     */
    private int mTopOffset, mBottomOffset, mLeftOffset, mRightOffset, mSurfaceHeight, mSurfaceWidth;
    /**
     * Set to true by setPictureSize; nothing in this class sets it back to false.
     */
    private boolean isClipPicture;

    //最小曝光补偿值
    private int mMinExposureCompensation;

    //最大曝光补偿值
    private int mMaxExposureCompensation;

    /**
     * The task for the current save. cancelSavePhotoTask reaches it through this field.
     */
    private SavePhotoTask savePhotoTask;

    /**
     * True from SavePhotoTask.onPreExecute until onPostExecute or onCancelled runs. Both
     * takePicture and the JPEG callback check it to refuse overlapping saves.
     */
    private boolean isSavingPhoto;

    /**
     * Rotation degree captured when takePicture is called. A later setRotationDegree call
     * therefore does not change how an image already being saved is rotated.
     */
    private int takePhotoDegree;

    private final int VALUE_INTENSITY_INVALID = -1;

    public MCCameraManager(Context mContext) {
        this.mContext = mContext;
    }

    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }

    public void setDevicesPixels(int widthPixels, int heightPixels) {
        this.mWidthPixels = widthPixels;
        this.mHeightPixels = heightPixels;
    }

    public void setCameraID(int mCameraID) {
        this.mCameraID = mCameraID;
    }

    /**
     * zoom is a fraction of the maximum zoom index, truncated to an int. For example, with max
     * zoom 60, zoom 0.5 sets index 30. The call does nothing if parameters are unavailable or zoom
     * is unsupported.
     */
    public void setZoom(float zoom) {
        Camera.Parameters parameters = CameraUtils.getCameraParameters(mCamera);
        if (parameters != null) {
            if (parameters.isZoomSupported()) {
                if (mCameraZoom <= 0) {
                    mCameraZoom = parameters.getMaxZoom();
                }
                parameters.setZoom((int) (zoom * mCameraZoom));
                CameraUtils.setCameraParams(mCamera, parameters);
            }
        }
    }

    /**
     * Inverse of setZoom: the current index divided by the maximum. For example, index 30 of 60
     * gives 0.5. Returns 0 when parameters are unavailable.
     */
    public float getZoom() {
        Camera.Parameters parameters = CameraUtils.getCameraParameters(mCamera);
        float zoom = 0;
        if (parameters != null) {
            zoom = parameters.getZoom() * 1.0f / parameters.getMaxZoom();
        }
        return zoom;
    }

    /**
     * 参数可为 torch、off、on、auto、red-eye。
     * torch模式，常亮
     * off模式，常灭
     * on模式，开启
     * auto模式，自动
     * red-eye模式，红眼模式(针对拍照)
     * @param mode
     */
    public void setFlashMode(String mode) {
        // On devices flagged by the compatibility check, "on" is applied as torch when torch is
        // supported. In every other case, mode is applied only if it appears in the supported
        // list; otherwise the parameters are written back without a flash change.
        Camera.Parameters cameraParameters = CameraUtils.getCameraParameters(mCamera);
        if (cameraParameters != null) {
            if (CameraCompatibilityUtils.hasDevicesCameraFlashUnusual()) {//特殊机型将 on 设为 torch 模式
                if (cameraParameters.getSupportedFlashModes() != null
                        && cameraParameters.getSupportedFlashModes().contains(
                        Camera.Parameters.FLASH_MODE_TORCH)
                        && "on".equals(mode)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    //正常设置
                    if (cameraParameters.getSupportedFlashModes() != null
                            && cameraParameters.getSupportedFlashModes().contains(mode)) {
                        cameraParameters.setFlashMode(mode);
                    }
                }
            } else {
                //正常设置
                if (cameraParameters.getSupportedFlashModes() != null
                        && cameraParameters.getSupportedFlashModes().contains(mode)) {
                    cameraParameters.setFlashMode(mode);
                }
            }
        }
        CameraUtils.setCameraParams(mCamera, cameraParameters);
    }

    /**
     * A result reaches the listener in one of three ways: immediately through onResult(false,
     * null) when a save is running or the capture call throws, or later through SavePhotoTask's
     * onStart followed by onResult or onCancel.
     */
    public void takePicture(TakePhotoAction takePhotoAction, CapturePictureLister lister) {
        MCLog.logan(TAG, "takePicture, isSavingPhoto = " + isSavingPhoto);
        // The listener and action are stored after this check. A second request while a save is
        // running is refused immediately.
        if (isSavingPhoto) {
            lister.onResult(false, null);
            return;
        }
        this.mCapturePictureLister = lister;
        this.mTakePhotoAction = takePhotoAction;
        try {
            MCLog.logan(TAG, "takePicture starting, mRotationDegree = " + mRotationDegree);
            // Saved here so the save task rotates the image using the orientation at the moment of
            // the shutter.
            takePhotoDegree = mRotationDegree;
            // No shutter callback is passed. The raw callback only logs, and the JPEG callback
            // starts the save.
            mCamera.takePicture(null, mRawPictureCallback, mJpegPictureCallback);
            MCLog.logan(TAG, "takePicture remote");
        } catch (Exception e) {
            lister.onResult(false, null);
            isSavingPhoto = false;
            try {
                //拍照失败时重新开启预览
                mCamera.startPreview();
            } catch (Exception e1) {
                MCLog.codeLog(TAG,
                        "take picture repreview faile ,info is " + ExceptionUtils.describe(e1));
            }
            MCLog.codeLog(TAG, "take picture faile ,info is "
                    + ExceptionUtils.describe(e));
        }
    }

    /**
     * Receives raw image data; this callback only logs its arrival.
     */
    private Camera.PictureCallback mRawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            MCLog.logan(TAG, "onPictureTaken");
        }
    };

    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            MCLog.logan(TAG, "mJpegPictureCallback, isSavingPhoto:" + isSavingPhoto);
            // If a JPEG arrives while a previous save is still running, no task is started for it.
            if (isSavingPhoto) {
                return;
            }
            // A new task is created for each photo, because an AsyncTask instance can be executed
            // only once.
            savePhotoTask = new SavePhotoTask(data, mTakePhotoAction);
            savePhotoTask.execute();
        }
    };

    /**
     * Options for one capture. quality is converted to a JPEG quality value by
     * CameraUtils.getPicQuality. outputOriginPhotoPath is both the file that is written and the
     * path passed to onResult.
     */
    public static class TakePhotoAction {
        //类型
        public int type;
        //图片质量
        public String quality = "normal";
        //原图保存地址
        public String outputOriginPhotoPath;

    }

    /**
     * Capture callbacks. onStart runs when saving begins. After that, either onResult or onCancel
     * follows, depending on whether the save finishes or is cancelled.
     */
    public interface CapturePictureLister {

        void onStart();

        //pictureSavePath 文件的保存路径
        void onResult(boolean result, String pictureSavePath);

        void onCancel();
    }

    /**
     * The save task distinguishes only 90 from all other values when choosing rotations.
     */
    public void setRotationDegree(int rotationDegree) {
        this.mRotationDegree = rotationDegree;
    }

    public void setPicSizeRate(float rate) {
        this.mPicSizeRate = rate;
    }

    /**
     * le maps linearly onto the device's exposure range, truncated toward zero. For example, with
     * min -12 and max 12, le 0.75 gives -12 + (int)(24 * 0.75) = 6. The range is read once and
     * cached while both cached values are still 0.
     */
    public void setExposureCompensation(float le) {
        Camera.Parameters parameters = CameraUtils.getCameraParameters(mCamera);
        if (parameters == null) {
            return;
        }
        if (mMinExposureCompensation == 0 && mMaxExposureCompensation == 0) {
            mMinExposureCompensation = parameters.getMinExposureCompensation();
            mMaxExposureCompensation = parameters.getMaxExposureCompensation();
        }
        parameters.setExposureCompensation(
                mMinExposureCompensation
                        + (int) ((mMaxExposureCompensation - mMinExposureCompensation) * le));
        CameraUtils.setCameraParams(mCamera, parameters);
    }


    /**
     * Inverse of setExposureCompensation. For example, value 6 in the range -12..12 gives (6 + 12)
     * / 24 = 0.75. Returns 0.5 when parameters are unavailable or the range is empty, which avoids
     * dividing by zero.
     */
    public float getExposureCompensation() {
        Camera.Parameters parameters = CameraUtils.getCameraParameters(mCamera);
        float le = 0.5f;
        if (parameters != null) {
            if (mMinExposureCompensation == 0 && mMaxExposureCompensation == 0) {
                mMinExposureCompensation = parameters.getMinExposureCompensation();
                mMaxExposureCompensation = parameters.getMaxExposureCompensation();
            }
            if (mMaxExposureCompensation == mMinExposureCompensation) {
                return le;
            }
            le = (float) (parameters.getExposureCompensation() - mMinExposureCompensation)
                    / (mMaxExposureCompensation
                    - mMinExposureCompensation);
        }
        return le;
    }

    /**
     * 设置裁剪图片大小
     * @param topOffset
     * @param bottomOffset
     * @param leftOffset
     * @param rightOffset
     * @param surfaceWidth
     * @param surfaceHeight
     */
    public void setPictureSize(int topOffset, int bottomOffset, int leftOffset, int rightOffset, int surfaceWidth, int surfaceHeight){
        // The offsets describe left..right and top..bottom inside a surface of the given size.
        // They are used only when mPicSizeRate is not above zero.
        isClipPicture = true;
        mTopOffset = topOffset;
        mBottomOffset = bottomOffset;
        mLeftOffset = leftOffset;
        mRightOffset = rightOffset;
        mSurfaceHeight = surfaceHeight;
        mSurfaceWidth = surfaceWidth;
    }

    /**
     * cancel(true) makes the AsyncTask run onCancelled instead of onPostExecute, so the listener
     * gets onCancel. Nothing happens when no save is running.
     */
    public void cancelSavePhotoTask(){
        if(savePhotoTask != null && isSavingPhoto) {
            savePhotoTask.cancel(true);
        }
    }

    /**
     * Inner, non-static task. Its background thread reads manager fields such as mCameraID,
     * takePhotoDegree, mPicSizeRate and the crop rectangle.
     */
    @SuppressLint("StaticFieldLeak")
    private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {
        private byte[] data;
        private TakePhotoAction action;

        public SavePhotoTask(byte[] data, TakePhotoAction takePhotoAction) {
            this.data = data;
            this.action = takePhotoAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts. If stopping the preview
            // fails, the failure is only logged and saving continues.
            try {
                //暂停预览
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.d(TAG, "onPreExecute camera stop preview fail ,info is "
                        + e.getMessage());
            }
            isSavingPhoto = true;
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onStart();
            }
            MCLog.logan(TAG, "SavePhotoTask, onStart");
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread when the task is cancelled, and clears the flag so that a new
            // capture can begin.
            super.onCancelled();
            isSavingPhoto = false;
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onCancel();
            }
            MCLog.logan(TAG, "SavePhotoTask, onCancelled");
        }

        /**
         * Decodes, rotates, optionally crops, compresses and writes the image in that order. Each
         * failing step returns false, which onPostExecute reports to the listener.
         */
        protected Boolean doInBackground(Void... v) {
            boolean result = false;

            long startTime = System.currentTimeMillis();

            if (data == null) {
                MCLog.codeLog(TAG, "bitmap data is null");
                return false;
            }

            Bitmap oldBitmap = null, newBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full size first. If that throws OutOfMemoryError, it retries once with
            // inSampleSize 2, which halves each dimension, so a 4000x3000 image decodes as
            // 2000x1500.
            options.inSampleSize = 1;
            try {
                oldBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e) {
                MCLog.codeLog(TAG, "happen oom error,change bitmap inSampleSize");
                options.inSampleSize *= 2;
            }
            // The second decode happens only after an out-of-memory failure. A decode that returns
            // null without throwing keeps inSampleSize at 1 and falls through to the null check.
            if (options.inSampleSize != 1) {
                try {
                    oldBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError e2) {
                    MCLog.codeLog(TAG, "happen OOM error!!!");
                    oldBitmap = null;
                }
            }
            if (oldBitmap == null) {
                MCLog.codeLog(TAG, "decode bitmap fail!!!");
                return false;
            }
            //旋转φ角度
            Matrix matrix = new Matrix();
            Camera.CameraInfo camInfo = new Camera.CameraInfo();

            try {
                // If this call fails, camInfo keeps its default facing of 0, so the image is
                // handled as from a back camera.
                Camera.getCameraInfo(mCameraID, camInfo);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                MCLog.codeLog(TAG, ExceptionUtils.describe(ex));
            }
            // A facing value of 1 is the front camera. Front camera: 180 degrees at degree 90,
            // otherwise 270, then a horizontal mirror. Back camera: 180 degrees at degree 90,
            // otherwise 90. A 90 or 270 rotation swaps width and height.
            if (camInfo.facing == 1) {// 前置摄像头：旋转后再左右镜像
                if (takePhotoDegree == 90) {
                    matrix.setRotate(180, oldBitmap.getWidth() / 2f, oldBitmap.getHeight() / 2f);
                } else {
                    matrix.setRotate(270, oldBitmap.getWidth() / 2f,  oldBitmap.getHeight() / 2f);
                }
                matrix.postScale(-1, 1);//左右对称
            } else {
                if (takePhotoDegree == 90) {
                    matrix.postRotate(180, oldBitmap.getWidth() / 2f, oldBitmap.getHeight() / 2f);
                } else {
                    matrix.setRotate(90, oldBitmap.getWidth() / 2f, oldBitmap.getHeight() / 2f);
                }
            }
            try {
                // createBitmap can return the source itself, so the old bitmap is recycled only
                // when a different instance comes back.
                newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
                if (newBitmap != null) {
                    if (oldBitmap != newBitmap) {
                        oldBitmap.recycle();
                        oldBitmap = newBitmap;
                    }
                } else {
                    return false;
                }
            } catch (OutOfMemoryError e) {
                MCLog.codeLog(TAG, "happen OOM error!!!");
                return false;
            }


            float picRate = mPicSizeRate;
            //根据picRate将图片尺寸修改
            if (picRate > 0) {
                float bitmapRate = oldBitmap.getWidth() * 1.0f / oldBitmap.getHeight();
                int picWidth = oldBitmap.getWidth();
                int picHeight = oldBitmap.getHeight();
                // Example: a 4000x3000 bitmap has rate 1.333. With picRate 1.0, the width is cut
                // to 3000, giving a centered 3000x3000 crop. With picRate 1.5, the height becomes
                // (int)(4000 / 1.5) = 2666 instead.
                if (bitmapRate > picRate) {// 裁剪照片的宽
                    picWidth = (int) (picHeight * picRate);
                } else {
                    picHeight = (int) (picWidth / picRate);
                }
                newBitmap = com.dianping.util.image.BitmapUtils.cropCenterBitmap(oldBitmap, picWidth, picHeight);
                if (newBitmap != null) {
                    oldBitmap = newBitmap;
                } else {
                    return false;
                }
            } else {
                // First finds the centered part of the bitmap that has the surface's aspect ratio,
                // then scales the surface rectangle into it. Example: a 3000x4000 bitmap and a
                // 1080x1920 surface give streamWidth 2250, offsetX 375 and a scale of about 2.083.
                // The rectangle 100..980 by 200..1080 then becomes about 1833x1833 starting at
                // (583, 417).
                if (isClipPicture) {
                    int picWidth = oldBitmap.getWidth();
                    int picHeight = oldBitmap.getHeight();
                    float streamWidth = 0, streamHeight = 0;

                    float offsetX = 0.0f, offsetY = 0.0f;
                    //宽高比例
                    float bitmapRate = oldBitmap.getWidth() * 1.0f / oldBitmap.getHeight();
                    float surfaceRate = mSurfaceWidth * 1.0f / mSurfaceHeight;

                    if (bitmapRate > surfaceRate) {
                        streamWidth = surfaceRate * picHeight;
                        streamHeight = picHeight;
                        offsetX = (picWidth - streamWidth) * 1.0f / 2.0f;
                    } else if (bitmapRate < surfaceRate) {
                        streamWidth = picWidth;
                        streamHeight = streamWidth * 1.0f / surfaceRate;
                        offsetY = (picHeight - streamHeight) * 1.0f / 2.0f;
                    } else {
                        streamWidth = picWidth;
                        streamHeight = picHeight;
                    }

                    float rateX = streamWidth * 1.0f / mSurfaceWidth;
                    float rateY = streamHeight * 1.0f / mSurfaceHeight;

                    float widthCaptureFinal = (mRightOffset - mLeftOffset) * rateX;
                    float heightCaptureFinal = (mBottomOffset - mTopOffset) * rateY;

                    offsetX = offsetX + mLeftOffset * rateX;
                    offsetY = offsetY + mTopOffset * rateY;

                    try {
                        // At degree 90, the cropped region is also rotated 270 degrees while it is
                        // copied.
                        if (takePhotoDegree == 90) {
                            Matrix temp_matrix = new Matrix();
                            temp_matrix.reset();
                            temp_matrix.setRotate(270);
                            newBitmap = Bitmap.createBitmap(oldBitmap, Math.round(offsetX), Math.round(offsetY), Math.round(widthCaptureFinal), Math.round(heightCaptureFinal), temp_matrix, true);
                        } else {
                            newBitmap = Bitmap.createBitmap(oldBitmap, Math.round(offsetX), Math.round(offsetY), Math.round(widthCaptureFinal), Math.round(heightCaptureFinal));
                        }

                        if (newBitmap != null) {
                            if (oldBitmap != newBitmap) {
                                oldBitmap.recycle();
                                oldBitmap = newBitmap;
                            }
                        } else {
                            return false;
                        }
                    } catch (IllegalArgumentException ex) {
                        MCLog.codeLog(TAG, "IllegalArgumentException ex is "
                                + ex.getMessage());
                        return false;
                    } catch (OutOfMemoryError e) {
                        MCLog.codeLog(TAG, "happen OOM error!!!");
                        return false;
                    }
                }
            }


            // Compresses to JPEG at the quality derived from the action. The result returned by
            // FileUtils2.writeBytes becomes the task's result.
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // 把压缩后的数据存放到bao中
            oldBitmap.compress(Bitmap.CompressFormat.JPEG,
                    CameraUtils.getPicQuality(action.quality), bao);
            byte[] byteArray = bao.toByteArray();
            File originFile = new File(action.outputOriginPhotoPath);

            result = FileUtils2.writeBytes(originFile, byteArray);

            long endTime = System.currentTimeMillis();
            MCLog.codeLog(TAG, "clip and save photo cost time is " + (endTime - startTime));
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before notifying the listener. The listener is dropped first so that each
            // capture reports one result.
            isSavingPhoto = false;
            // Runs on the UI thread. The path is passed even when result is false.
            CapturePictureLister lister = mCapturePictureLister;
            mCapturePictureLister = null;
            if (lister != null) {
                lister.onResult(result, action.outputOriginPhotoPath);
            }
            MCLog.logan(TAG, "SavePhotoTask, onPostExecute, result:" + result + " ,path:" + action.outputOriginPhotoPath);
            // The preview is restarted only after the listener has been notified; a failure here
            // is logged.
            try {
                //重新开启预览
                mCamera.startPreview();
            } catch (Exception e) {
                MCLog.codeLog(TAG,
                        "onPostExecute mCamera startPreview fail,info is "
                                + e.getMessage());
            }
        }
    }

}
