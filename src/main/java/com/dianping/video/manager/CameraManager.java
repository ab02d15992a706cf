/*
 * Drives an android.hardware.Camera for still capture: it adjusts zoom, flash and exposure through
 * Camera.Parameters, starts a capture, and hands the JPEG bytes to an AsyncTask that decodes,
 * rotates, crops and optionally filters the image before writing JPEG files. The camera, camera
 * id, crop settings and rotation are set through setters before takePicture, and the task reads
 * them as fields while it runs. The isSavingPhoto flag, set in onPreExecute and cleared in
 * onPostExecute or onCancelled, makes new captures and JPEG callbacks return early while a save is
 * in progress. Results reach the caller through CapturePictureLister.
 */
package com.dianping.video.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.util.FileUtils;
import com.dianping.util.image.BitmapUtils;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.FilterManager;
import com.dianping.video.util.VideoCIUtils;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.GPUImage;
import com.dianping.video.videofilter.gpuimage.GPUImageLookupFilter;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CameraManager {
    static {
        b.a("c77cee5567991cb1e191d747135a1866");
    }

    private Camera mCamera;
    /**
     * Passed to Camera.getCameraInfo while saving, to choose between front-camera mirroring and
     * back-camera rotation; it is expected to match the camera given to setCamera.
     */
    private int mCameraID;
    /**
     * This field and the five below hold the visible rectangle and the surface size from
     * setPictureSize, in preview-surface pixels; they are read only when isClipPicture is set and
     * mPicSizeRate is not positive.
     */
    private int mLeftOffset;
    private int mRightOffset;
    private int mTopOffset;
    private int mBottomOffset;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Target width/height ratio of the saved photo; when greater than zero it takes precedence
     * over the preview-rectangle clip.
     */
    private float mPicSizeRate;
    /**
     * Set only by setPictureSize and never cleared, so clipping stays on once configured.
     */
    private boolean isClipPicture;
    /**
     * True from onPreExecute of a save until onPostExecute or onCancelled; capture requests and
     * JPEG callbacks arriving meanwhile are dropped.
     */
    private boolean isSavingPhoto;
    private Context mContext;
    private int mWidthPixels;
    private int mHeightPixels;
    /**
     * Listener of the latest takePicture call; the task reads this field when it reports, so
     * whichever listener is in place at that moment receives the callback.
     */
    private CapturePictureLister mCapturePictureLister;
    private static final String TAG = "CapturePictureManager";
    /**
     * Only the value 90 has an effect: the clipped region is then rotated by a further 270
     * degrees.
     */
    private int mRotationDegree;
    /**
     * Cached maximum zoom, read from the parameters the first time setZoom runs while it is zero
     * or less.
     */
    private int mCameraZoom;
    /**
     * Action of the latest takePicture call; the JPEG callback hands this object to the task when
     * it starts, so a later call stores a new object without touching the running save.
     */
    private TakePhotoAction mTakePhotoAction;

    /**
     * Cached exposure bounds; both being zero means they have not been read yet, so a device whose
     * range really is 0..0 rereads them on every call.
     */
    private int mMinExposureCompensation;
    private int mMaxExposureCompensation;
    /**
     * Sentinel intensity meaning "use the filter model's own intensity"; it equals the
     * TakePhotoAction default of -1.0f.
     */
    private final int VALUE_INTENSITY_INVALID = -1;
    /**
     * Most recently started save task, kept so cancelSavePhotoTask can reach it.
     */
    private SavePhotoTask savePhotoTask;

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setDevicesPixels(int widthPixels, int heightPixels) {
        mWidthPixels = widthPixels;
        mHeightPixels = heightPixels;
    }

    public void setCameraID(int cameraID) {
        mCameraID = cameraID;
    }

    /**
     * Expects value as a fraction of the maximum zoom and truncates the product, e.g. max zoom 60
     * and value 0.5 give zoom level 30, value 0.51 gives 30 as well.
     */
    public void setZoom(float value) {
        Camera.Parameters params = VideoUtils.getCameraParameters(mCamera);
        if (params != null) {
            if (mCameraZoom <= 0) {
                mCameraZoom = params.getMaxZoom();
            }
            params.setZoom((int) (value * mCameraZoom));
            VideoUtils.setCameraParams(mCamera, params);
        }
    }

    /**
     * Inverse of setZoom: current zoom level divided by the maximum, e.g. 30 of 60 returns 0.5;
     * returns 0 when parameters cannot be read.
     */
    public float getZoom() {
        Camera.Parameters params = VideoUtils.getCameraParameters(mCamera);
        if (params != null) {
            return params.getZoom() * 1.0f / params.getMaxZoom();
        }

        return 0.0f;
    }

    /**
     * On devices flagged by VideoCIUtils.hasDevicesCameraFlashUnusual, a request for "on" is
     * turned into torch when torch is supported. In every other case the requested mode is applied
     * only if the camera lists it as supported; otherwise the flash mode is left unchanged.
     */
    public void setFlashMode(String flashMode) {
        Camera.Parameters params = VideoUtils.getCameraParameters(mCamera);
        if (params != null) {
            if (VideoCIUtils.hasDevicesCameraFlashUnusual()) {
                if ((params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) && Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flashMode)) {
                        params.setFlashMode(flashMode);
                    }
                }
            } else {
                if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flashMode)) {
                    params.setFlashMode(flashMode);
                }
            }
        }

        VideoUtils.setCameraParams(mCamera, params);
    }

    /**
     * Listener and action are stored before the isSavingPhoto check, so a call made during a save
     * is dropped without any callback, yet its listener replaces the one that will receive the
     * running save's result.
     */
    public void takePicture(TakePhotoAction action, CapturePictureLister lister) {
        mCapturePictureLister = lister;
        mTakePhotoAction = action;
        if (isSavingPhoto) {
            return;
        }
        // A failure here is logged and reported to the listener as an unsuccessful result.
        try {
            // No shutter callback is given; the raw callback ignores its data, and the JPEG
            // callback starts the save.
            mCamera.takePicture(null, mRawPictureCallback, mJpegPictureCallback);
        } catch (Exception ex) {
            CodeLogProxy.getInstance().e(CameraManager.class, "take picture faile ,info is " + ex.getMessage());
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onResult(false);
            }
        }
    }

    /**
     * Saves one unfiltered photo to photoOriginPath: with a null filterId, type 1 takes the
     * origin-write branch only.
     */
    @Deprecated
    public void takePicture(String photoOriginPath, CapturePictureLister CapturePictureLister) {
        takePicture(photoOriginPath, CapturePictureLister, null, VALUE_INTENSITY_INVALID);
    }

    /**
     * With a non-empty filterId only the filtered image is written to photoOriginPath; with an
     * empty one the unfiltered photo is written there.
     */
    @Deprecated
    public void takePicture(String photoOriginPath, CapturePictureLister CapturePictureLister, String filterId) {
        takePicture(photoOriginPath, CapturePictureLister, filterId, VALUE_INTENSITY_INVALID);
    }

    /**
     * Both output paths are the same file, and type 1 writes to it once: filtered when filterId is
     * non-empty, unfiltered otherwise.
     */
    @Deprecated
    public void takePicture(String photoOriginPath, CapturePictureLister lister, String filterId, float intensity) {
        mCapturePictureLister = lister;
        mTakePhotoAction = new TakePhotoAction();
        mTakePhotoAction.intensity = intensity;
        mTakePhotoAction.filterId = filterId;
        mTakePhotoAction.outputOriginPhotoPath = photoOriginPath;
        mTakePhotoAction.outputPhotoWithFilterPath = photoOriginPath;
        mTakePhotoAction.type = TakePhotoAction.TYPE_WITH_FILTER_OUTPUT_1_PIC;
        if (isSavingPhoto) {
            return;
        }
        try {
            mCamera.takePicture(null, mRawPictureCallback, mJpegPictureCallback);
        } catch (Exception ex) {
            CodeLogProxy.getInstance().e(CameraManager.class, "take picture faile ,info is " + ex.getMessage());
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onResult(false);
            }
        }
    }

    /**
     * Applies the flash mode by the same rules as setFlashMode, pushing parameters only when they
     * could be read, then captures with type 0, so only the unfiltered photo is written and
     * outputPhotoWithFilterPath stays unset.
     */
    @Deprecated
    public void takePicture(String photoOriginPath, String flashMode, CapturePictureLister lister) {
        mCapturePictureLister = lister;
        mTakePhotoAction = new TakePhotoAction();
        mTakePhotoAction.filterId = null;
        mTakePhotoAction.intensity = VALUE_INTENSITY_INVALID;
        mTakePhotoAction.outputOriginPhotoPath = photoOriginPath;
        mTakePhotoAction.type = TakePhotoAction.TYPE_WITHOUT_FILTER;

        Camera.Parameters params = VideoUtils.getCameraParameters(mCamera);
        if (params != null) {
            if (VideoCIUtils.hasDevicesCameraFlashUnusual()) {
                if ((params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) && Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flashMode)) {
                        params.setFlashMode(flashMode);
                    }
                }
            } else {
                if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flashMode)) {
                    params.setFlashMode(flashMode);
                }
            }

            VideoUtils.setCameraParams(mCamera, params);
        }
        if (isSavingPhoto) {
            return;
        }
        try {
            mCamera.takePicture(null, mRawPictureCallback, mJpegPictureCallback);
        } catch (Exception ex) {
            CodeLogProxy.getInstance().e(CameraManager.class, "take picture faile ,info is " + ex.getMessage());
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onResult(false);
            }
        }
    }

    public void setRotationDegree(int rotationDegree) {
        mRotationDegree = rotationDegree;
    }

    public void setPicSizeRate(float rate) {
        mPicSizeRate = rate;
    }

    /**
     * Maps value linearly onto the device range, truncating the scaled part: with min -12 and max
     * 12, value 0.25 gives -12 + 6 = -6, and value 0.3 gives -12 + (int) 7.2 = -5.
     */
    public void setExposureCompensation(float value) {
        Camera.Parameters params = VideoUtils.getCameraParameters(mCamera);
        if (params == null) {
            return;
        }
        if (mMinExposureCompensation == 0 && mMaxExposureCompensation == 0) {
            mMinExposureCompensation = params.getMinExposureCompensation();
            mMaxExposureCompensation = params.getMaxExposureCompensation();
        }

        int currentExposure = mMinExposureCompensation + (int) ((mMaxExposureCompensation - mMinExposureCompensation) * value);
        params.setExposureCompensation(currentExposure);
        VideoUtils.setCameraParams(mCamera, params);
    }

    /**
     * Inverse of setExposureCompensation, e.g. current -6 in -12..12 returns 6 / 24 = 0.25;
     * returns 0.5 when parameters cannot be read or the range is empty, which also avoids dividing
     * by zero.
     */
    public float getExposureCompensation() {
        Camera.Parameters params = VideoUtils.getCameraParameters(mCamera);
        if (params != null) {
            if (mMinExposureCompensation == 0 && mMaxExposureCompensation == 0) {
                mMinExposureCompensation = params.getMinExposureCompensation();
                mMaxExposureCompensation = params.getMaxExposureCompensation();
            }
            if (mMaxExposureCompensation == mMinExposureCompensation) {
                return 0.5f;
            }
            return 1.0f * (params.getExposureCompensation() - mMinExposureCompensation) / (mMaxExposureCompensation - mMinExposureCompensation);
        }

        return 0.5f;
    }

    /**
     * Offsets describe the part of a surfaceWidth x surfaceHeight preview that the user sees; they
     * are converted into bitmap pixels in SavePhotoTask.
     */
    public void setPictureSize(int topOffset, int bottomOffset, int leftOffset, int rightOffset, int surfaceWidth, int surfaceHeight) {
        isClipPicture = true;

        mTopOffset = topOffset;
        mBottomOffset = bottomOffset;
        mLeftOffset = leftOffset;
        mRightOffset = rightOffset;
        mSurfaceHeight = surfaceHeight;
        mSurfaceWidth = surfaceWidth;
    }

    /**
     * Does nothing with the raw data.
     */
    private Camera.PictureCallback mRawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /**
     * Runs when the camera delivers the JPEG; it drops the frame if a save is already running,
     * otherwise it starts a save of these bytes with the action in place now.
     */
    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (isSavingPhoto) {
                return;
            }

            savePhotoTask = new SavePhotoTask(data, mTakePhotoAction);
            savePhotoTask.execute();
        }
    };

    /**
     * Saves one captured JPEG off the main thread, following the rules of the given action. Each
     * capture gets its own task, and the outcome is reported through the listener field on the
     * main thread.
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {
        private byte[] data;
        private TakePhotoAction action;

        public SavePhotoTask(byte[] d, TakePhotoAction takePhotoAction) {
            this.data = d;
            this.action = takePhotoAction;
        }

        /**
         * Runs on the calling thread inside execute(), so isSavingPhoto is already true when the
         * JPEG callback returns. Stopping the preview keeps the captured frame on screen; a
         * failure to stop is only logged.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mCamera.stopPreview();
            } catch (Exception ex) {
                Log.d(TAG, "onPreExecute camera stop preview fail ,info is " + ex.getMessage());
            }

            isSavingPhoto = true;
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onStart();
            }
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so this is the only place the flag
         * is cleared after cancellation; onResult is not sent and the preview is not restarted
         * here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            isSavingPhoto = false;
            if (mCapturePictureLister != null) {
                mCapturePictureLister.onCancel();
            }
        }

        /**
         * Decodes, rotates to the camera's orientation, crops and optionally filters the image,
         * then writes JPEG files; returns false on missing data, decode failure, out-of-memory or
         * an invalid clip rectangle, otherwise the outcome of the last file write.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            long startClipPhotoTime = System.currentTimeMillis();
            if (data == null) {
                CodeLogProxy.getInstance().e(CameraManager.class, "bitmap data is null");
                return false;
            }
            // First decode is at full size; only an OutOfMemoryError doubles inSampleSize to 2,
            // which halves width and height for the second attempt.
            BitmapFactory.Options bop = new BitmapFactory.Options();
            bop.inSampleSize = 1;
            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                        bop);
            } catch (OutOfMemoryError eof) {
                CodeLogProxy.getInstance().e(CameraManager.class, "happen oom error,change bitmap inSampleSize");
                bop.inSampleSize *= 2;
            }
            // A first decode that returns null without throwing is not retried; the null check
            // below handles it.
            if (bop.inSampleSize != 1) {
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                            bop);
                } catch (OutOfMemoryError eof) {
                    CodeLogProxy.getInstance().e(CameraManager.class, "happen OOM error!!!");
                }
            }

            if (bitmap == null) {
                CodeLogProxy.getInstance().e(CameraManager.class, "decode bitmap fail!!!");
                return false;
            }

            // Back camera images are rotated 90 degrees; front camera images are rotated 270
            // degrees and then mirrored horizontally. createBitmap with a matrix places the
            // transformed result at the origin, so the pivot and the negative scale do not shift
            // the output.
            Matrix m = new Matrix();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraID, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                m.setRotate(270f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                m.postScale(-1, 1);
            } else {
                m.setRotate(90f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            }
            try {
                Bitmap transformBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (transformBitmap == null) {
                    return false;
                }
                // createBitmap can return the source instance itself, which must not be recycled.
                if (bitmap != transformBitmap) {
                    bitmap.recycle();
                    bitmap = transformBitmap;
                }
            } catch (OutOfMemoryError eof) {
                CodeLogProxy.getInstance().e(CameraManager.class, "happen OOM error!!!");
                return false;
            }

            // Crops the center to the target ratio, e.g. a 3000x4000 photo (0.75) with rate 1.0
            // keeps the width and sets height 3000/1 = 3000, giving 3000x3000; with rate 0.5 the
            // photo is wider, so width becomes 4000*0.5 = 2000, giving 2000x4000.
            if (mPicSizeRate > 0) {
                float photoRate = 1.0f * bitmap.getWidth() / bitmap.getHeight();
                int dstWidth = bitmap.getWidth();
                int dstHeight = bitmap.getHeight();
                if (photoRate > mPicSizeRate) {
                    dstWidth = (int) (dstHeight * mPicSizeRate);
                } else {
                    dstHeight = (int) (dstWidth / mPicSizeRate);
                }
                bitmap = BitmapUtils.cropCenterBitmap(bitmap, dstWidth, dstHeight);
                if (bitmap == null) {
                    return false;
                }
            } else if (isClipPicture) {
                // map the visible part of the preview surface onto the photo
                float clipWidth = bitmap.getWidth();
                float clipHeight = bitmap.getHeight();
                float photoRate = 1.0f * bitmap.getWidth() / bitmap.getHeight();
                float surfaceRate = 1.0f * mSurfaceWidth / mSurfaceHeight;
                float scaleX = 0;
                float scaleY = 0;
                // The preview is treated as filling the surface with the photo and trimming the
                // overflow equally on both sides. Example: a 3000x4000 photo (0.75) on a 1080x1920
                // surface (0.5625) keeps width 4000*0.5625 = 2250 and starts it at x =
                // (3000-2250)/2 = 375; equal ratios leave both offsets at 0.
                if (photoRate > surfaceRate) {
                    clipWidth = clipHeight * surfaceRate;

                    scaleX = 1.0f * (bitmap.getWidth() - clipWidth) / 2;
                } else if (photoRate < surfaceRate) {
                    clipHeight = clipWidth * 1.0f / surfaceRate;

                    scaleY = 1.0f * (bitmap.getHeight() - clipHeight) / 2;
                }
                // Scales surface offsets by the clip-to-surface factor; continuing the example
                // with left 0, right 1080, top 420, bottom 1500 gives a 2250x2250 region starting
                // at (375, 4000*420/1920 = 875).
                float realWidth = 1.0f * (mRightOffset - mLeftOffset) * clipWidth / mSurfaceWidth;
                float realHeight = 1.0f * (mBottomOffset - mTopOffset) * clipHeight / mSurfaceHeight;
                float startX = scaleX + mLeftOffset * 1.0f * clipWidth / mSurfaceWidth;
                float startY = scaleY + mTopOffset * 1.0f * clipHeight / mSurfaceHeight;

                try {
                    Bitmap clipBitmap;
                    // With rotation 90 the clipped region is also rotated by 270 degrees while
                    // being copied.
                    if (mRotationDegree == 90) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(270f);
                        clipBitmap = Bitmap.createBitmap(bitmap, Math.round(startX), Math.round(startY), Math.round(realWidth), Math.round(realHeight), matrix, true);
                    } else {
                        clipBitmap = Bitmap.createBitmap(bitmap, Math.round(startX), Math.round(startY), Math.round(realWidth), Math.round(realHeight));
                    }
                    if (clipBitmap == null) {
                        return false;
                    }
                    if (clipBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = clipBitmap;
                    }
                } catch (IllegalArgumentException ex) {
                    CodeLogProxy.getInstance().e(CameraManager.class, "IllegalArgumentException ex is " + ex.getMessage());
                    return false;
                } catch (OutOfMemoryError eof) {
                    CodeLogProxy.getInstance().e(CameraManager.class, "happen OOM error!!!");
                    return false;
                }
            }
            //compress bitmap and save to local
            boolean isSuccess = false;
            // Type 2, the no-filter type and a capture without a filter id first write the
            // unfiltered photo at JPEG quality 100 to outputOriginPhotoPath.
            if (action.type != TakePhotoAction.TYPE_WITH_FILTER_OUTPUT_1_PIC || TextUtils.isEmpty(action.filterId)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bds = bos.toByteArray();
                // For type 2 this result is overwritten by the second write below, so the reported
                // outcome is that of the copy or filtered write.
                isSuccess = FileUtils.put(new File(action.outputOriginPhotoPath), bds);
            }

            // Filtering needs a non-empty filterId; with an empty one, only the origin write
            // decides the result. Intensity 0 or filter "OR" copies the file at
            // outputOriginPhotoPath for type 2, and writes the unfiltered bitmap for type 1.
            if (action.type != TakePhotoAction.TYPE_WITHOUT_FILTER && !TextUtils.isEmpty(action.filterId)) {
                //add filter
                boolean skipFilter = action.intensity == 0 || action.filterId.equals("OR");
                if (skipFilter && action.type == TakePhotoAction.TYPE_WITH_FILTER_OUTPUT_2_PIC) {
                    //just copy file to target path
                    isSuccess = FileUtil.copyFile(action.outputOriginPhotoPath, action.outputPhotoWithFilterPath);
                } else {
                    //add new filter handle
                    FilterManager.FilterModel model = skipFilter ? null : FilterManager.getInstance().getFilterById(action.filterId);
                    if (model != null) {
                        GPUImageLookupFilter filter = new GPUImageLookupFilter();
                        // The -1 sentinel picks the intensity stored with the filter model; any
                        // other value, including those above 1, is passed through as given.
                        if (action.intensity == VALUE_INTENSITY_INVALID) {
                            filter.setIntensity(model.intensity);
                        } else {
                            filter.setIntensity(action.intensity);

                        }
                        filter.setBitmap(model.getFilterBitmap(mContext));

                        // GPUImage renders a filtered copy of the bitmap using the lookup filter,
                        // built with mContext.
                        GPUImage image = new GPUImage(mContext);
                        image.setImage(bitmap);
                        image.setFilter(filter);
                        Bitmap transformBitmap;
                        try {
                            transformBitmap = image.getFilteredImage();
                            if (transformBitmap != bitmap) {
                                bitmap.recycle();
                                bitmap = transformBitmap;
                            }

                        } catch (OutOfMemoryError eof) {
                            CodeLogProxy.getInstance().e(CameraManager.class, "happen OOM error!!!");
                            return false;
                        }
                    }

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bds = bos.toByteArray();
                    // For type 1 with a filter this is the only file written, so
                    // outputOriginPhotoPath gets nothing.
                    isSuccess = FileUtils.put(new File(action.outputPhotoWithFilterPath), bds);
                }
            }

            long endClipPhotoTime = System.currentTimeMillis();
            CodeLogProxy.getInstance().i(CameraManager.class, "clip and save photo cost time is " + (endClipPhotoTime - startClipPhotoTime));
            return isSuccess;
        }

        /**
         * Clears the flag before notifying, so the listener may start another capture from
         * onResult. The preview is restarted only after a failure; after a success it stays
         * stopped and restarting it is left to the caller.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            isSavingPhoto = false;

            if (mCapturePictureLister != null) {
                mCapturePictureLister.onResult(result);
            }

            if (!result) {
                try {
                    mCamera.startPreview();
                } catch (Exception ex) {
                    Log.d(TAG, "onPostExecute mCamera startPreview fail,info is " + ex.getMessage());
                }
            }
        }
    }

    /**
     * onStart follows the preview stop when saving begins, onResult carries the save outcome or
     * false when the capture could not start, and onCancel follows a cancelled save.
     */
    public interface CapturePictureLister {
        void onStart();

        void onResult(boolean isSuccess);

        void onCancel();
    }

    /**
     * Acts only while a save runs. doInBackground does not check isCancelled, so files may still
     * be written, but the listener then gets onCancel instead of onResult.
     */
    public void cancelSavePhotoTask() {
        if (savePhotoTask != null && isSavingPhoto) {
            //取消前面的保存请求
            savePhotoTask.cancel(true);
        }
    }

    /**
     * Describes one capture. Type 0 writes only the unfiltered photo to outputOriginPhotoPath.
     * Type 1 writes a single file: the unfiltered photo to outputOriginPhotoPath when filterId is
     * empty, otherwise the filtered one to outputPhotoWithFilterPath. Type 2 writes the unfiltered
     * photo first, then a filtered version or a copy to outputPhotoWithFilterPath.
     */
    public static class TakePhotoAction {
        public static final int TYPE_WITHOUT_FILTER = 0;
        public static final int TYPE_WITH_FILTER_OUTPUT_1_PIC = 1;
        public static final int TYPE_WITH_FILTER_OUTPUT_2_PIC = 2;
        public int type = TYPE_WITHOUT_FILTER;
        public String outputOriginPhotoPath;
        public String outputPhotoWithFilterPath;
        public String filterId;
        /**
         * -1 means the filter model's own intensity; 0 means no filtering.
         */
        public float intensity = -1.0f;
    }

    /**
     * The context is used only to load filter lookup bitmaps and to build GPUImage.
     */
    public CameraManager(Context context) {
        mContext = context;
    }
}
