/*
 * A SurfaceView that opens camera 0 when its surface is created, configures it and starts the
 * preview when the surface changes, and releases it when the surface is destroyed. takePicture
 * hands a JPEG to pictureCallback. That callback writes the part of the frame inside
 * cameraTopRectView to external storage, restarts the preview, re-arms capture and reports to the
 * listener. Callers must call setCameraTopRectView and setCameraScreen before the surface changes
 * or a picture is taken, because both configuration and cropping read those fields. focusAt turns
 * a touch point into a camera focus area and retries autofocus until it succeeds.
 */
package com.dianping.photo.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dianping.base.util.BitmapRotator;
import com.dianping.photo.util.PhotoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SurfaceHolder callback, so the holder events drive the whole camera lifecycle.
 */
@SuppressWarnings("deprecation")
public class CustomCameraView extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {

    static {
	com.meituan.android.paladin.b.a("25b14afbb2fcafca9f27292617ad7634");
    }

    /**
     * Screen size in pixels. It picks the camera sizes and scales overlay coordinates into bitmap
     * pixels.
     */
    private int screenWidth;
    private int screenHeight;
    private static final String TAG = "camera_dev";
	private Context              context;
    private SurfaceHolder        holder;
    private CameraTopRectView    cameraTopRectView;
    /**
     * Gate for takePicture. It turns true once the preview runs, false while a capture is in
     * flight, and true again when the callback finishes.
     */
    private boolean              canTakePicture               = false;
    /**
     * Only PORTRAIT and LANDSCAPE are acted on. In landscape the preview is turned 90 degrees and
     * the captured bitmap is rotated before cropping.
     */
    private int                  screenOrientation            = Configuration.ORIENTATION_PORTRAIT;
    private Camera               camera;
    private CapturedPhotoListener capturedPhotoListener;
    private Camera.PictureCallback pictureCallback            = new Camera.PictureCallback() {

	// A field of the callback, so it changes only when storage is mounted or when a failure sets
	// it to null.
	private String filePath;

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	    cameraTopRectView.draw(new Canvas());
	    Bitmap bitmap = null;
	    BufferedOutputStream bos = null;
	    try {
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// The file name is the capture time in milliseconds, under DCIM/Camera on external
		// storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    filePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera" + File.separator
			    + System.currentTimeMillis() + ".jpeg";
		    File file = new File(filePath);
		    if (!file.exists()) {
			file.createNewFile();
		    }
		    bos = new BufferedOutputStream(new FileOutputStream(file));
		    // Ratios map overlay coordinates, which are in screen pixels, onto bitmap pixels.
		    float heightRatio;
		    float widthRatio;
		     if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			 // After a 90 degree rotation the bitmap's height runs along the screen width, so the
			 // ratios pair the opposite axes.
			 bitmap = BitmapRotator.rotate(bitmap, 90);
				heightRatio = (float) bitmap.getHeight() / screenWidth;
				widthRatio = (float) bitmap.getWidth() / screenHeight;
				// 裁取拍照框里面的图片
			 Bitmap.createBitmap(bitmap, (int) (cameraTopRectView.getRectLeft() * widthRatio),
				 (int) (cameraTopRectView.getRectTop() * heightRatio),
				 (int) ((cameraTopRectView.getRectRight() - cameraTopRectView.getRectLeft()) * widthRatio),
				 (int) ((cameraTopRectView.getRectBottom() - cameraTopRectView.getRectTop()) * heightRatio))
				 .compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} else {
				// Example: a 3000x4000 bitmap on a 1080x1440 screen gives both ratios about 2.78,
				// so an overlay left edge of 100 becomes x = 277.
				heightRatio = (float) bitmap.getHeight() / screenHeight;
				widthRatio = (float) bitmap.getWidth() / screenWidth;
				Bitmap.createBitmap(bitmap, (int) (cameraTopRectView.getRectLeft() * widthRatio),
					(int) (cameraTopRectView.getRectTop() * heightRatio),
					(int) ((cameraTopRectView.getRectRight() - cameraTopRectView.getRectLeft()) * widthRatio),
					(int) ((cameraTopRectView.getRectBottom() - cameraTopRectView.getRectTop()) * heightRatio))
					.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}
		} else {
		    Toast.makeText(context, "没有检测到内存卡", Toast.LENGTH_SHORT).show();
		}
	    } catch (Exception e) {
		// Any failure here, such as a decode error, file creation or crop bounds outside the
		// bitmap, clears the path. The finally block still notifies the listener.
		e.printStackTrace();
		filePath = null;
	    } finally {
		try {
		    if (bos != null) {
			try {
			    bos.flush();
			} finally {
			    bos.close();
			}
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		    filePath = null;
		}
		// The Camera API stops the preview after a capture, so it is restarted before capture is
		// re-enabled.
		CustomCameraView.this.camera.stopPreview();
		CustomCameraView.this.camera.startPreview();
		canTakePicture = true;
		// The listener receives the whole decoded bitmap (rotated in landscape), not the cropped
		// image. The bitmap is null if decoding failed.
		capturedPhotoListener.onPhotoReady(bitmap, filePath);
	    }
	}
    };

    public void setCameraTopRectView(CameraTopRectView cameraTopRectView) {
	this.cameraTopRectView = cameraTopRectView;
    }

    public void setScreenOrientation(int screenOrientation) {
	this.screenOrientation = screenOrientation;
    }

    public void setCameraScreen(int screenWidth, int screenHeight) {
	this.screenWidth = screenWidth;
	this.screenHeight = screenHeight;
    }

    public CustomCameraView(Context context) {
	this(context, null);
    }

    public CustomCameraView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    /**
     * Registering the holder callback here is what makes surface events open, configure and
     * release the camera.
     */
    public CustomCameraView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.context = context;
	initHolder();
    }

    private void initHolder() {
	this.holder = getHolder();
	this.holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
	// Opens camera 0 only when none is held. If openCamera fails, camera stays null, the exception
	// from setPreviewDisplay is caught, and surfaceChanged then skips configuration.
	if (this.camera == null) {
	    try {
		openCamera(0);
		if (holder == null) {
		    holder = getHolder();
		}
		this.camera.setPreviewDisplay(holder);

	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	if (camera != null) {
	    // Sizes are chosen from the screen size set by setCameraScreen, not from the surface's
	    // width and height.
	    configureCamera(camera, screenWidth, screenHeight);
	    camera.startPreview();
	    canTakePicture = true;
	}

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
	// Releasing and nulling the camera lets the next surfaceCreated open it again. takePicture
	// stays blocked meanwhile because it checks for null.
	if (this.camera != null) {
	    camera.stopPreview();
	    camera.release();
	    camera = null;
	    this.holder = null;
	}
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
	if (success) {
	    System.out.println(success);
	}
    }

    @SuppressWarnings("rawtypes")
    private void configureCamera(Camera camera, int w, int h) {
	// Reads and writes this.camera. The camera, w and h parameters are not the camera that gets
	// configured.
	Camera.Parameters parameters = this.camera.getParameters();
	OverlayManager overlayManager = OverlayManager.getInstance();
	List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
	// Example: a 1080x1920 screen gives wantedRatio 0.5625. Picture and preview sizes are both
	// chosen against that ratio.
	float wantedRatio = (float) w / h;
	Camera.Size size = overlayManager.findOptimalSize(sizes, 1000, wantedRatio);
	Camera.Size psize = OverlayManager.getInstance().findOptimalSize(parameters.getSupportedPreviewSizes(), 1000, wantedRatio);
	parameters.setPictureSize(size.width, size.height);
	parameters.setPreviewSize(psize.width, psize.height);
	parameters.setJpegQuality(100);

	if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
	{
	    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	}
	// Any other orientation value leaves the display orientation unchanged.
	if (this.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
	    this.camera.setDisplayOrientation(0);
	} else if (this.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	    this.camera.setDisplayOrientation(90);
	}
	// All parameter changes above take effect together in this single call.
	this.camera.setParameters(parameters);
    }

    interface FocusDoneListener {
	public void onFocusDone();
    }
    
    public void takePicture(CapturedPhotoListener listener) {
	// Ignores calls while no camera is open or while a capture is still pending.
	if (camera == null || !canTakePicture) { return; }
	capturedPhotoListener = listener;
	camera.takePicture(null, null, pictureCallback);
	canTakePicture = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void openCamera(int cameraID) {
	try {
	    camera = Camera.open(cameraID);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Focuses on the touched screen point and calls focusDoneListener when focus is done. It calls
     * it at once when focus areas are not supported.
     */
    public void focusAt(final Context context, final float touchX, final float touchY, final FocusDoneListener focusDoneListener) {
	if (camera == null) {
		return;
	}
	Camera.Parameters parameters = camera.getParameters();
	Rect focusRect = calculateFocusRect(touchX, touchY, 1.0f, context);
	// Stops any autofocus already running before the focus area and mode are changed.
	camera.cancelAutoFocus();

	if (parameters.getMaxNumFocusAreas() > 0) {
	    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
	    // A single area with weight 800. Camera.Area weights range from 1 to 1000.
	    focusAreas.add(new Camera.Area(focusRect, 800));
	    parameters.setFocusAreas(focusAreas);
	    // The current mode, often continuous picture, is saved so it can be restored once this
	    // one-off AUTO focus succeeds.
	    final String currentFocusMode = parameters.getFocusMode();
	    try {
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(parameters);
		camera.autoFocus(new Camera.AutoFocusCallback() {
		    @Override
		    public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
			    Camera.Parameters params = camera.getParameters();
			    params.setFocusMode(currentFocusMode);
			    camera.setParameters(params);
			    focusDoneListener.onFocusDone();
			} else {
			    // keep retrying until focus succeeds
			    focusAt(context, touchX, touchY, focusDoneListener);
			}
		    }
		});
	    } catch (Exception e) {
		// If setting parameters or starting autofocus throws, focusDoneListener is not called.
		Log.e(TAG, "autoFocus fail");
	    }
	    return;
	}
	Log.i(TAG, "focus areas not supported");
	focusDoneListener.onFocusDone();
    }

    private static Rect calculateFocusRect(float x, float y, float coefficient, Context context) {
	// Rect的取值范围为-1000到1000。所以此处需要运算。
	int BLUR = 300;
	if (coefficient != 1) {
	    BLUR = Float.valueOf(BLUR * coefficient).intValue();
	}
	// Maps screen pixels onto the -1000..1000 focus space. Example: on a 1080 px wide screen, x =
	// 540 gives centerX 0 and a rect from -150 to 150.
	int centerX = Float.valueOf((x / PhotoUtils.getScreenWidth(context)) * 2000 - 1000).intValue();
	int centerY = Float.valueOf((y / PhotoUtils.getScreenHeight(context)) * 2000 - 1000).intValue();
	// Keeps the whole 300-wide square inside the range. Example: x = 0 gives centerX -1000, left
	// is clamped to -1000, and the rect spans -1000..-700.
	int left = clamp(centerX - BLUR / 2, -1000, 1000 - BLUR);
	int top = clamp(centerY - BLUR / 2, -1000, 1000 - BLUR);
	RectF rectF = new RectF(left, top, left + BLUR, top + BLUR);
	return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Checks max before min, so max wins if min is greater than max.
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

}
