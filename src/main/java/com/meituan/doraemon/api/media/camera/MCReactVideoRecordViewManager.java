/*
 * Exposes a native camera preview to React Native as a view named MCReactCameraRecordView that can
 * take photos and record video. createViewInstance builds an empty FrameLayout and asks for camera
 * permission. Once permission is granted, initVideoView adds an MCVideoRecordView that fills the
 * container and forwards camera init, error and stop callbacks as events. JavaScript props and the
 * takePhoto, startRecord and stopRecord commands all act on the one videoView field, and each
 * command asks for its own permissions first. Results come back as events tagged with parentView's
 * id, and the videoView, parentView and MCContext fields are shared by every instance this manager
 * creates.
 */
package com.meituan.doraemon.api.media.camera;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.basic.MCContextManager;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.internal.PermissionRegisterHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ReactModule(name = MCReactVideoRecordViewManager.REACT_CLASS)
public class MCReactVideoRecordViewManager extends ViewGroupManager<FrameLayout> {
    protected static final String REACT_CLASS = "MCReactCameraRecordView";
    /**
     * Command ids: getCommandsMap maps the JavaScript names takePhoto, startRecord and stopRecord
     * to them, and receiveCommand switches on them.
     */
    protected static final int COMMAND_TAKE_PHOTO = 0;
    protected static final int COMMAND_START_RECORD = 1;
    protected static final int COMMAND_STOP_RECORD = 2;
    /**
     * Upper limit handed to videoView.startRecord for every recording.
     */
    protected static final int RECORD_VEDIO_MAX_TIME = 30*1000;//30秒
    /**
     * Camera view, created only after camera permission is granted; it is null until then and
     * after its container is dropped, which makes props and commands no-ops.
     */
    private MCVideoRecordView videoView;
    /**
     * Photo listener built in addEventEmitters and handed to videoView.takePicture; it reports the
     * saved path, or null, as a TakeCameraResultEvent.
     */
    private MCCameraManager.CapturePictureLister capturePictureLister;
    /**
     * True only while createViewInstance runs getCameraPermission, so a grant delivered during
     * that call skips the extra layout pass that a later grant needs.
     */
    private boolean viewOnCreating;
    /**
     * Looked up once from the current activity by checkMCContextValide and kept afterwards; while
     * it is null, preview, photos and recording cannot start.
     */
    private MCContext mMCCtontext;
    /**
     * Most recently created container; every event is dispatched with its id.
     */
    private FrameLayout parentView;

