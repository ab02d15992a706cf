/*
 * Lets bridge callers pick a video from the device or copy a video file into the public DCIM
 * folder. chooseVideo validates durations, stores its callback in mBridgeCallback, asks for
 * storage permissions, then launches a picker with request code 2. The picker's result arrives
 * later in onActivityResult, which reads the video info on the UI thread and answers the stored
 * callback. saveVideoToPhotosAlbum checks the path, asks for permissions, copies the file under a
 * timestamp name, and reports success once a media scan completes.
 */
package com.meituan.doraemon.api.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.component.videopicker.model.VideoBaseInfo;
import com.meituan.doraemon.api.component.videopicker.util.SelectVideoUtil;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.storage.file.MCFileOperate;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.BitmapUtil;
import com.meituan.doraemon.api.utils.FileUtils;

import java.io.File;

public class MCVideoModule extends MCBaseModule {
    static {
        b.a("eee04ea586590e4aece504bd6b0a7862");
    }

    private static final String MODULE_NAME = "MCVideoModule";

    /**
     * Used as maxDuration when the caller does not supply one.
     */
    private static final int DEFAULT_MAX_DURATION = 60;

    /**
     * Keeps the chooseVideo callback across the activity round trip. Each chooseVideo call
     * overwrites it, so only the latest caller is answered.
     */
    private IModuleResultCallback mBridgeCallback;

    public MCVideoModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void invoke(@NonNull String methodKey, IModuleMethodArgumentMap argumentMap,
                       final IModuleResultCallback resultCallback) {
        switch (methodKey) {
            case "chooseVideo":
                chooseVideo(argumentMap, resultCallback);
                break;
            case "saveVideoToPhotosAlbum":
                saveVideoToPhotosAlbum(argumentMap, resultCallback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, resultCallback);
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
                break;
        }
    }

    /**
     * With no arguments the values are max 60 and min 0, which passes. {"maxDuration":0} fails,
     * and {"maxDuration":10,"minDuration":20} fails because min exceeds max.
     */
    private void chooseVideo(IModuleMethodArgumentMap argumentMap, final IModuleResultCallback resultCallback) {
        if (resultCallback == null) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        final int maxDuration;
        if (argumentMap != null && argumentMap.hasKey("maxDuration")) {
            // A key that is present but not a Number is rejected; it does not fall back to the
            // default.
            if (argumentMap.getType("maxDuration") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(resultCallback);
                return;
            } else {
                maxDuration = argumentMap.getInt("maxDuration");
            }
        } else {
            maxDuration = DEFAULT_MAX_DURATION;
        }
        if (maxDuration <= 0) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }

