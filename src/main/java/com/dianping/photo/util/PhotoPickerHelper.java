/*
 * Launches the photo selection screen for a result, passing the maximum count and optional camera
 * settings read from JSON, but only once camera and storage permissions are granted. The static
 * selection and mimeTypes form a content query filter for four image types; they are public and
 * mutable, and resetSelection restores the defaults.
 */
package com.dianping.photo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dianping.dppos.R;
import com.dianping.photo.picker.SelectPhotoActivity;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.PermissionUtils2;
import com.dianping.utils.ToastUtils;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPickerHelper {
    static {
        b.a("aaa283d3f23c5d8bc6a646eb3b8709a5");
    }

    /**
     * Each placeholder matches one entry of mimeTypes in order, so both must keep the same count.
     */
    public static String selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
    public static String[] mimeTypes = {"image/png", "image/bmp", "image/gif", "image/jpeg"};

    public static void resetSelection(){
        selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
        mimeTypes = new String[]{"image/png", "image/bmp", "image/gif", "image/jpeg"};
    }
    public static void startPhotoPicker(final Activity activity, int MaxNum, JSONObject cameraJson, int requestCode){
        final Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("MaxNum", MaxNum);
        // All five fields are required; a missing one throws, the camera bundle is not attached,
        // and the picker still starts.
        if (cameraJson != null) {
            try {
                intent.putExtra("type", cameraJson.getInt("type"));
                Bundle bundle = new Bundle();
                bundle.putDouble("ratio", cameraJson.getDouble("ratio"));
                bundle.putBoolean("hasBorder", cameraJson.getBoolean("hasBorder"));
                bundle.putString("title", cameraJson.getString("title"));
                bundle.putInt("style", cameraJson.getInt("style"));
                intent.putExtra("camera", bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startActivityAfterPermissionCheck(activity, intent, requestCode);
    }

    public static void startActivityAfterPermissionCheck(final Activity activity, final Intent intent, final int requestCode){
        // With permissions already held, the picker starts at once; otherwise the launch waits for
        // the user's answer.
        if (!PermissionUtils2.hasCameraAndStoragePermission()) {
            PermissionUtils2.requestCameraAndStoragePermission(new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int i, String[] strings, int[] ints) {
                    // Only the first three results are checked; if any is denied a toast explains
                    // why and the picker is not started.
                    if (ints[0] != PackageManager.PERMISSION_GRANTED || ints[1] != PackageManager.PERMISSION_GRANTED || ints[2] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showToast(activity, activity.getString(R.string.permission_alert_camera_external_storage));
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
