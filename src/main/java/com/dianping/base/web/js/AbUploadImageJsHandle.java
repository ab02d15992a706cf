/*
 * Uploads images for a web page, either straight from local ids the page passes or from photos the
 * user picks. With a non-empty "localIds" argument, exec resolves each id to a file and hands the
 * list to the shared WebViewUploadPhotoStore. Otherwise it opens the photo picker, and
 * onActivityResult later passes the chosen paths to the same store. Subclasses supply the upload
 * callback through getUploadImage, which both routes use.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.photo.util.PhotoPickerHelper;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbUploadImageJsHandle extends BaseJsHandler {

    @Override
    public void exec() {
        String localIds = jsBean().argsJson.optString("localIds");
        if (!TextUtils.isEmpty(localIds)) {
            //直接上传
            JSONArray localIdArray;
            try {
                // localIds is a JSON array string such as ["a","b"]; text that does not parse ends
                // the call with an error.
                localIdArray = new JSONArray(localIds);
            } catch (JSONException e) {
                e.printStackTrace();
                jsCallbackErrorMsg("localIds error");
                return;
            }
            ArrayList<JSONObject> photoInfos = new ArrayList<JSONObject>();
            for (int i = 0; i < localIdArray.length(); i++) {
                // Ids that map to no file are dropped, so ["a","missing"] yields one entry:
                // realPath is the absolute file path and srcPath is the id as given.
                File imgFile = FileUtils2.getFileByLocalId(localIdArray.optString(i));
                if (imgFile != null) {
                    String path = imgFile.getAbsolutePath();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("realPath", path);
                        jsonObject.put("srcPath", localIdArray.optString(i));
                        photoInfos.add(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The error is sent only when no id resolved to a file.
            if (photoInfos.size() > 0) {
                WebViewUploadPhotoStore.getInstance().startUploadPhotoInfos(photoInfos, this,
                        getUploadImage());
            } else {
                jsCallbackErrorMsg("localIds error");
            }
        } else {
            //选择图片
            JSONObject cameraExtra = null;
            try {
                // getJSONObject throws when "cameraextra" is absent or not an object, which leaves
                // cameraExtra null for the picker.
                cameraExtra = jsBean().argsJson.getJSONObject("cameraextra");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Outside a NovaActivity no picker opens and nothing is sent back to the page.
            if (jsHost().getContext() instanceof NovaActivity) {
                PhotoPickerHelper.startPhotoPicker((Activity) jsHost().getContext(),
                        jsBean().argsJson.optInt("maxNum"), cameraExtra, REQ_UPLOAD_IMAGE);
            }
        }
    }

    abstract WebViewUploadPhotoStore.PhotoUploadCallback getUploadImage();

    /**
     * Request code shared by the picker launch and the check in onActivityResult.
     */
    public static final int REQ_UPLOAD_IMAGE = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The picker returns its choice as a string list under "selectedPhotos".
                ArrayList<String> paths = data.getStringArrayListExtra("selectedPhotos");
                WebViewUploadPhotoStore.getInstance().startUploadPaths(paths, this, getUploadImage());
            }
        }
    }
}
