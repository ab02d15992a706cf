/*
 * Launches SelectPhotoActivity for a result, passing the selection limit, preselected paths or
 * camera settings as extras. It also keeps a shared static MIME filter, selection plus
 * selectionArgs, which the filter-type overload narrows in place. The narrowed filter persists
 * across calls until resetFilter restores the four default image types. Every selectPhoto overload
 * ends in startActivityForResult, which first requests storage and camera permissions when they
 * are missing and launches only on a grant.
 */
package com.dianping.photo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dianping.dppos.R;
import com.dianping.photo.picker.SelectPhotoActivity;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPhotoUtil {


    public static final int REQUEST_CODE_SELECT_PHOTO = 1000;

    static {
        b.a("aaa283d3f23c5d8bc6a646eb3b8709a5");
    }

    /**
     * The two fields are positional: each ? pairs with one entry in selectionArgs, so they must
     * always change together.
     */
    public static String selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
    public static String[] selectionArgs = new String[] { "image/png", "image/bmp", "image/gif", "image/jpeg"};

    public static void resetFilter() {

        selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
        selectionArgs = new String[] { "image/png", "image/bmp", "image/gif", "image/jpeg"};
    }

    public static void selectPhoto(Activity activity, int maxPhoto, String[] filterTypes, String[] cachePaths) {
        if (null != filterTypes) {
            if (filterTypes.length > 0) {
                selection = "";
                // drop the excluded image types from the MIME filter and rebuild the query
                List<String> filterTypeList = new ArrayList<String>(Arrays.asList(selectionArgs));
                // Removal starts from the current selectionArgs, not the defaults, so successive
                // calls narrow the filter cumulatively. Removing every type leaves selection empty
                // and selectionArgs an empty array.
                for (int i = 0; i < filterTypes.length; i++) {
                    String type = "image/" + filterTypes[i].toLowerCase();
                    if (filterTypeList.contains(type)) {
                        filterTypeList.remove(type);
                    }
                }
                // Example: filterTypes {"GIF"} becomes image/gif, leaving png, bmp and jpeg, so
                // selection ends up with three mime_type=? clauses joined by "or".
                for(int j = 0; j < filterTypeList.size(); j++){
                    // The last clause gets no trailing "or", so the string stays a complete
                    // expression.
                    if(j == filterTypeList.size() - 1){
                        selection += "mime_type=?";
                    }else{
                        selection += "mime_type=? or ";
                    }
                }
                selectionArgs = filterTypeList.toArray(new String[filterTypeList.size()]);
            }
        }
        selectPhoto(activity, maxPhoto, cachePaths);
    }

    public static void selectPhoto(Activity activity, int maxPhoto, String[] cachePaths) {
        selectPhoto(activity, maxPhoto, cachePaths, REQUEST_CODE_SELECT_PHOTO);
    }

    public static void selectPhoto(Activity activity, int maxPhoto, String[] cachePaths, int requestCode) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        // The extra is only added for a non-empty array, so the activity sees no selectedphotos
        // extra at all rather than an empty array.
        if (cachePaths != null && cachePaths.length > 0) {
            intent.putExtra("selectedphotos", cachePaths);
        }
        // PhotoSelectStyle reads this "MaxNum" key into its MaxNum field.
        intent.putExtra("MaxNum", maxPhoto);
        startActivityForResult(activity, intent, requestCode);
    }

    public static void selectPhoto(Activity activity, int maxPhoto) {
        selectPhoto(activity, maxPhoto, null);
    }

    public static void selectPhoto(Activity activity, int maxPhoto, int requestCode) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("MaxNum", maxPhoto);
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * A missing or mistyped JSON key throws JSONException, which is only logged. Extras added
     * before the failure stay on the intent, for example type without camera, and the picker is
     * still launched.
     */
    public static void selectPhoto(Activity activity, int maxPhoto, JSONObject photoType, int requestCode) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("MaxNum", maxPhoto);
        if(photoType != null){
            try {
                // A type of 1 makes PhotoSelectStyle read the "camera" Bundle built below.
                intent.putExtra("type",photoType.getInt("type"));

                Bundle cameraConfig = new Bundle();
                cameraConfig.putDouble("ratio", photoType.getDouble("ratio"));
                cameraConfig.putBoolean("hasBorder", photoType.getBoolean("hasBorder"));
                cameraConfig.putString("title", photoType.getString("title"));
                cameraConfig.putInt("style", photoType.getInt("style"));
                intent.putExtra("camera", cameraConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(activity, intent, requestCode);
    }

    public static void startActivityForResult(final Activity activity, final Intent intent, final int requestCode) {
        // When the permissions are already held, the activity starts immediately. Otherwise
        // launching is deferred to the permission callback, which uses the same intent and request
        // code.
        if(!JlaPermissionHelper.hasStorageCameraPermission()) {
            JlaPermissionHelper.requestStorageCameraPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int i, String[] strings, int[] ints) {
                    // The first three results must all be granted to launch. Any denial shows a
                    // toast instead, and the request is not retried.
                    if (ints[0] == PackageManager.PERMISSION_GRANTED && ints[1] == PackageManager.PERMISSION_GRANTED && ints[2] == PackageManager.PERMISSION_GRANTED) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        JlaShowToastUtil.showToast(activity, activity.getString(R.string.permission_alert_camera_external_storage));
                    }
                }
            });
        }else{
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
