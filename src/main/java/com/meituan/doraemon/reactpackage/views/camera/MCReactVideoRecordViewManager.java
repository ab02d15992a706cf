/*
 * Exposes a camera preview and recorder as a React Native view type named MCReactCameraRecordView.
 * Each instance is a FrameLayout container, and an MCVideoRecordView is inserted into it once
 * camera permission is granted through the MCContext found for the current activity. Script
 * commands (take photo, start record, stop record) reach receiveCommand, which hands them to
 * helpers that ask for further permissions and then call the camera view. Results and camera state
 * changes go back as this package's event classes, tagged with the container's id. videoView,
 * parentView, mMCCtontext and the capture listener are fields shared by all instances, so they
 * reflect the most recently created container; addEventEmitters must run before a photo is taken
 * because it builds the listener that takePhoto passes on.
 */
package com.meituan.doraemon.reactpackage.views.camera;

import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ag;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ac;
import com.facebook.react.uimanager.af;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.i;
import com.facebook.react.uimanager.z;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.media.camera.ICameraEventListener;
import com.meituan.doraemon.media.camera.IRecordVideoListener;
import com.meituan.doraemon.media.camera.MCCameraManager;
import com.meituan.doraemon.media.camera.MCVideoRecordView;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.modules.basic.MCContextManager;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.internal.PermissionRegisterHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ReactModule
public class MCReactVideoRecordViewManager extends ViewGroupManager<FrameLayout> {

    //拍照
    protected static final int COMMAND_TAKE_PHOTO = 0;
    //开始录像
    protected static final int COMMAND_START_RECORD = 1;
    //停止录像
    protected static final int COMMAND_STOP_RECORD = 2;
    //最长录制时间 30s
    protected static final int RECORD_VEDIO_MAX_TIME = 30 * 1000;

    /**
     * Set only when the camera permission is granted. While it is null, the property setters and
     * receiveCommand return at once.
     */
    private MCVideoRecordView videoView;
    /**
     * Looked up from MCContextManager for the current activity and then kept, because
     * checkMCContextValide only fills it while it is still null.
     */
    private MCContext mMCCtontext;
    /**
     * True only while getCameraPermission runs inside createViewInstance. A grant that arrives
     * synchronously in that window skips the extra layout step; a later grant queues one.
     */
    private boolean viewOnCreating;
    /**
     * Container of the most recently created instance. Every event this manager emits uses its id
     * as the view tag.
     */
    private FrameLayout parentView;
    /**
     * Built in addEventEmitters and handed to MCVideoRecordView.takePicture; it stays null until
     * addEventEmitters has run.
     */
    private MCCameraManager.CapturePictureLister capturePictureLister;

    protected static final String REACT_CLASS = "MCReactCameraRecordView";

    static {
        b.a("172b7a7e00a6307de74eabdd546b53f2");
    }

    @Override
    protected FrameLayout createViewInstance(final z reactContext) {
        parentView = new FrameLayout(reactContext);
        if (reactContext.hasCurrentActivity()) {
            checkMCContextValide(reactContext);

            // The flag is cleared right after the call, so only a grant delivered before
            // getCameraPermission returns counts as happening during creation.
            viewOnCreating = true;
            getCameraPermission(reactContext);
            viewOnCreating = false;
        }

        return parentView;

    }

