package com.dianping.web.zeus.jshandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.utils.DSLog;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONObject;

public class ShowPhotoJsHandler extends BaseJsHandler {
    @Override
    public void exec() {

        String imageName = jsBean().argsJson.optString("name");
        String imageUrl = jsBean().argsJson.optString("url");
        boolean editable = jsBean().argsJson.optBoolean("editable", true);

        // Only one of name or url has to be non-empty; when both are empty nothing opens and no
        // callback is ever sent.
        if(!TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(imageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("dpmer://showimage"));
            intent.putExtra("name", imageName);
            intent.putExtra("url", imageUrl);
            intent.putExtra("editable", editable);
            jsHost().startActivityForResult(intent, 102);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 102 check matches the request code used in exec, so results from other launches are
        // ignored.
        if(requestCode == 102&&resultCode == Activity.RESULT_OK){
            try {
                JSONObject returnParams = new JSONObject();
                returnParams.put("action","del");
                jsCallback(returnParams);
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            }
        }
    }
}
