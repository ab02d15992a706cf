/*
 * Shows a live camera preview or a still photo for a React Native screen, with a tap-to-focus ring
 * drawn on top. The inflated layout supplies the camera surface and the image view. Setup then
 * puts the camera in landscape mode, gives it the screen size, and adds the focus ring centered
 * and hidden. The JS side can set a crop rectangle, start a capture or go back to the live
 * preview. A finished capture swaps the live surface for the still image and sends an onTake event
 * back to JS. The photoTaken flag is set on capture and cleared on reset, and tap-to-focus works
 * only while it is false.
 */
package com.dianping.bizcomponent.mrn.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.util.ViewUtils;
import com.dianping.bizcomponent.mrn.interfaces.PhotoCallback;
import com.dianping.bizcomponent.mrn.model.FocusedRectInfo;
import com.dianping.bizcomponent.util.PermissionUtils;
import com.dianping.bizcomponent.util.snackbar.BizSnackBarUtil;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.PermissionCallbacks;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.Paladin;

import java.util.HashMap;

public class BizCusCameraLayerView extends FrameLayout implements LifecycleEventListener {

    static {
        Paladin.registerClass("4005fcbfa7a40a359f77a16553a5165d");
    }

    BizCusCameraView cameraView;
    DPNetworkImageView previewImage;

    private BizFocusView focusView;
    /**
     * True while the still photo is shown; taps do not focus then.
     */
    private boolean photoTaken = false;
    /**
     * Screen size in pixels, read once during setup; the width sizes the focus ring and limits
     * where it can be placed.
     */
    private int screenWidth;
    private int screenHeight;

    private Context context;
    private String photoPath;

    public BizCusCameraLayerView(Context context) {
        this(context, null);
    }

