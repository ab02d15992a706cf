/*
 * Lets a web page record or choose a video and upload it. exec reads the duration, size, edit,
 * compress, type and mode arguments and opens VideoChooser with request code 201. onActivityResult
 * then passes the returned UploadVideoData to the shared WebViewUploadVideoStore, with the
 * subclass callback from getUploadVideo.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.web.utils.WebViewUploadVideoStore;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.VideoChooser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbUploadVideoJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        if (jsHost().getContext() instanceof NovaActivity) {
            // Missing numeric arguments read as 0 and missing flags as false; "mode" also defaults
            // to 0 explicitly.
            int maxSeconds = jsBean().argsJson.optInt("timeLen");
            int minSeconds = jsBean().argsJson.optInt("timeMin");
            int mB = jsBean().argsJson.optInt("size");
            boolean isEdit = jsBean().argsJson.optBoolean("edit");
            boolean needCompress = jsBean().argsJson.optBoolean("compress");
            String uuid = jsBean().argsJson.optString("type");

            int uploadVideoPageSource = jsBean().argsJson.optInt("mode", 0);

            VideoChooser.launchWithParams((Activity) jsHost().getContext(), uploadVideoPageSource, maxSeconds,
                    isEdit, needCompress, mB, uuid, minSeconds, REQ_VIDEO_CHOOSE);
        }
    }

    abstract WebViewUploadVideoStore.VideoUploadCallback getUploadVideo();

    private final static int REQ_VIDEO_CHOOSE = 201;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled chooser or a result for another request code,
        // reaches the else branch and reports cancel to the page.
        if (requestCode == REQ_VIDEO_CHOOSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                UploadVideoData videoData = data.getParcelableExtra("UploadShopShortVideoItem");
                // An OK result without this parcelable ends silently, with no callback.
                if (videoData == null) {
                    return;
                }
                WebViewUploadVideoStore.getInstance().startUpload(videoData, this, getUploadVideo());
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("progress", "cancel");
                jsonObject.put("status", "cancel");
                jsCallback(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
