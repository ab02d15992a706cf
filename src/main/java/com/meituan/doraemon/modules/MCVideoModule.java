/*
 * Lets the bridge pick a video from the device, or copy a video file into the public DCIM folder.
 * Both paths first request read and write external storage permission through MCContext and answer
 * the caller from the permission result. Choosing spans two steps: chooseVideo stores the callback
 * in mBridgeCallback and starts the picker with request code 2. onActivityResult later matches
 * that code and answers the stored callback with the chosen video's details. Saving copies the
 * file under a time-stamped name and reports success only after the media scanner finishes.
 */
package com.meituan.doraemon.modules;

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
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.component.videopicker.model.VideoBaseInfo;
import com.meituan.doraemon.component.videopicker.util.SelectVideoUtil;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.storage.file.MCFileOperate;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.utils.BitmapUtil;

import java.io.File;

public class MCVideoModule extends MCBaseModule {
    private static final String MODULE_NAME = "MCVideoModule";
    /**
     * Holds the callback of the latest chooseVideo call so onActivityResult can answer it. A
     * second chooseVideo before the result arrives replaces it, so only the newest caller hears
     * back.
     */
    private IModuleResultCallback mBridgeCallback;

    static {
        b.a("46557fd189758473517b79111de7e1f5");
    }

    public MCVideoModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void invoke(@NonNull String methodKey, IModuleMethodArgumentMap params, IModuleResultCallback callback) {

        switch (methodKey) {
            case "chooseVideo":
                chooseVideo(params, callback);
                break;
            case "saveVideoToPhotosAlbum":
                saveVideoToPhotosAlbum(params, callback);
                break;
            default :
                // Unknown keys fail with 1001 when a callback exists, and are always logged.
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
        }
    }

    private void chooseVideo(final IModuleMethodArgumentMap params, final IModuleResultCallback callback) {

        // Without a callback no answer can be delivered, so no permission is requested.
        if(callback == null) {
            return;
        }
        mBridgeCallback = callback;

        String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, storagePermission};

        getMCContext().requestAPIPermissons("chooseVideo", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String key) {
                // Null params are checked only after permission is granted, so a denial is
                // reported ahead of the 1003 missing-argument error.
                if(params == null) {
                    if(mBridgeCallback != null) {
                        mBridgeCallback.fail(1003, ErrorCodeMsg.getMsg(1003));
                    }
                    return;
                }
                // The maximum length defaults to 60 unless the caller passes maxDuration.
                int maxDuration = 60;
                if (params.hasKey("maxDuration")) {
                    maxDuration = params.getInt("maxDuration");
                }

                // Prefers the context's temp path. When that is empty, it falls back to a
                // videocover folder under the bitmap cache directory, for example
                // <cache>/videocover.
                String cameraTempPath = getMCContext().getTempFilePath(null);
                if (TextUtils.isEmpty(cameraTempPath)) {
                    cameraTempPath = BitmapUtil.getCacheDirectory(getContext()) + File.separator + "videocover";
                }

                // Request code 2 must match the check in onActivityResult; any other code would
                // leave the stored callback unanswered.
                SelectVideoUtil.selectVideo(getCurrentActivity(), maxDuration, cameraTempPath, 2);
            }

            @Override
            public void onDenied(int code, String errorMsg) {
                // A denial passes the permission layer's code and message straight to the caller.
                if(mBridgeCallback != null) {
                    mBridgeCallback.fail(code, errorMsg);
                }
                MCLog.i(MODULE_NAME, "requestAPIPermissions denied");
            }
        });
    }

    private void saveVideoToPhotosAlbum(IModuleMethodArgumentMap params, final IModuleResultCallback callback) {
        if(callback == null) {
            return;
        }

        // Missing params or an empty filePath fail with 1003 before any permission prompt is
        // shown.
        if(params == null) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        String filePath = null;
        if (params.hasKey("filePath")) {
            filePath = params.getString("filePath");
        }
        if(TextUtils.isEmpty(filePath)) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        final String finalFilePath = filePath;
        String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, storagePermission};

        getMCContext().requestAPIPermissons("saveVideoToPhotosAlbum", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String key) {
                // The extension is taken from the path, so /a/b/clip.mp4 gives mp4. It is used
                // both to name the copy and to look up the MIME type for the scan.
                String filePathSuffix = MimeTypeMap.getFileExtensionFromUrl(finalFilePath);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The destination is DCIM/<millis>.<ext>, for example DCIM/<millis>.mp4. Saves
                    // made in different milliseconds therefore get distinct names.
                    String storagePath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getPath() + File.separator + System.currentTimeMillis() + "." + filePathSuffix;
                    boolean copyResult = MCFileOperate.copyFile(finalFilePath, storagePath);
                    // Either an empty extension or a failed copy yields 7202.
                    if (TextUtils.isEmpty(filePathSuffix) || !copyResult) {
                        callback.fail(7202, ErrorCodeMsg.getMsg(7202));
                    } else {
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePathSuffix);
                        // Scanning registers the copy with the media store. The caller is answered
                        // only in onScanCompleted, with a null result.
                        MediaScannerConnection.scanFile(getContext(), new String[]{storagePath}, new String[]{type}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                callback.success(null);
                            }
                        });
                    }
                } else {
                    // When external storage is not mounted, nothing is copied and 7202 is
                    // returned.
                    MCLog.codeLog(MODULE_NAME, "多媒体存储异常");
                    callback.fail(7202, ErrorCodeMsg.getMsg(7202));
                }
            }

            @Override
            public void onDenied(int code, String errorMsg) {
                callback.fail(code, errorMsg);
            }
        });
    }

    /**
     * 接收Activity的生命周期回调
     *
     */
    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {

        // Results are handled on the UI thread. Only request code 2, the picker's code, is acted
        // on; all other codes are ignored.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(requestCode == 2) {
                    // A cancelled pick or missing result data fails the stored callback with 7201.
                    if(data != null && resultCode == Activity.RESULT_OK){
                        if(mBridgeCallback == null) {
                            return;
                        }

                        // The picker returns a VideoBaseInfo parcel under the SELECT_VIDEO_DATA
                        // extra.
                        VideoBaseInfo videoInfo = (VideoBaseInfo) data.getParcelableExtra("SELECT_VIDEO_DATA");
                        IModuleMethodArgumentMap params = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        params.putString("tempFilePath", videoInfo.tempFilePath);
                        // Multiplying by 1.0 forces floating-point division, so 15500 becomes 15.5
                        // rather than 15.
                        params.putDouble("duration", videoInfo.duration * 1.0 / 1000); // milliseconds to seconds
                        params.putInt("size", videoInfo.size);
                        params.putInt("width", videoInfo.width);
                        params.putInt("height", videoInfo.height);

                        params.putString("thumbTempFilePath", videoInfo.thumbTempFilePath);
                        mBridgeCallback.success(params);
                    } else if(mBridgeCallback != null) {
                        mBridgeCallback.fail(7201, ErrorCodeMsg.getMsg(7201));
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
}