        final int minDuration;
        if (argumentMap != null && argumentMap.hasKey("minDuration")) {
            if (argumentMap.getType("minDuration") != ModuleArgumentType.Number) {
                ErrorCodeMsg.paramsErrorCallBack(resultCallback);
                return;
            } else {
                minDuration = argumentMap.getInt("minDuration");
            }
        } else {
            minDuration = 0;
        }
        // A minDuration equal to maxDuration is accepted.
        if (minDuration < 0 || minDuration > maxDuration) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }

        // Must be stored before the permission request, because onDenied and onActivityResult run
        // later and read only this field.
        mBridgeCallback = resultCallback;
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        getMCContext().requestAPIPermissons("chooseVideo", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                final String tempDir = getMCContext().getTempFilePath(null);
                // The thumbnail directory is the context's temp path, or a "videocover" folder in
                // the cache directory when that path is empty.
                String thumbTempPath= TextUtils.isEmpty(tempDir)?BitmapUtil.getCacheDirectory(getContext()) + File.separator + "videocover" : tempDir;
                // Request code 2 must match the check in onActivityResult, or the picker result is
                // dropped.
                SelectVideoUtil.selectVideo(getCurrentActivity(), maxDuration, minDuration, thumbTempPath, 2);
            }

            @Override
            public void onDenied(int code, String msg) {
                if (mBridgeCallback != null) {
                    mBridgeCallback.fail(code, msg);
                }
                MCLog.i("MCVideoModule", "requestAPIPermissions denied");
            }
        });

    }

    /**
     * Checks run in a fixed order: no arguments gives a parameter error, no callback returns
     * silently, a missing or empty filePath gives a parameter error, and a file that does not
     * exist gives error 4100.
     */
    private void saveVideoToPhotosAlbum(IModuleMethodArgumentMap argumentMap, final IModuleResultCallback callback) {
        if (argumentMap == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        if (callback == null) {
            return;
        }
        String filePath = null;
        if (argumentMap.hasKey("filePath")) {
            filePath = argumentMap.getString("filePath");
        }
        if (TextUtils.isEmpty(filePath)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        if (!FileUtils.isFileExist(getContext(), filePath)) {
            ErrorCodeMsg.errorCallBack(4100, callback);
            return;
        }
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        final String finnalPath = filePath;
        getMCContext().requestAPIPermissons("saveVideoToPhotosAlbum", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                String pathName = finnalPath;
                if (pathName.startsWith("file://")) {
                    pathName = pathName.substring("file://".length());
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(pathName);
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    File path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM);
                    // For example, "/x/clip.mp4" gives the extension "mp4", so the copy lands at
                    // DCIM/<current millis>.mp4.
                    String systemPhotoPath = path.getPath() + File.separator + System.currentTimeMillis() + "." + extension;
                    boolean isSUCCESS = MCFileOperate.copyFile(pathName, systemPhotoPath);
                    // Both a successful copy and a non-empty extension are needed. Without an
                    // extension the call reports 7202 even when the copy succeeded.
                    if (!TextUtils.isEmpty(extension) && isSUCCESS) {
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        MediaScannerConnection.scanFile(getContext(), new String[] {systemPhotoPath},
                                new String[] {mimeType},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        // Success is reported only after the scan, so the file is
                                        // indexed before the caller continues.
                                        callback.success(null);
                                    }
                                });
                    } else {
                        callback.fail(7202, ErrorCodeMsg.getMsg(7202));
                    }
                } else {
                    MCLog.codeLog("MCVideoModule", "多媒体存储异常");
                    callback.fail(7202, ErrorCodeMsg.getMsg(7202));
                }


            }

            @Override
            public void onDenied(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Results are handled on the UI thread. Any request code other than 2 is ignored.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 2 is the request code handed to SelectVideoUtil.selectVideo
                if (requestCode == 2) {
                    // A cancelled pick or missing data fails the stored callback with code 3000.
                    if (data == null || resultCode != Activity.RESULT_OK) {
                        if (mBridgeCallback != null) {
                            mBridgeCallback.fail(3000, ErrorCodeMsg.getMsg(3000));
                        }
                        return;
                    }

                    if (mBridgeCallback == null) {
                        return;
                    }

                    // If the extra is absent, success is still reported, with an empty result map.
                    VideoBaseInfo videoInfo = data.getParcelableExtra("SELECT_VIDEO_DATA");
                    IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    if (videoInfo != null) {
                        resultMap.putString("tempFilePath", "file://" + videoInfo.tempFilePath);
                        // The duration is divided by 1000, so 15500 becomes 15.5.
                        resultMap.putDouble("duration", videoInfo.duration * 1.0 / 1000);
                        resultMap.putInt("size", videoInfo.size);
                        resultMap.putInt("width", videoInfo.width);
                        resultMap.putInt("height", videoInfo.height);
                        resultMap.putString("thumbTempFilePath", videoInfo.thumbTempFilePath);
                    }
                    mBridgeCallback.success(resultMap);
                }
            }
        });
    }

    @Override
    @NonNull
    public String getModuleName() {
        return MODULE_NAME;
    }
}
