/*
 * Handles the image-choosing bridge call: exec confirms storage and camera permissions, asking for
 * them if needed, then chooseImage opens the photo picker and waits for its activity result. Each
 * picked path becomes an image info carrying its dimensions, file size, optional GPS position and
 * either a local ID or a base64 JPEG data URL, chosen by returnType. The arguments from args() are
 * read both on the direct path and after the permission answer, and the result listener keeps them
 * until the picker returns. A denied or failed permission request reports error code 543 through
 * failCallback.
 */
package com.dianping.base.web.js;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;

import com.dianping.base.web.apimodel.CusChooseImageTians;
import com.dianping.base.web.utils.FileSizeUtil;
import com.dianping.photo.util.SelectPhotoUtil;
import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.TTImageInfo;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 针对titans定义,进行hybrid定制
 */
public class CusChooseImageJsHandler extends DelegatedJsHandler<CusChooseImageTians, TTChooseImage> {
    /**
     * Request code handed to requestPermissions; onRequestPermissionsResult ignores answers that
     * carry any other code.
     */
    private static final int REQUEST_STORAGE_AND_CAMERA_PERMISSION = 10000;

    static {
        b.a("6955dbe2dfa8f513824926270d75d212");
    }

    /**
     * 针对android6.0以上，在需要的时候请求存取数据、读取sdcard、相机权限
     */
    @Override
    public void exec() {
        // With no bridge performer registered, exec returns without calling back at all, matching
        // the condition in isApiSupported.
        if (BridgeManager.getJSBPerformer() != null) {
            Context ctx = jsHost().getContext();
            // 请求相机权限和sdcard权限
            if (PermissionChecker.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                CusChooseImageTians mParam = this.args();
                chooseImage(mParam, this);

            } else {
                //android 6.0以上的requestPermission实现
                final String[] requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                try {
                    // Registering this handler with the host first lets the host pass the
                    // permission answer back to onRequestPermissionsResult.
                    jsHost().putJsHandler(this);
                    ActivityCompat.requestPermissions(jsHost().getActivity(), requestPermissions, REQUEST_STORAGE_AND_CAMERA_PERMISSION);
                } catch (Exception e) {
                    failCallbackWithoutPermisson();
                }
            }
        }
    }