    public BizCusCameraLayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BizCusCameraLayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The context must be a ReactContext; any other context fails this cast and the view
        // cannot be built.
        ReactContext reactContext = (ReactContext) context;
        reactContext.addLifecycleEventListener(this);
        initViews();
        initFocusView();
    }

    private void initViews() {
        screenHeight = ViewUtils.getScreenHeight(context);
        screenWidth = ViewUtils.getScreenWidth(context);
        inflate(context, Paladin.getLayoutId(R.layout.biz_widget_camera_view), this);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cameraView = findViewById(R.id.biz_cameraSurfaceView);
        previewImage = findViewById(R.id.biz_previewImage);
        cameraView.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        // Width and height are passed swapped, so the camera view's previewWidth holds the screen
        // height and its previewHeight holds the screen width; in landscape the capture code
        // divides the rotated photo's height by previewWidth.
        cameraView.setCameraScreen(screenHeight, screenWidth);
    }

    private void initFocusView() {
        // The ring is a quarter of the screen width, e.g. 270 px on a 1080 px wide screen.
        int size = screenWidth / 4;
        focusView = new BizFocusView(context, size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        focusView.setLayoutParams(layoutParams);
        // Hidden until a tap starts focusing.
        focusView.setVisibility(View.INVISIBLE);
        addView(focusView);
    }

    /**
     * Builds the crop rectangle the camera view applies to saved photos, in dp, since the camera
     * view converts it with dpToPx; a null map passes null, and the next photo is saved uncropped.
     */
    public void setFocusedRectInfo(@Nullable ReadableMap rectInfo) {
        if (cameraView == null) {
            return;
        }
        FocusedRectInfo focusedRectInfo = null;
        if (rectInfo != null) {
            HashMap<String, Object> map = rectInfo.toHashMap();
            focusedRectInfo = new FocusedRectInfo();
            // A key is copied only when JS sent it as a number, which the bridge delivers as
            // Double; a missing or non-numeric key leaves that field unset.
            if (map.containsKey("width") && map.get("width") instanceof Double) {
                focusedRectInfo.rectW = rectInfo.getDouble("width");
            }
            if (map.containsKey("height") && map.get("height") instanceof Double) {
                focusedRectInfo.rectH = rectInfo.getDouble("height");
            }
            if (map.containsKey("x") && map.get("x") instanceof Double) {
                focusedRectInfo.rectX = rectInfo.getDouble("x");
            }
            if (map.containsKey("y") && map.get("y") instanceof Double) {
                focusedRectInfo.rectY = rectInfo.getDouble("y");
            }
        }
        cameraView.setFocusedRectInfo(focusedRectInfo);
    }

    public void startCapture() {
        if (cameraView == null) {
            return;
        }
        // Permission calls need the Application object; without one the capture does nothing.
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        Application app = (Application) context.getApplicationContext();
        if (!PermissionUtils.hasPermissions(app)) {
            // The request does not block, so this call ends here without capturing; a later
            // request captures once permission is granted.
            PermissionUtils.requestPermissions(app, new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    // The first three results must all be granted; otherwise a snackbar reports
                    // that permission is missing.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    BizSnackBarUtil.show(BizCusCameraLayerView.this, "没有访问权限");
                }
            });
            return;
        }
        // Hides the ring before capturing, since the camera surface is about to be replaced by the
        // still image.
        focusView.setVisibility(INVISIBLE);
        // takePicture returns without calling back when the camera is not open or not previewing,
        // so taps during a capture start nothing.
        cameraView.takePicture(new PhotoCallback() {
            @Override
            public void onPhotoReady(Bitmap bitmap, String path) {
                photoPath = path;
                cameraView.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setImageBitmap(bitmap);
                // Blocks tap-to-focus until resetPreview clears the flag.
                photoTaken = true;
                emitTakeEvent();
            }
        });
    }

    /**
     * Switches from the still image back to the live surface and re-enables tap-to-focus; the
     * camera already restarted its preview after the capture.
     */
    public void resetPreview() {
        if (cameraView == null) {
            return;
        }
        previewImage.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
        photoTaken = false;
    }

    /**
     * Sends onTake to JS for this view's id, with localId set to the last saved file path behind a
     * fixed media-URL prefix.
     */
    public void emitTakeEvent() {
        WritableMap event = Arguments.createMap();
        StringBuffer buffer = new StringBuffer();
        buffer.append("knb-media://client?url=").append(photoPath);
        event.putString("localId", buffer.toString());
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onTake", event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focuses only on the first finger-down of a single-pointer touch, and only while the live
        // preview shows.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !photoTaken) {
            if (event.getPointerCount() == 1) {
                focusAt(event.getX(), event.getY());
            }
        }
        // Consumes every event so the view keeps receiving the rest of the touch stream.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ReactContext) context).addLifecycleEventListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ((ReactContext) context).removeLifecycleEventListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * Shows the ring, clamps the tap point, asks the camera to focus there, then places and
     * animates the ring; the camera's callback hides the ring when focusing ends.
     */
    private void focusAt(float x, float y) {
        focusView.setVisibility(VISIBLE);
        // Keeps the ring inside the left, right and top edges. With a 200 px wide ring, half is
        // 100, so x=30 becomes 100, and on a 1080 px screen x=1050 becomes 980.
        if (x < focusView.getWidth() / 2) {
            x = focusView.getWidth() / 2;
        }
        if (x > screenWidth - focusView.getWidth() / 2) {
            x = screenWidth - focusView.getWidth() / 2;
        }
        if (y < focusView.getWidth() / 2) {
            y = focusView.getWidth() / 2;
        }
        cameraView.focusAt(context, x, y, new BizCusCameraView.FocusCallback() {
            @Override
            public void onFocusDone() {
                focusView.setVisibility(INVISIBLE);
            }
        });
        // setX and setY position the top-left corner, so half the ring's size is subtracted to
        // center the ring on the tap.
        focusView.setX(x - focusView.getWidth() / 2);
        focusView.setY(y - focusView.getHeight() / 2);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(focusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(focusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);

        AnimatorSet set = new AnimatorSet();
        // The ring first shrinks to 60%, then its alpha blinks three times. setDuration applies to
        // each child animation, so each phase lasts 400 ms and the whole set 800 ms.
        set.play(scaleX).with(scaleY).before(alpha);
        set.setDuration(400);
        set.start();
    }
}
