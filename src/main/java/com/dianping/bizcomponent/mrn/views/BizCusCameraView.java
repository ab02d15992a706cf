/*
 * Drives the device camera through a SurfaceView. The surface callbacks open camera 0, bind it as
 * the preview display, configure sizes and orientation, and release it when the surface goes away.
 * takePicture works only while previewing. The shared pictureCallback then decodes the JPEG,
 * rotates it in landscape, crops it to the focused rectangle if one is set, and writes it under
 * DCIM/Camera. It then restarts the preview and hands the bitmap and path to the caller. focusAt
 * runs a one-area auto focus at a screen point, and the owner must set orientation, screen size
 * and crop rectangle before the surface changes or a photo is taken, since they are read then.
 */
package com.dianping.bizcomponent.mrn.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dianping.util.ViewUtils;
import com.dianping.bizcomponent.mrn.interfaces.PhotoCallback;
import com.dianping.bizcomponent.mrn.model.FocusedRectInfo;
import com.dianping.bizcomponent.mrn.utils.CameraSizeHelper;
import com.dianping.bizcomponent.preview.utils.ImageRelatedUtil;
import com.meituan.android.paladin.Paladin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BizCusCameraView extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {

    static {
        Paladin.registerClass("d55561c92658d86065f0e18c8c46fd47");
    }

    private Camera camera;
    private SurfaceHolder surfaceHolder;

    /**
     * Callback from the latest takePicture call; pictureCallback reports to it.
     */
    private PhotoCallback captureCallback;
    /**
     * Set by surfaceChanged once the preview runs and cleared while a capture is in flight, so
     * overlapping captures are refused.
     */
    private boolean previewing = false;
    private int screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Screen dimensions from setCameraScreen, used both to pick camera sizes and to scale the crop
     * rectangle to photo pixels.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Crop rectangle in dp; null saves the whole photo.
     */
    private FocusedRectInfo focusedRectInfo;
    private Context context;

    public BizCusCameraView(Context context) {
        this(context, null);
    }

    public BizCusCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BizCusCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initHolder();
    }

    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    public void setCameraScreen(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void setFocusedRectInfo(FocusedRectInfo focusedRectInfo) {
        this.focusedRectInfo = focusedRectInfo;
    }

    private void initHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            try {
                // openCamera swallows its own failure and leaves camera null; setPreviewDisplay
                // then throws and is caught here, and later methods see the null camera and
                // return.
                this.openCamera(0);
                if (holder == null) {
                    holder = this.getHolder();
                }
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // The preview is stopped before the parameters change and restarted after; previewing
            // becomes true here, which is what lets takePicture run.
            camera.stopPreview();
            configureCamera(camera, previewWidth, previewHeight);
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulling the camera lets the next surfaceCreated open it again.
            camera = null;
            surfaceHolder = null;
        }
    }

    /**
     * Only logs; focusAt passes its own callback instead of this one.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            System.out.println(success);
        }
    }

    private void configureCamera(Camera camera, int screenWidth, int screenHeight) {
        Camera.Parameters parameters = camera.getParameters();
        CameraSizeHelper sizeHelper = CameraSizeHelper.getInstance();
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        // Float division keeps the fraction: 2160 over 1080 gives 2.0, and 1080 over 2160 gives
        // 0.5.
        final float ratio = (float) screenWidth / screenHeight;
        // The same ratio picks both the photo and preview sizes, so both have the same shape.
        Camera.Size pictureSize = sizeHelper.getOptimalSize(supportedPictureSizes, 1000, ratio);
        Camera.Size previewSize = CameraSizeHelper.getInstance().getOptimalSize(parameters.getSupportedPreviewSizes(), 1000, ratio);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setJpegQuality(100);

        // Continuous-picture focus is used when the device supports it; focusAt saves and later
        // restores whichever mode is set here.
        if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Portrait gets no turn and landscape a 90 degree turn of the preview; the saved photo is
        // rotated separately in pictureCallback.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(0);
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            camera.setDisplayOrientation(90);
        }
        camera.setParameters(parameters);
    }

    public void takePicture(final PhotoCallback callback) {
        if (camera == null || !previewing) {
            return;
        }
        this.captureCallback = callback;
        camera.takePicture(null, null, pictureCallback);
        // Cleared until pictureCallback restarts the preview and sets it again.
        previewing = false;
    }

    /**
     * One callback object serves every capture; savedPath keeps the last file path between calls.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        private String savedPath;
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = null;
            BufferedOutputStream bos = null;
            boolean written = false;
            try {
                bitmap=BitmapFactory.decodeByteArray(data,0,data.length);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The file name is the current time in milliseconds, so captures made at
                    // different moments get different files.
                    savedPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera" + File.separator + System.currentTimeMillis() + ".jpeg";
                } else {
                    Toast.makeText(context, "没有检测到内存卡", Toast.LENGTH_SHORT).show();
                    // Returning here still runs finally: the preview restarts, but with no stream
                    // the photo callback is skipped.
                    return;
                }
                File file = new File(savedPath);
                if(!file.exists()){
                    file.createNewFile();
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));
                float scaleW;
                float scaleH;
                // In landscape the photo is turned 90 degrees and its height is compared with
                // previewWidth, the screen's long side. A rotated 3000 x 6000 photo with
                // previewWidth 2000 and previewHeight 1000 gives scaleH = 3 and scaleW = 3.
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bitmap = ImageRelatedUtil.rotateImg(bitmap, 90);
                    scaleH = bitmap.getHeight() / (float) previewWidth;
                    scaleW = bitmap.getWidth() / (float) previewHeight;
                } else {
                    scaleH = bitmap.getHeight() / (float) previewHeight;
                    scaleW = bitmap.getWidth() / (float) previewWidth;
                }
                // Crop values go from dp to screen pixels to photo pixels. At a density where 10
                // dp is 30 px, with scale 3, x = 10 dp lands at 90 in the photo.
                if (focusedRectInfo != null) {
                    int scaledX = ViewUtils.dpToPx(context, (int) focusedRectInfo.rectX);
                    int scaledY = ViewUtils.dpToPx(context, (int) focusedRectInfo.rectY);
                    int scaledH = ViewUtils.dpToPx(context, (int) focusedRectInfo.rectH);
                    int scaledW = ViewUtils.dpToPx(context, (int) focusedRectInfo.rectW);
                    written = Bitmap.createBitmap(
                            bitmap,
                            (int) (scaledX * scaleW),
                            (int) (scaledY * scaleH),
                            (int) (scaledW * scaleW),
                            (int) (scaledH * scaleH)
                    ).compress(Bitmap.CompressFormat.JPEG, 100, bos);
                } else {
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The stream is missing when no file could be opened for the photo
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                    // The preview restarts whether or not saving succeeded, so the next
                    // takePicture is accepted.
                    BizCusCameraView.this.camera.stopPreview();
                    BizCusCameraView.this.camera.startPreview();
                    previewing = true;
                    // The photo callback fires only once the photo was written to the file.
                    if (bos != null && written) {
                        captureCallback.onPhotoReady(bitmap, savedPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void openCamera(int who) {
        try {
            camera = Camera.open(who);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running focus, sets one focus area at the point and switches to auto focus. On
     * success it restores the earlier focus mode and calls back; on failure it focuses the same
     * point again. Devices without focus areas, and errors during setup, call back at once so the
     * ring is hidden.
     */
    public void focusAt(final Context context, final float x, final float y, final FocusCallback callback) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        final Rect focusRect = calculateFocusArea(x, y, 1f, context);

        camera.cancelAutoFocus();
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Weight 800 within the Camera.Area range of 1 to 1000.
            focusAreas.add(new Camera.Area(focusRect, 800));

            parameters.setFocusAreas(focusAreas);
            // Saved so the continuous mode set in configureCamera returns after a successful tap
            // focus.
            final String focusMode = parameters.getFocusMode();
            try {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);

                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            Camera.Parameters parameters = camera.getParameters();
                            parameters.setFocusMode(focusMode);
                            camera.setParameters(parameters);
                            callback.onFocusDone();
                        } else {
                            focusAt(context, x, y, callback);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("vincent", "autoFocus fail");
                callback.onFocusDone();
            }
        } else {
            Log.i("vincent", "focus areas not supported");
            callback.onFocusDone();
        }
    }

    // Maps a screen point to a square in the camera's focus coordinate space (-1000..1000)
    private static Rect calculateFocusArea(float x, float y, float weight, Context context) {
        // Weight 1 gives a 300-unit square, half 150. x is divided by the screen height and y by
        // the screen width. E.g. x=1080 on a 2160 px height gives centerX 0, so left = clamp(-150,
        // -1000, 700) = -150 and the rect is (-150,-150,150,150); x=0 gives centerX -1000, so left
        // clamps to -1000.
        int areaSize = Float.valueOf(300 * weight).intValue();
        int centerX = (int) (x / ViewUtils.getScreenHeight(context) * 2000 - 1000);
        int centerY = (int) (y / ViewUtils.getScreenWidth(context) * 2000 - 1000);
        int halfSize = areaSize / 2;
        // The upper bound is 1000 minus the size, so the right and bottom edges stay within 1000.
        int left = clamp(centerX - halfSize, -1000, 1000 - areaSize);
        int top = clamp(centerY - halfSize, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Bounds x to [min, max]; max is checked first, so if min exceeds max the result is max.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Called when focusing ends, and also on a setup error or when focus areas are not supported.
     */
    interface FocusCallback {
        void onFocusDone();
    }
}
