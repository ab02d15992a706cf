/*
 * Crops a local image by opening a crop activity once storage permissions are granted, and returns
 * the cropped file path to the caller asynchronously. The pending callback is kept in
 * mCropImageCallback between clipImage and onActivityResult, and request code 1001 links the two.
 * Each path that answers the caller also clears that field, so one crop call gets at most one
 * answer.
 */
package com.meituan.doraemon.api.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.component.imagepicker.views.ImageCropActivity;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.BitmapUtil;
import com.meituan.doraemon.api.utils.FileUtils;

import java.io.File;

public class MCImageModule extends MCImageBaseModule {
    static {
        PaladinResources.register("be244f4c0fb6eb0b394c79879d23d8dd");
    }

    public MCImageModule(MCContext context) {
        super(context);
    }

    @Override
    protected void clipImage(IModuleMethodArgumentMap data, final IModuleResultCallback callback) {
        if(callback == null) {
            return;
        }
        // A missing or empty filePath is a params error, and a path with no file behind it fails
        // with 4100, both before any permission prompt.
        final String filePath = getStringFromRNMap(data, "filePath", "");
        if(TextUtils.isEmpty(filePath)) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        if(!FileUtils.isFileExist(getContext(), filePath)) {
            ErrorCodeMsg.errorCallBack(4100, callback);
            return;
        }
        // The callback is stored before the permission request, so onActivityResult can answer it
        // after the crop activity returns.
        mCropImageCallback = callback;
        double widthRatio;
        double heightRatio;
        boolean scaleType;
        // Absent options default to a 1 by 1 width and height scale with scaleType false.
        widthRatio = data.hasKey("widthScale") ? data.getDouble("widthScale") : 1;
        heightRatio = data.hasKey("heightScale") ? data.getDouble("heightScale") : 1;
        scaleType = data.hasKey("scaleType") ? data.getBoolean("scaleType") : false;
        String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        final double finalWidthRatio = widthRatio;
        final double finalHeightRatio = heightRatio;
        final boolean finalScaleType = scaleType;
        getMCContext().requestAPIPermissons("clipImage", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String accessId) {
                // The crop settings travel to the crop activity as query parameters on the intent
                // data URI, each value written as its string form.
                Uri.Builder builder = Uri.parse("doraemon://app.example/img-crop?").buildUpon();
                builder.appendQueryParameter("imgUrl", filePath)
                        .appendQueryParameter("widthScale", String.valueOf(finalWidthRatio))
                        .appendQueryParameter("heightScale", String.valueOf(finalHeightRatio))
                        .appendQueryParameter("scaleType", String.valueOf(finalScaleType));


                String savePath = getMCContext().getTempFilePath(null);
                if(TextUtils.isEmpty(savePath)) {
                    // Without a temp path from the context, the result is saved as "photo" in the
                    // bitmap cache directory.
                    savePath = BitmapUtil.getCacheDirectory(getContext()) + File.separator + "photo";
                }

                Intent intent = new Intent(getCurrentActivity(), ImageCropActivity.class);
                intent.putExtra("savePath", savePath);
                intent.setData(builder.build());
                // Request code 1001 is the value onActivityResult matches to route the result back
                // to this call.
                getCurrentActivity().startActivityForResult(intent, 1001);
            }

            @Override
            public void onDenied(int errorCode, String reason) {
                // The stored callback is cleared only if it is still this call's, so a newer
                // clipImage that replaced it is not dropped.
                if (mCropImageCallback == callback) {
                    mCropImageCallback = null;
                }
                callback.fail(errorCode, reason);
            }
        });
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(activity, requestCode, resultCode, intent);
        // Results for other request codes are left to the base class, which this method calls
        // first.
        if(requestCode == 1001){
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a RESULT_OK with a path answers the caller with the file; cancellation
                    // fails a pending call with 3000, and an empty path with 7003.
                    if (intent != null
                            && resultCode == Activity.RESULT_OK
                            && mCropImageCallback != null) {
                        String filePath = intent.getStringExtra("filePath");
                        if(TextUtils.isEmpty(filePath)) {
                            mCropImageCallback.fail(7003, ErrorCodeMsg.getMsg(7003));
                            mCropImageCallback = null;
                            return;
                        }
                        if(!filePath.startsWith("file://")) {
                            filePath = "file://" + filePath;
                        }

                        IModuleMethodArgumentMap data = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        data.putString("filePath", filePath);
                        mCropImageCallback.success(data);
                        mCropImageCallback = null;
                    } else if (mCropImageCallback != null) {
                        mCropImageCallback.fail(3000, ErrorCodeMsg.getMsg(3000));
                        mCropImageCallback = null;
                    }
                }
            });
        }
    }
}
