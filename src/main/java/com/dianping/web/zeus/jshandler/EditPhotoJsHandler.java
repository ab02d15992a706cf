package com.dianping.web.zeus.jshandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dianping.utils.DSLog;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONObject;

/**
 * 编辑照片
 */
public class EditPhotoJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        try {
            JSONObject argsJson = jsBean().argsJson;

            // optInt gives 0 for a missing id. A null argsJson throws here; the exception is
            // caught below and only logged.
            int picId = argsJson.optInt("picId");
            int albumType = argsJson.optInt("albumType");
            int albumId = argsJson.optInt("albumId");
            int shopId = argsJson.optInt("shopId");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("dpmer://photopreviewedit").buildUpon().build());
            intent.putExtra("position", 0);
            intent.putExtra("isRotate", false);

            intent.putExtra("picId", picId);
            intent.putExtra("albumType", albumType);
            intent.putExtra("albumId", albumId);
            intent.putExtra("shopId", shopId);
            intent.putExtra("type", "edit");

            // Request code 103 must match the check in onActivityResult, or the refresh callback
            // is never sent.
            jsHost().startActivityForResult(intent, 103);

        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("refresh", true);
                    jsCallback(json);
                    return;
                } catch (Exception e) {
                    DSLog.e(e.getLocalizedMessage());
                }
            }
        }
    }
}