    @Override
    protected void addEventEmitters(final z reactContext, final FrameLayout view) {
        super.addEventEmitters(reactContext, view);
        // Turns capture callbacks into TakeCameraResultEvent on the current container; onStart
        // emits nothing.
        capturePictureLister = new MCCameraManager.CapturePictureLister() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(boolean success, String path) {
                // A failed capture sends null instead of the path, so script sees a null
                // tempImagePath both for failure and for cancel.
                reactContext.getNativeModule(af.class).d()
                        .a(new TakeCameraResultEvent(parentView.getId(), success ? path : null));
            }

            @Override
            public void onCancel() {
                reactContext.getNativeModule(af.class).d()
                        .a(new TakeCameraResultEvent(parentView.getId(), null));
            }
        };
    }

    @Override
    public void onDropViewInstance(FrameLayout view) {
        // Ends recording through exitRecord. Does nothing if permission was never granted or if
        // the dropped container does not hold the camera view.
        if (videoView != null && videoView.getParent() == view) {
            release();
            videoView = null;
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each key is registered under the same name and must equal the EVENT_NAME of the matching
        // event class, for example "onBindError" for OnCameraErrorEvent.
        Map<String, Object> directEventTypes = new HashMap<>();

        directEventTypes.put("onBindInitDone",
                com.facebook.react.common.b.a("registrationName",
                        "onBindInitDone"));

        directEventTypes.put("onBindError",
                com.facebook.react.common.b.a("registrationName",
                        "onBindError"));

        directEventTypes.put("onBindStop",
                com.facebook.react.common.b.a("registrationName",
                        "onBindStop"));

        directEventTypes.put("onTakePhotoResult",
                com.facebook.react.common.b.a("registrationName",
                        "onTakePhotoResult"));

        directEventTypes.put("onVideoRecordResult",
                com.facebook.react.common.b.a("registrationName",
                        "onVideoRecordResult"));


        return directEventTypes;
    }

    @ReactProp(a = "devicePosition")
    public void setDevicePosition(final FrameLayout view, String devicePosition) {
        // A value set before the camera view exists is dropped, not stored for later.
        if (videoView == null) {
            return;
        }
        if (TextUtils.isEmpty(devicePosition)) {
            return;
        }
        // Only "back" and "front" change the camera; any other non-empty string is ignored.
        if ("back".equals(devicePosition)) {
            videoView.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);

        } else if ("front".equals(devicePosition)) {
            videoView.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);

        }
    }

    @ReactProp(a = "flash")
    public void setFlash(final FrameLayout view, String flash) {
        if (videoView == null) {
            return;
        }
        if (TextUtils.isEmpty(flash)) {
            return;
        }
        // The four accepted strings map to the Camera.Parameters flash modes; any other value
        // leaves the flash unchanged.
        switch (flash) {
            case "auto":
                videoView.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case "on":
                videoView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case "off":
                videoView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case "torch":
                videoView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
            default:
                break;
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // The ids here are the ones receiveCommand switches on, so a new command needs an entry
        // both here and in that switch.
        Map<String, Integer> map = com.facebook.react.common.b.a();
        map.put("takePhoto", COMMAND_TAKE_PHOTO);
        map.put("startRecord", COMMAND_START_RECORD);
        map.put("stopRecord", COMMAND_STOP_RECORD);
        return map;
    }

    /**
     * Accepted so the prop can be set, but it has no effect; the same holds for frameSize below.
     */
    @ReactProp(a = "mode")
    public void setMode(final FrameLayout view, String mode) {

    }

    @ReactProp(a = "frameSize")
    public void setFrameSize(final FrameLayout view, String frameSize) {

    }

    @Override
    public void receiveCommand(final FrameLayout view, int commandId, @Nullable final ag args) {


        // Commands sent before permission is granted are dropped without emitting any event.
        if (videoView == null) {
            return;
        }

        switch (commandId) {
            case COMMAND_TAKE_PHOTO:
                takePhoto(videoView, args);
                break;
            case COMMAND_START_RECORD:
                startRecord(videoView, args);
                break;
            case COMMAND_STOP_RECORD:
                stopRecord(videoView);
                break;
            default:
                // Unknown command ids are only logged.
                MCLog.codeLog("ReactVideoRecordViewManager", "cmd = " + commandId);
                break;
        }
    }

    private void initVideoView(final ReactContext reactContext) {
        // Fills mMCCtontext if it is still missing, because a grant callback can run after the
        // activity changed.
        checkMCContextValide(reactContext);

        videoView = new MCVideoRecordView(reactContext, null);
        // The camera view fills the container and is inserted as its first child.
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                (ViewGroup.LayoutParams.MATCH_PARENT),
                (ViewGroup.LayoutParams.MATCH_PARENT)));
        addView(parentView, videoView, 0);
        videoView.setOnCameraEventListener(new ICameraEventListener() {
            @Override
            public void onCameraInited(boolean success) {
                // Emits onBindInitDone whatever the success flag is; script cannot tell success
                // from failure through this event.
                reactContext.getNativeModule(af.class).d()
                        .a(new OnCameraInitedEvent(parentView.getId()));
            }

            @Override
            public void onCameraStop() {
                reactContext.getNativeModule(af.class).d()
                        .a(new OnCameraStopEvent(parentView.getId()));
            }

            @Override
            public void onCameraError() {
                reactContext.getNativeModule(af.class).d()
                        .a(new OnCameraErrorEvent(parentView.getId()));
            }
        });
    }

    private void takePhoto(final MCVideoRecordView view, final ag args) {
        // The context check repeats here because the camera view's context may now have a current
        // activity that was absent when the view was created.
        checkMCContextValide((ReactContext) view.getContext());
        if (mMCCtontext != null) {
            // Camera and storage permissions are merged into one request under the "takePhoto"
            // key.
            String[] permissions = PermissionRegisterHelper.getPermissions(PermissionRegisterHelper.getCamerPermissions(), PermissionRegisterHelper.getStoragePermissions());
            mMCCtontext.requestAPIPermissons("takePhoto", permissions, new IPermissionCallback() {
                @Override
                public void onGranted(String s) {
                    String quality = "normal";
                    // With args null or args.a() at zero the quality stays "normal"; otherwise
                    // args.d(0) replaces it.
                    if (args != null && args.a() > 0) {
                        quality = args.d(0);
                    }
                    MCCameraManager.TakePhotoAction action = new MCCameraManager.TakePhotoAction();
                    action.quality = quality;
                    // Each capture gets a new timestamped path from getPhotoFileName.
                    action.outputOriginPhotoPath = getPhotoFileName();
                    view.takePicture(action, capturePictureLister);
                }

                @Override
                public void onDenied(int errorCode, String message) {
                    // A denied permission is reported as onBindError, the same event a camera
                    // failure produces.
                    ReactContext reactContext = (ReactContext) view.getContext();
                    reactContext.getNativeModule(af.class).d()
                            .a(new OnCameraErrorEvent(parentView.getId()));
                }
            });
        } else {
            // With no MCContext the request is skipped and nothing is emitted to script.
            MCLog.codeLog(REACT_CLASS, "takePhoto error!");
        }

    }

    private void startRecord(final MCVideoRecordView view, ag args) {
        checkMCContextValide((ReactContext) view.getContext());
        // Recording also requires the context's activity to be a FragmentActivity; otherwise only
        // a log line is written.
        if (mMCCtontext != null && mMCCtontext.getActivity() instanceof FragmentActivity) {
            String[] permissions = PermissionRegisterHelper.getCamerPermissions();
            // Camera, storage and microphone permissions are merged step by step into the single
            // "startRecord" request.
            permissions = PermissionRegisterHelper.getPermissions(permissions, PermissionRegisterHelper.getStoragePermissions());
            permissions = PermissionRegisterHelper.getPermissions(permissions, PermissionRegisterHelper.getMicrophonePermissions());
            mMCCtontext.requestAPIPermissons("startRecord", permissions, new IPermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    // Recording is capped at RECORD_VEDIO_MAX_TIME, 30000 ms. When it stops, the
                    // listener emits onVideoRecordResult carrying outputImagePath, not filePath.
                    view.startRecord(getVideoFileName(), RECORD_VEDIO_MAX_TIME, new IRecordVideoListener() {

                        @Override
                        public void onRecordVideoStopped(String filePath, @Nullable String outputImagePath) {
                            ((ReactContext) view.getContext()).getNativeModule(af.class).d()
                                    .a(new RecordVideoResultEvent(parentView.getId(),
                                            outputImagePath));
                        }
                    });
                }

                @Override
                public void onDenied(int errorCode, String message) {
                    ReactContext reactContext = (ReactContext) view.getContext();
                    reactContext.getNativeModule(af.class).d()
                            .a(new OnCameraErrorEvent(parentView.getId()));
                }
            });
        } else {
            MCLog.codeLog(REACT_CLASS, "takePhoto error!");
        }
    }

    private void stopRecord(final MCVideoRecordView view) {
        // Emits onVideoRecordResult at once, carrying whatever path stopRecord returns, which may
        // be null.
        String path = view.stopRecord();
        ((ReactContext) view.getContext()).getNativeModule(af.class).d()
                .a(new RecordVideoResultEvent(parentView.getId(), path));
    }

    private void release() {
        if (videoView != null) {
            // Called from onDropViewInstance so that the camera view leaves recording before the
            // field is cleared.
            videoView.exitRecord();
        }
    }


    private void checkMCContextValide(final ReactContext reactContext) {
        // Never replaces an existing context, and does nothing when there is no current activity.
        if (mMCCtontext == null && reactContext != null && reactContext.hasCurrentActivity()) {
            mMCCtontext = MCContextManager.instance().get(reactContext.getCurrentActivity());
        }
    }

    private String getPhotoFileName() {
        String fileName;
        if (mMCCtontext != null) {
            // With a time of 1000 ms the name is "1000_mc.jpg", and the context's getTempFilePath
            // resolves it to a full path.
            fileName = System.currentTimeMillis() + "_mc.jpg";
            return mMCCtontext.getTempFilePath(fileName);
        } else {
            fileName = System.currentTimeMillis() + "_rn.jpg";
            // Without a context the file goes to the app cache directory, for example
            // "<cacheDir>/1000_rn.jpg".
            return parentView.getContext().getCacheDir().getAbsolutePath() + File.separator + fileName;
        }
    }


    private String getVideoFileName() {
        String fileName;
        if (mMCCtontext != null) {
            // Video names carry no extension, for example "1000_mc" or "1000_rn".
            fileName = System.currentTimeMillis() + "_mc";
            return mMCCtontext.getTempFilePath(fileName);
        } else {
            fileName = System.currentTimeMillis() + "_rn";
            return parentView.getContext().getCacheDir().getAbsolutePath() + File.separator + fileName;
        }
    }

    private void getCameraPermission(final ReactContext reactContext) {
        if (mMCCtontext != null) {
            // Captures the requesting container so a later grant attaches the camera view to it,
            // even if another instance has replaced parentView since.
            final FrameLayout container = parentView;
            mMCCtontext.requestAPIPermissons("cameraPreview", PermissionRegisterHelper.getCamerPermissions(), new IPermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    // Restores parentView to the requesting container before initVideoView adds
                    // the child and the events read its id.
                    parentView = container;
                    initVideoView(reactContext);
                    // When the grant comes after createViewInstance returns, a UI block is queued
                    // that sets the container's layout under its parent using its current x, y and
                    // measured size.
                    if (!viewOnCreating) {
                        ((ReactContext) mMCCtontext.getContext()).getNativeModule(af.class).a(
                                new ac() {
                                    @Override
                                    public void execute(i uiImplementation) {
                                        // A container that has been detached by the time the block
                                        // runs is skipped.
                                        if (parentView.getParent() != null) {
                                            uiImplementation.a(((View) parentView.getParent()).getId(),
                                                    parentView.getId(),
                                                    (int) parentView.getX(),
                                                    (int) parentView.getY(),
                                                    parentView.getMeasuredWidth(),
                                                    parentView.getMeasuredHeight());
                                        }
                                    }
                                }
                        );
                    }
                }

                // A denial emits no event and leaves videoView null, so later props and commands
                // are ignored.
                @Override
                public void onDenied(int errorCode, String message) {

                }
            });
        }
    }
}
