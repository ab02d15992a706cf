/*
 * Takes still pictures with an android.hardware.Camera and processes them off the UI thread.
 * takePicture asks the camera for a JPEG, and pictureCallback starts a PictureSaveTask. The task
 * decodes the picture, turns it a quarter turn (mirrored for a front camera), crops it by
 * aspectRatio or by a view-space region, optionally applies a GPUImage filter, and writes JPEG
 * files as CaptureOptions directs. Camera, camera id, crop, ratio and rotation must be set before
 * the task runs, because it reads them then. The capturing flag keeps captures from overlapping.
 * Zoom, exposure and flash methods edit camera parameters through CameraUtils.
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

import com.dianping.util.FileUtils2;
import com.dianping.util.image.BitmapUtils;
import com.dianping.video.log.CodeLogManager;
import com.dianping.video.util.CameraUtils;
import com.dianping.video.util.DeviceModelUtils;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.FilterManager;
import com.dianping.video.videofilter.gpuimage.GPUImage;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CapturePictureManager {

    private Camera camera;
    private CaptureListener listener;
    /**
     * True from the task's onPreExecute until onPostExecute or onCancelled. While it is set,
     * takePicture calls and arriving pictures are ignored.
     */
    private boolean capturing;
    /**
     * Target width divided by height. Any value above 0 takes precedence over the crop region, and
     * the default 0 turns ratio cropping off.
     */
    private float aspectRatio;
    private Context context;
    private CaptureOptions options;
    private int previewWidth, previewHeight;
    /**
     * Set by setCropRegion and never cleared in this class.
     */
    private boolean cropEnabled;
    /**
     * cropLeft and cropTop are the crop's top-left corner, and surfaceWidth and surfaceHeight its
     * right and bottom edges. All four are in view pixels, measured against viewWidth by
     * viewHeight.
     */
    private int cropTop, surfaceHeight;
    private int cropLeft, surfaceWidth;
    private int viewWidth, viewHeight;
    /**
     * Only 90 has an effect: it adds a 270-degree turn when the crop region is cut out.
     */
    private int rotation;
    /**
     * Latest save task, kept so cancelCapture can reach it.
     */
    private PictureSaveTask captureTask;
    /**
     * Cached exposure compensation range. Both being 0 means it has not been read yet, so a camera
     * whose range really is 0 to 0 is queried on every call.
     */
    private int minExposure, maxExposure;
    /**
     * Cached by the first setZoom; 0 or less means it has not been read yet.
     */
    private int maxZoom;
    /**
     * Looked up in doInBackground, where the camera's facing chooses between the front and back
     * rotation.
     */
    private int cameraId;
    private final int noValue = -1;

    static {
        com.meituan.android.paladin.b.a("c77cee5567991cb1e191d747135a1866");
    }

    public CapturePictureManager(Context context) {

        this.context = context;
    }

    public void setCamera(Camera camera) {

        this.camera = camera;
    }

    public void setPreviewSize(int surfaceWidth, int surfaceHeight) {

        this.previewWidth = surfaceWidth;
        this.previewHeight = surfaceHeight;
    }

    public void setCameraId(int id) {

        this.cameraId = id;
    }


    /**
     * saveMode 2, and mode 1 without a filterName, write the rotated and cropped picture to
     * originalPath; any nonzero mode with a filterName also writes to outputPath.
     */
    public static class CaptureOptions {
        public int saveMode;
        public String originalPath;
        public String outputPath;
        public String filterName;
        /**
         * -1 means use the filter model's defaultIntensity. Exactly 0 skips filtering, just as the
         * name "OR" does.
         */
        public float filterIntensity = -1;
    }

    /**
     * onCaptureStart comes from onPreExecute after the preview is stopped. onCaptureResult comes
     * from onPostExecute or from a failed takePicture call, and onCaptureCancelled comes from
     * onCancelled. The task's calls arrive on the UI thread.
     */
    public interface CaptureListener {

        public void onCaptureStart();

        public void onCaptureResult(boolean success);

        public void onCaptureCancelled();
    }

    /**
     * Given as the raw-data callback of Camera.takePicture; the raw data is not used.
     */
    private Camera.PictureCallback dummyCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] bmp, Camera camera) {

        }
    };

    /**
     * Given as the JPEG callback, the third argument of Camera.takePicture, so bmp holds
     * compressed JPEG bytes that the task decodes.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] bmp, Camera ca) {

            // A picture arriving while a save task runs is dropped, and the listener is not told
            // about it.
            if (capturing) {
                return;
            }

            // The task keeps the options object current at this moment, so later reassignments of
            // the field don't change what this task saves.
            captureTask = new PictureSaveTask(bmp, options);
            captureTask.execute();
        }
    };

    /**
     * zoom is a fraction of the maximum: with a maximum of 30, 0.5 sets level 15. The cast
     * truncates, so 0.99 gives 29.
     */
    public void setZoom(float zoom) {

        Camera.Parameters p = CameraUtils.getCameraParameters(camera);
        if (p != null) {
            if (maxZoom <= 0) {
                maxZoom = p.getMaxZoom();
            }
            p.setZoom((int) (zoom * maxZoom));
            CameraUtils.setCameraParameters(camera, p);
        }
    }

    /**
     * Inverse of setZoom, read from the camera on each call: level 15 of 30 gives 0.5. Without
     * parameters the result is 0.
     */
    public float getZoom() {

        Camera.Parameters p = CameraUtils.getCameraParameters(camera);
        if (p != null) {
            float zoom = 1.0f * p.getZoom() / p.getMaxZoom();
            return zoom;
        } else {
            return 0.0f;
        }
    }

    /**
     * The requested mode is applied only if the camera lists it as supported; otherwise the
     * current mode stays. When DeviceModelUtils.isOD103() is true, a request for ON becomes TORCH
     * if TORCH is supported.
     */
    public void setFlashMode(String mode) {

        Camera.Parameters p = CameraUtils.getCameraParameters(camera);


        if (p != null) {

            if (DeviceModelUtils.isOD103()) {
                if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH) &&
                        Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(mode)) {
                    p.setFlashMode(mode);
                }

            } else {
                if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(mode)) {
                    p.setFlashMode(mode);
                }
            }

        }

        CameraUtils.setCameraParameters(camera, p);
    }

    /**
     * Works asynchronously: the outcome arrives later through the listener. If a capture is
     * already running, the method returns without starting another.
     */
    public void takePicture(final CaptureOptions options, final CaptureListener listener) {

        this.listener = listener;
        this.options = options;
        if (capturing) {
            return;
        }
        try {
            // Failure is logged and reported to the listener as an unsuccessful result.
            camera.takePicture(null, dummyCallback, pictureCallback);
        } catch (Exception e) {
            CodeLogManager.getInstance().debug(CapturePictureManager.class, "take picture faile ,info is " + e.getMessage());
            if (listener != null) {
                listener.onCaptureResult(false);
            }
        }
    }

    /**
     * Deprecated,参考takePicture(final CaptureOptions options, final CaptureListener listener)
     */
    @Deprecated
    public void takePicture(String outputPath, CaptureListener listener) {

        // Same as takePictureWithParams with no filter and intensity -1, so the JPEG is written
        // unfiltered to outputPath.
        this.takePictureWithParams(outputPath, listener, null, -1);
    }

    /**
     * Deprecated,参考takePicture(final CaptureOptions options, final CaptureListener listener)
     */
    @Deprecated
    public void takePicture(final String outputPath, CaptureListener listener, String filterName) {

        takePictureWithParams(outputPath, listener, filterName, -1);
    }

    /**
     * Deprecated,参考takePicture(final CaptureOptions options, final CaptureListener listener)
     */
    @Deprecated
    public void takePictureWithParams(final String outputPath, final CaptureListener listener, final String filterName, float filterIntensity) {

        // Builds mode-1 options with originalPath and outputPath both equal to outputPath. That
        // single file receives the unfiltered picture when filterName is empty, and otherwise the
        // picture that comes out of the filter step.
        this.listener = listener;
        options = new CaptureOptions();
        options.filterIntensity = filterIntensity;
        options.filterName = filterName;
        options.originalPath = outputPath;
        options.outputPath = outputPath;
        options.saveMode = 1;


        if (capturing) {
            return;
        }
        try {
            camera.takePicture(null, dummyCallback, pictureCallback);
        } catch (Exception e) {
            CodeLogManager.getInstance().debug(CapturePictureManager.class, "take picture faile ,info is " + e.getMessage());
            if (listener != null) {
                listener.onCaptureResult(false);
            }
        }
    }

    /**
     * Deprecated,参考takePicture(final CaptureOptions options, final CaptureListener listener)
     */
    @Deprecated
    public void takePictureWithFlash(final String outPutPath, final String flashMode, final CaptureListener listener) {

        // Uses mode 2 with no filter, so only originalPath is written. The flash mode is set
        // before the capturing check, so it changes even when no picture is taken.
        this.listener = listener;
        options = new CaptureOptions();
        options.filterName = null;
        options.filterIntensity = -1;
        options.originalPath = outPutPath;
        options.saveMode = 2;
        Camera.Parameters p = CameraUtils.getCameraParameters(camera);

        if (p != null) {
            if (DeviceModelUtils.isOD103()) {
                if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH) &&
                        Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(flashMode)) {
                    p.setFlashMode(flashMode);
                }

            } else {
                if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(flashMode)) {
                    p.setFlashMode(flashMode);
                }
            }

            CameraUtils.setCameraParameters(camera, p);
        }
        if (capturing) {
            return;
        }
        try {
            camera.takePicture(null, dummyCallback, pictureCallback);
        } catch (Exception e) {
            CodeLogManager.getInstance().debug(CapturePictureManager.class, "take picture faile ,info is " + e.getMessage());
            if (listener != null) {
                listener.onCaptureResult(false);
            }
        }

    }

    public void setRotation(int rotation) {

        this.rotation = rotation;
    }

    public void setAspectRatio(float ratio) {

        aspectRatio = ratio;
    }

    /**
     * exposure is a 0 to 1 fraction of the compensation range. With a range of -12 to 12, 0.5
     * gives -12 + (int) 12.0 = 0, and 0.25 gives -6.
     */
    public void setExposure(float exposure) {

        Camera.Parameters p = CameraUtils.getCameraParameters(camera);
        if (p == null) {
            return;
        }
        if (minExposure == 0 && maxExposure == 0) {
            minExposure = p.getMinExposureCompensation();
            maxExposure = p.getMaxExposureCompensation();
        }
        p.setExposureCompensation(minExposure + (int) ((float) (maxExposure - minExposure) * exposure));
        CameraUtils.setCameraParameters(camera, p);
    }

    /**
     * Inverse of setExposure: compensation 6 on a -12 to 12 range gives 18 / 24 = 0.75. It returns
     * 0.5 when the range is empty or parameters are unavailable.
     */
    public float getExposure() {

        Camera.Parameters p = CameraUtils.getCameraParameters(camera);
        if (p != null) {
            if (minExposure == 0 && maxExposure == 0) {
                minExposure = p.getMinExposureCompensation();
                maxExposure = p.getMaxExposureCompensation();
            }
            if (maxExposure == minExposure) {
                return 0.5f;
            }
            float e = (float) (p.getExposureCompensation() - minExposure) / (float) (maxExposure - minExposure);
            return e;
        } else {
            return 0.5f;
        }
    }

    /**
     * Turns region cropping on for later captures. It only applies while aspectRatio is 0 or less.
     */
    public void setCropRegion(int cropTop, int surfaceHeight, int cropLeft, int surfaceWidth, int viewWidth, int viewHeight) {

        cropEnabled = true;
        this.cropTop = cropTop;
        this.surfaceHeight = surfaceHeight;
        this.cropLeft = cropLeft;
        this.surfaceWidth = surfaceWidth;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;


    }

    /**
     * Does nothing unless a save is under way. cancel(true) may interrupt the worker thread, and
     * AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void cancelCapture() {

        if (captureTask != null && capturing) {
            captureTask.cancel(true);
        }

    }

    /**
     * Handles one capture. onPreExecute, and then onPostExecute or onCancelled, run on the UI
     * thread around doInBackground. doInBackground decodes, rotates, crops, filters and writes on
     * a worker thread and returns whether the writes succeeded.
     */
    private class PictureSaveTask extends AsyncTask<Void, Void, Boolean> {

        private byte[] imageData;
        private CaptureOptions options;

        public PictureSaveTask(byte[] data, CaptureOptions options) {

            imageData = data;
            this.options = options;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                // The preview stays stopped while the picture is processed; a failure here is only
                // logged.
                camera.stopPreview();
            } catch (Exception e) {
                Log.d("CapturePictureManager", "onPreExecute camera stop preview fail ,info is " + e.getMessage());
            }
            // Set on the UI thread before doInBackground starts, so pictureCallback and
            // takePicture see it at once.
            capturing = true;
            if (listener != null) {
                listener.onCaptureStart();
            }
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
            capturing = false;
            if (listener != null) {
                listener.onCaptureCancelled();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            long startTime = System.currentTimeMillis();
            if (imageData == null) {
                CodeLogManager.getInstance().debug(CapturePictureManager.class, "bitmap data is null");
                return false;
            }

            boolean result = false;
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            Bitmap bmp = null;
            // A first OOM doubles inSampleSize and retries once, so a 4000x3000 JPEG is then
            // decoded at 2000x1500. A second OOM leaves bmp null, and the task fails.
            bmpOptions.inSampleSize = 1;
            try {
                bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bmpOptions);
            } catch (OutOfMemoryError e) {
                // retry below at half the resolution
                CodeLogManager.getInstance().debug(CapturePictureManager.class, "happen oom error,change bitmap inSampleSize");
                bmpOptions.inSampleSize *= 2;
            }
            // Runs only when the first decode hit OOM, since nothing else changes inSampleSize.
            if (bmpOptions.inSampleSize != 1) {
                try {
                    bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bmpOptions);
                } catch (OutOfMemoryError e) {
                    CodeLogManager.getInstance().debug(CapturePictureManager.class, "happen OOM error!!!");
                }
            }
            if (bmp == null) {
                CodeLogManager.getInstance().debug(CapturePictureManager.class, "decode bitmap fail!!!");
                return false;
            }

            Matrix m = new Matrix();
            // A front camera's picture is turned 270 degrees about its centre and then mirrored
            // horizontally; a back camera's is turned 90 degrees. Either way a 4000x3000 frame
            // becomes 3000x4000.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                m.setRotate(270, bmp.getWidth() / 2.0f, bmp.getHeight() / 2.0f);
                m.postScale(-1, 1);
            } else {
                m.setRotate(90, bmp.getWidth() / 2.0f, bmp.getHeight() / 2.0f);
            }

            try {
                Bitmap tempBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                if (tempBitmap == null) {
                    return false;
                } else {
                    // createBitmap can return its source unchanged, so the old bitmap is recycled
                    // only when a new one was made.
                    if (bmp != tempBitmap) {
                        bmp.recycle();
                        bmp = tempBitmap;
                    }
                }
            } catch (OutOfMemoryError e) {
                CodeLogManager.getInstance().debug(CapturePictureManager.class, "happen OOM error!!!");
                return false;
            }
            // Centre-crops to aspectRatio by shortening one side. A 3000x4000 bitmap (0.75)
            // becomes 3000x3000 with ratio 1.0, and 2250x4000 with ratio 0.5625.
            if (aspectRatio > 0) {
                float actualRatio = (float) bmp.getWidth() / (float) bmp.getHeight();
                int targetWidth = bmp.getWidth();
                int targetHeight = bmp.getHeight();
                if (actualRatio > aspectRatio) {
                    //crop left
                    targetWidth = (int) (targetHeight * aspectRatio);

                } else {
                    //crop top
                    targetHeight = (int) (targetWidth / aspectRatio);
                }
                Bitmap tempBitmap = BitmapUtils.cropCenterBitmap(bmp, targetWidth, targetHeight);
                if (tempBitmap == null) {
                    return false;
                } else {
                    bmp = tempBitmap;
                }

            } else if (cropEnabled) {

                // Worked example: a 3000x4000 bitmap in a 1080x1920 view is fitted to 2250x4000
                // with xoffset 375. A crop with cropLeft 0, cropTop 240, surfaceWidth 1080 and
                // surfaceHeight 1320 then adds 500 to yoffset, giving a 2250x2250 region at (375,
                // 500).
                float tw, th;
                float xoffset = 0, yoffset = 0;
                tw = bmp.getWidth();
                th = bmp.getHeight();
                float ratio = (float) bmp.getWidth() / (float) bmp.getHeight();
                float viewRatio = (float) viewWidth / (float) viewHeight;

                // fit the view's aspect ratio into the bitmap, centered
                if (ratio > viewRatio) {
                    tw = th * viewRatio;
                    xoffset = ((float) bmp.getWidth() - tw) * 1.0f / 2.0f;
                } else if (ratio < viewRatio) {
                    th = tw / viewRatio;
                    yoffset = ((float) bmp.getHeight() - th) * 1.0f / 2.0f;
                }
                // map the crop region from view coordinates to bitmap coordinates
                xoffset += tw * 1.0f * (float) cropLeft / (float) viewWidth;
                yoffset += th * 1.0f * (float) cropTop / (float) viewHeight;
                // These lines replace the fitted size, so they must come after the offset lines,
                // which scale by it.
                tw = tw * 1.0f * (float) (surfaceWidth - cropLeft) / (float) viewWidth;
                th = th * 1.0f * (float) (surfaceHeight - cropTop) / (float) viewHeight;

                try {
                    Bitmap tempBitmap;
                    // The extra 270-degree turn is applied to the cut-out region, so its width and
                    // height swap.
                    if (rotation == 90) {
                        Matrix m1 = new Matrix();
                        m1.setRotate(270);
                        tempBitmap = Bitmap.createBitmap(bmp, Math.round(xoffset), Math.round(yoffset), Math.round(tw), Math.round(th), m1, true);
                    } else {
                        tempBitmap = Bitmap.createBitmap(bmp, Math.round(xoffset), Math.round(yoffset), Math.round(tw), Math.round(th));
                    }

                    if (tempBitmap == null) {
                        return false;
                    }
                    if (tempBitmap != bmp) {
                        bmp.recycle();
                        bmp = tempBitmap;
                    }
                } catch (IllegalArgumentException e) {
                    // Bitmap.createBitmap throws this when the region runs past the bitmap's edges
                    // or has zero width or height.
                    CodeLogManager.getInstance().debug(CapturePictureManager.class, "IllegalArgumentException ex is " + e.getMessage());
                    return false;
                } catch (OutOfMemoryError e) {
                    CodeLogManager.getInstance().debug(CapturePictureManager.class, "happen OOM error!!!");
                    return false;
                }

            }

            // Mode 2, and mode 1 without a filterName, store the unfiltered result at full JPEG
            // quality.
            if (options.saveMode == 2 || (options.saveMode == 1 && TextUtils.isEmpty(options.filterName))) {
                // The write's return value becomes the task result, though the filter step below
                // can replace it.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                byte[] bitmapBytes = output.toByteArray();
                result = FileUtils2.writeBytes(new File(options.originalPath), bitmapBytes);

            }

            // The copy below needs the file at originalPath that mode 2 wrote above; mode 1 writes
            // the unfiltered picture to outputPath instead.
            if (options.saveMode != 0 && !TextUtils.isEmpty(options.filterName)) {
                // 当不使用滤镜或者滤镜强度为0时, 直接使用拷贝的原始图片
                boolean skipFilter = options.filterIntensity == 0f || options.filterName.equals("OR");
                // In mode 2 a skipped filter needs no re-encoding, so result comes from the copy
                // instead of the earlier write.
                if (skipFilter && options.saveMode == 2) {
                    // 拷贝文件
                    result = FileUtil.copyFile(options.originalPath, options.outputPath);
                } else {
                    // The model is null both when the filter is skipped and when getFilterModel
                    // returns null. Either way the picture is written unfiltered to outputPath.
                    FilterManager.FilterModel filter = skipFilter ? null : FilterManager.getInstance().getFilterModel(options.filterName);

                    if (filter != null) {
                        GPUImageFilterWrapper filterWrapper = new GPUImageFilterWrapper();
                        // -1 is the CaptureOptions value that selects the model's own default
                        // strength.
                        if (options.filterIntensity == -1) {
                            filterWrapper.setIntensity(filter.defaultIntensity);
                        } else {
                            filterWrapper.setIntensity(options.filterIntensity);
                        }

                        filterWrapper.setResource(filter.loadResource(context));

                        // 加载图片
                        GPUImage gpuImage = new GPUImage(context);
                        gpuImage.setImage(bmp);
                        gpuImage.setFilter(filterWrapper);
                        try {
                            Bitmap tempBitmap = gpuImage.getFilteredImage();
                            // The filtered bitmap replaces bmp, and the source is recycled only if
                            // GPUImage returned a different object.
                            if (tempBitmap != bmp) {
                                bmp.recycle();
                                bmp = tempBitmap;
                            }
                        } catch (OutOfMemoryError e) {
                            CodeLogManager.getInstance().debug(CapturePictureManager.class, "happen OOM error!!!");
                            return false;
                        }

                    }
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    byte[] bitmapBytes = output.toByteArray();
                    // This result overwrites any earlier one, so in mode 2 with a filter the task
                    // reports only the outputPath write.
                    result = FileUtils2.writeBytes(new File(options.outputPath), bitmapBytes);
                }
            }
            long endTime = System.currentTimeMillis();
            CodeLogManager.getInstance().info(CapturePictureManager.class, "clip and save photo cost time is " + (endTime - startTime));
            // Stays false when nothing was written, as with saveMode 0.
            return result;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            // capturing is cleared before the listener runs, so the listener may start the next
            // capture from onCaptureResult.
            capturing = false;
            if (listener != null) {
                listener.onCaptureResult(result);
            }

            // Only a failure restarts the preview; after a success the preview stays stopped, as
            // onPreExecute left it.
            if (!result) {
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    Log.d("CapturePictureManager", "onPostExecute mCamera startPreview fail,info is " + e.getMessage());
                }
            }
        }
    }
}