    static {
        PaladinResources.register("2141e1cfe96a639b2b67d99bdb813035");
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        // The container is returned at once; the camera view is added to it later, whenever the
        // permission grant arrives.
        parentView = new FrameLayout(reactContext);
        // Without an activity neither the MCContext lookup nor the permission request can run, so
        // the container stays empty.
        if(reactContext.hasCurrentActivity()) {
            checkMCContextValide(reactContext);
            viewOnCreating = true;
            getCameraPermission(reactContext);
            viewOnCreating = false;
        }
        return parentView;
   }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, FrameLayout view) {
        super.addEventEmitters(reactContext, view);
        capturePictureLister = new MCCameraManager.CapturePictureLister() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(boolean result, String path) {
                // When result is false the path is dropped and null is sent, the same as onCancel,
                // so JavaScript sees null for any failed or cancelled photo.
                String filePath = MCContext.absoluteFilePathMaybeAddFileScheme(path);
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new TakeCameraResultEvent(parentView.getId(), !result ? null : filePath));
            }

            @Override
            public void onCancel() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new TakeCameraResultEvent(parentView.getId(), null));
            }
        };
    }

    @Override
    public void onDropViewInstance(FrameLayout view) {
        // Only the container that holds the camera view ends its recording.
        if (videoView != null && videoView.getParent() == view) {
            // Stops any running recording before the view reference is cleared.
            release();
            // With the field cleared, later props and commands for the dropped view return early.
            videoView = null;
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = MapBuilder.newHashMap();
        map.put("takePhoto", COMMAND_TAKE_PHOTO);
        map.put("startRecord", COMMAND_START_RECORD);
        map.put("stopRecord", COMMAND_STOP_RECORD);
        return map;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each direct event's registration name equals its event name; onBindInitDone, onBindError
        // and onBindStop are the EVENT_NAME values of OnCameraInitedEvent, OnCameraErrorEvent and
        // OnCameraStopEvent.
        Map<String, Object> m = new HashMap<>();
        m.put("onBindInitDone", MapBuilder.of("registrationName", "onBindInitDone"));
        m.put("onBindError", MapBuilder.of("registrationName", "onBindError"));
        m.put("onBindStop", MapBuilder.of("registrationName", "onBindStop"));
        m.put("onTakePhotoResult", MapBuilder.of("registrationName", "onTakePhotoResult"));
        m.put("onVideoRecordResult", MapBuilder.of("registrationName", "onVideoRecordResult"));
        return m;
    }

    /**
     * Declared so JavaScript can pass frameSize, but the value is not used, and the same holds for
     * mode below.
     */
    @ReactProp(name = "frameSize")
    public void setFrameSize(final FrameLayout view, final String frameSize) {
    }

    @ReactProp(name = "devicePosition")
    public void setDevicePosition(final FrameLayout view, final String devicePosition) {
        // Props that arrive before the camera view exists are dropped and are not replayed once it
        // is created.
        if(videoView == null) {
            return;
        }
        // back selects camera id 0 and front selects id 1; any other non-empty value leaves the
        // camera unchanged.
        if (!TextUtils.isEmpty(devicePosition)) {
            if ("back".equals(devicePosition)) {
                videoView.setCameraId(0);
            } else if ("front".equals(devicePosition)) {
                videoView.setCameraId(1);
            }
        }
    }

    @ReactProp(name = "flash")
    public void setFlash(final FrameLayout view, final String flash) {
        if(videoView == null) {
            return;
        }
        // Only auto, on, off and torch reach the view; any other value, as well as null or empty,
        // leaves the flash mode as it was.
        if(!TextUtils.isEmpty(flash)) {
            switch(flash) {
                case "auto":
                    videoView.setFlashMode("auto");
                    break;
                case "on":
                    videoView.setFlashMode("on");
                    break;
                case "off":
                    videoView.setFlashMode("off");
                    break;
                case "torch":
                    videoView.setFlashMode("torch");
                    break;
                default:
                    break;
            }
        }
    }

    @ReactProp(name = "mode")
    public void setMode(final FrameLayout view, final String mode) {
    }

    @Override
    public void receiveCommand(FrameLayout root, int commandId, @Nullable ReadableArray args) {
        // Commands sent before the camera permission grant, or after the view is dropped, are
        // silently ignored.
        if(videoView == null) {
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
                // Unknown ids are only logged.
                MCLog.codeLog("ReactVideoRecordViewManager", "cmd = " + commandId);

        }
    }

    private void initVideoView(final ReactContext reactContext) {
        checkMCContextValide(reactContext);
        // The view is attached at index 0 of parentView with MATCH_PARENT on both axes, so it
        // fills the container and sits beneath any React children.
        videoView = new MCVideoRecordView(reactContext, null);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(parentView, videoView, 0);
        // Each camera callback becomes an empty-payload event on the container: onCameraInited
        // sends onBindInitDone without its result flag, onCameraError sends onBindError, and
        // onCameraStop sends onBindStop.
        videoView.setOnCameraEventListener(new ICameraEventListener() {
            @Override
            public void onCameraInited(boolean result) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnCameraInitedEvent(parentView.getId()));
            }

            @Override
            public void onCameraError() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnCameraErrorEvent(parentView.getId()));
            }

            @Override
            public void onCameraStop() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnCameraStopEvent(parentView.getId()));
            }
        });
    }

    private void takePhoto(final MCVideoRecordView videoView, ReadableArray args) {
        // The context may have been missing when the view was created, so it is looked up again
        // here before permissions are requested.
        checkMCContextValide((ReactContext) videoView.getContext());
        if (mMCCtontext != null) {
            final ReadableArray finalArgs = args;
            // Camera and storage permissions are requested together in one call.
            String[] needPermissions = PermissionRegisterHelper.getPermissions(PermissionRegisterHelper.getCamerPermissions(), PermissionRegisterHelper.getStoragePermissions());
            mMCCtontext.requestAPIPermissons("takePhoto", needPermissions, new IPermissionCallback() {
                @Override
                public void onGranted(String api) {
                    String quality = "normal";
                    // The first command argument, if present, sets quality; with no arguments it
                    // stays normal.
                    if(finalArgs != null && finalArgs.size() > 0)
                        quality = finalArgs.getString(0);
                    MCCameraManager.TakePhotoAction takePhotoAction = new MCCameraManager.TakePhotoAction();
                    takePhotoAction.quality = quality;
                    // Each photo gets a fresh timestamped path from getPhotoFileName.
                    takePhotoAction.outputOriginPhotoPath = getPhotoFileName();
                    videoView.takePicture(takePhotoAction, capturePictureLister);
                }

                // A denial is reported as onBindError, the same event as a camera failure.
                @Override
                public void onDenied(int status, String message) {
                    ((ReactContext) videoView.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnCameraErrorEvent(parentView.getId()));
                }
            });
        } else {
            MCLog.codeLog(REACT_CLASS, "takePhoto error!");
        }
    }

    private void startRecord(final MCVideoRecordView videoView, ReadableArray args) {
        checkMCContextValide((ReactContext) videoView.getContext());
        // Recording also requires the activity to be a FragmentActivity; otherwise nothing is
        // requested and only a log line is written.
        if (mMCCtontext != null && mMCCtontext.getActivity() instanceof FragmentActivity) {
            //录像权限：microphone、storage、camera
            String[] needPermissions = PermissionRegisterHelper.getPermissions(PermissionRegisterHelper.getCamerPermissions(), PermissionRegisterHelper.getStoragePermissions());
            needPermissions = PermissionRegisterHelper.getPermissions(needPermissions, PermissionRegisterHelper.getMicrophonePermissions());

            mMCCtontext.requestAPIPermissons("startRecord", needPermissions, new IPermissionCallback() {
                @Override
                public void onGranted(String api) {

                    // The recording uses a timestamped path from getVideoFileName and stops itself
                    // at RECORD_VEDIO_MAX_TIME; when it stops, the listener sends the video path
                    // as a RecordVideoResultEvent.
                    videoView.startRecord(getVideoFileName(), MCReactVideoRecordViewManager.RECORD_VEDIO_MAX_TIME,
                            new IRecordVideoListener() {
                                @Override
                                public void onRecordVideoStopped(String errorString, String videoPath) {
                                    ((ReactContext) videoView.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new RecordVideoResultEvent(parentView.getId(), videoPath));
                                }
                            });
                }

                @Override
                public void onDenied(int status, String message) {
                    ((ReactContext) videoView.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new OnCameraErrorEvent(parentView.getId()));
                }
            });
        } else {
            MCLog.codeLog(REACT_CLASS, "takePhoto error!");
        }
    }

    private void stopRecord(final MCVideoRecordView videoView) {
        // The path returned by stopRecord is sent at once as a RecordVideoResultEvent.
        String videoPath = videoView.stopRecord();
        ((ReactContext) videoView.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new RecordVideoResultEvent(parentView.getId(), videoPath));
    }


    private void release() {
        if (videoView != null) {
            videoView.exitRecord();
        }
    }

    private void checkMCContextValide(ReactContext context) {
        // The MCContext is looked up only while none is held, so once set it is kept even if the
        // activity changes; with no current activity the field stays null.
        if(mMCCtontext == null && context != null && context.hasCurrentActivity()) {
            mMCCtontext = MCContextManager.instance().get(context.getCurrentActivity());
        }
    }

    /**
     * Builds a photo path from the current time in milliseconds. With an MCContext, a time of
     * 123456 gives its temp path for 123456_mc.jpg. If there is no context or that lookup returns
     * null, the path falls back to cacheDir/123456_rn.jpg.
     */
    private String getPhotoFileName() {
        String outTakePhotoPath =  null;
        if(mMCCtontext != null) {
            String tempFileName = (System.currentTimeMillis()+"") + "_mc.jpg";
            outTakePhotoPath = mMCCtontext.getTempFilePath(tempFileName);
        }
        if(outTakePhotoPath == null) {
            String tempFileName = (System.currentTimeMillis() + "") + "_rn.jpg";
            outTakePhotoPath = parentView.getContext().getCacheDir().getAbsolutePath() + File.separator + tempFileName;
        }
        return outTakePhotoPath;
    }

    /**
     * Uses the same scheme as getPhotoFileName but with no file extension, and the cache-dir
     * fallback with the _rn suffix is also used when the temp path is empty.
     */
    private String getVideoFileName() {
        String outVideoRecordPath =  null;
        if(mMCCtontext != null) {
            String tempFileName = (System.currentTimeMillis()+"") + "_mc";
            outVideoRecordPath = mMCCtontext.getTempFilePath(tempFileName);
        }
        if(TextUtils.isEmpty(outVideoRecordPath)) {
            String tempFileName = (System.currentTimeMillis() + "") + "_rn";
            outVideoRecordPath = parentView.getContext().getCacheDir().getAbsolutePath() + File.separator + tempFileName;
        }
        return outVideoRecordPath;
    }

    /**
     * The preview needs only the camera permission; without an MCContext nothing is requested and
     * the container never gets a camera view.
     */
    private void getCameraPermission(final ReactContext reactContext) {
        if (mMCCtontext != null) {
            String[] needPermissions = PermissionRegisterHelper.getCamerPermissions();
            // Captured so the grant callback works on the container this request was made for,
            // even if a later createViewInstance has since replaced parentView.
            final FrameLayout container = parentView;
            mMCCtontext.requestAPIPermissons("cameraPreview", needPermissions, new IPermissionCallback() {
                @Override
                public void onGranted(String api) {
                    parentView = container;
                    initVideoView(reactContext);
                    // A grant that arrives after createViewInstance returned adds the camera view
                    // to a container React has already laid out, so a UI block asks the native
                    // hierarchy to re-apply the container's position and measured size.
                    if(!viewOnCreating) {
                        ((ReactContext) mMCCtontext.getContext()).getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
                            @Override
                            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                                // A container that is not yet attached has no parent id to lay out
                                // against, so it is skipped.
                                if(parentView.getParent() != null)
                                    nativeViewHierarchyManager.updateLayout(((View) parentView.getParent()).getId(),parentView.getId(), (int)parentView.getX(),(int)parentView.getY(), parentView.getMeasuredWidth(),  parentView.getMeasuredHeight());
                            }
                        });
                    }
                }

                @Override
                public void onDenied(int status, String message) {
                }
            });
        }
    }
}