    /**
     * Reports failure with an empty photo list, so the page still receives a well-formed result
     * object.
     */
    private void failCallbackWithoutPermisson() {
        TTChooseImage json = new TTChooseImage();
        json.photoInfos = new TTImageInfo[]{};
        json.errorCode = 543;
        json.errorMsg = "permission denied for camera or external sdcard.";
        failCallback(json);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_AND_CAMERA_PERMISSION) {
            // A single denied permission fails the call; an empty grantResults array skips the
            // loop and goes on to open the picker.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PermissionChecker.PERMISSION_GRANTED) {
                    failCallbackWithoutPermisson();
                    return;
                }
            }

            chooseImage(this.args(), this);
        }
    }


    private void chooseImage(CusChooseImageTians cusChooseImageTians, final IJSHandlerDelegate<TTChooseImage> callback) {
        CusChooseImageTians finalParam = cusChooseImageTians;
        int count = finalParam.count;
        String selectedPhotosJson = finalParam.selectedPhotos;
        String[] selectedPhotos = null;
        //选取图片界面需要默认选中的图片
        try {
            // selectedPhotos defaults to an empty string when absent, which JSONArray rejects; the
            // exception is caught and selectedPhotos stays null, so the picker opens with nothing
            // preselected. Each entry is a local ID resolved to an absolute file path.
            JSONArray jsonArray = new JSONArray(selectedPhotosJson);
            if (jsonArray.length() > 0) {
                selectedPhotos = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    selectedPhotos[i] = LocalIdUtils.getFile(jsonArray.optString(i)).getAbsolutePath();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SelectPhotoUtil.selectPhoto((Activity) callback.getContext(), count, finalParam.filter, selectedPhotos);
        callback.setOnActivityResultListener(new IJSHandlerDelegate.OnActivityResultListener() {
            @Override
            public void onActivityResult(int reqCode, int resultCode, Intent data) {
                long start = System.currentTimeMillis();
                // Only request code 1000 with RESULT_OK and non-null data produces a success
                // callback; a cancelled pick or any other code gets no callback, only the timing
                // log.
                if (reqCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> selectPhotos = data.getStringArrayListExtra("selectedPhotos");
                    ArrayList<BaseJSBPerformer.ExtendTTImageInfo> infos = new ArrayList<BaseJSBPerformer.ExtendTTImageInfo>();
                    if (selectPhotos != null && selectPhotos.size() > 0) {
                        for (String photoPath : selectPhotos) {
                            BaseJSBPerformer.ExtendTTImageInfo info = new BaseJSBPerformer.ExtendTTImageInfo();
                            String imgID;
                            BitmapFactory.Options op = new BitmapFactory.Options();
                            op.inJustDecodeBounds = true;
                            // The bounds-only decode fills op.outWidth and op.outHeight without
                            // loading pixels; these original dimensions drive the scaling math and
                            // are reported as the image size in both return modes.
                            BitmapFactory.decodeFile(photoPath, op);
                            //区分返回localId还是base64
                            if (finalParam.returnType.equals("base64")) {
                                Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                                Bitmap dstBmp = bmp;
                                int scaleInWidth = finalParam.width;
                                int scaleInHeight = finalParam.height;
                                int maxWidth = finalParam.maxWidth;
                                int maxHeight = finalParam.maxHeight;
                                // maxWidth and maxHeight override the fixed width and height while
                                // keeping the aspect ratio; the height check runs last against the
                                // original size, so it wins. Example: a 4000x3000 photo with
                                // maxWidth 1000 gives 1000x750, and adding maxHeight 500 turns
                                // that into 666x500.
                                if (maxWidth > 0 && op.outWidth > maxWidth) {
                                    scaleInWidth = maxWidth;
                                    scaleInHeight = op.outHeight * maxWidth / op.outWidth;
                                }
                                if (maxHeight > 0 && op.outHeight > maxHeight) {
                                    scaleInWidth = op.outWidth * maxHeight / op.outHeight;
                                    scaleInHeight = maxHeight;
                                }
                                // When no positive target size results (for example width, height
                                // and both limits left at 0), the decoded bitmap is compressed at
                                // its original size.
                                if (bmp != null && scaleInWidth > 0 && scaleInHeight > 0) {
                                    Bitmap canvas = Bitmap.createBitmap(scaleInWidth, scaleInHeight, Bitmap.Config.ARGB_8888);
                                    Canvas cas = new Canvas(canvas);
                                    cas.drawBitmap(bmp, new Rect(0, 0, op.outWidth, op.outHeight), new Rect(0, 0, scaleInWidth, scaleInHeight), null);
                                    dstBmp = canvas;
                                    // The full-size decode is recycled once it has been drawn into
                                    // the scaled copy, freeing its pixel memory before the next
                                    // photo is decoded.
                                    if (bmp != dstBmp) {
                                        bmp.recycle();
                                    }
                                }
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                if (dstBmp != null) {
                                    // quality goes straight to JPEG compression; if decoding
                                    // failed, nothing is written and the data URL carries an empty
                                    // payload.
                                    dstBmp.compress(Bitmap.CompressFormat.JPEG, finalParam.quality, byteArrayOutputStream);
                                }
                                byte[] encode = byteArrayOutputStream.toByteArray();
                                String encodeString = Base64.encodeToString(encode, Base64.DEFAULT);
                                imgID = "data:image/jpeg;base64," + encodeString;
                            } else {
                                LocalIdUtils.Builder builder = new LocalIdUtils.Builder(photoPath);
                                imgID = builder.build();
                            }
                            info.width = op.outWidth;
                            info.height = op.outHeight;
                            info.localId = imgID;
                            long size = FileSizeUtil.getFileOrFilesSize(photoPath, 1);
                            info.imageSizeBytes = size;
                            try {
                                ExifInterface exif = new ExifInterface(photoPath);
                                float[] latLong = new float[2];
                                // getLatLong returns false when the file has no GPS tags, leaving
                                // latitude and longitude unset; an unreadable EXIF block is only
                                // logged, so the photo is still returned.
                                boolean hasLatLong = exif.getLatLong(latLong);
                                if (hasLatLong) {
                                    info.latitude = String.valueOf(latLong[0]);
                                    info.longitude = String.valueOf(latLong[1]);
                                }
                            } catch (IOException e) {
                                Log.d(CusChooseImageJsHandler.class.getSimpleName(), "cannot read exif" + e);
                            }
                            infos.add(info);
                        }
                    }
                    TTChooseImage json = new TTChooseImage();
                    // Results keep the picker's order; an empty selection still succeeds, with an
                    // empty array.
                    json.photoInfos = infos.toArray(new TTImageInfo[infos.size()]);
                    callback.successCallback(json);
                }
                Log.d("ChooseImageJsHandler:onActivityResult cost: " + (System.currentTimeMillis() - start) + " ms");
            }
        });
    }


    @Override
    public boolean isApiSupported() {
        return BridgeManager.getJSBPerformer() != null;
    }


    /**
     * JSBPerformer支持通用能力9时返回1，否则沿用父类的类型
     */
    @Override
    public int jsHandlerType() {
        if (BridgeManager.getJSBPerformer() != null && BridgeManager.getJSBPerformer().isCommonSupported(9)) {
            return 1;
        } else {
            return super.jsHandlerType();
        }
    }
}
