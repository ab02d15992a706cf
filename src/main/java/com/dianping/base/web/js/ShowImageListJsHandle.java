package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转到查看多图界面
 */

public class ShowImageListJsHandle extends BaseJsHandler {
    /**
     * Request code that ties the viewer's result back to this handler in onActivityResult.
     */
    int showImageListJsCode = 102;

    static {
        PaladinResources.register("8ad2e98da67bd6313ac87cb9aa6b2527");
    }

    @Override
    public void exec() {
        String[] names;
        String[] urls;
        int showIndex = 0;

        boolean editable = false;

        try {
            JSONObject object = jsBean().argsJson;
            editable = object.optBoolean("editable", false);

            // In list form, each entry needs "name" and "url" and the call needs "index"; any
            // missing key throws, and the page gets error -1 with the message.
            if (jsBean().argsJson.has("imageList")) {
                JSONArray imageList = jsBean().argsJson.getJSONArray("imageList");

                names = new String[imageList.length()];
                urls = new String[imageList.length()];
                for (int i = 0; i < imageList.length(); i++) {
                    names[i] = ((JSONObject) imageList.get(i)).getString("name");
                    urls[i] = ((JSONObject) imageList.get(i)).getString("url");
                    // An empty url falls back to the entry's name, so the viewer gets the name in
                    // that slot.
                    if (TextUtils.isEmpty(urls[i])) {
                        urls[i] = ((JSONObject) imageList.get(i)).getString("name");
                    }
                }

                showIndex = jsBean().argsJson.getInt("index");
            } else {

                // Single-image form: optString yields an empty string for a missing name or url,
                // and the index stays 0.
                urls = new String[1];

                names = new String[]{
                        jsBean().argsJson.optString("name")
                };

                urls[0] = jsBean().argsJson.optString("url");
            }


            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://showimagelist"));

            intent.putExtra("url", urls);
            intent.putExtra("name", names);
            intent.putExtra("index", showIndex);
            intent.putExtra("editable", editable);

            jsHost().startActivityForResult(intent, showImageListJsCode);

        } catch (JSONException e) {
            e.printStackTrace();
            jsCallbackError(-1, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == showImageListJsCode && resultCode == Activity.RESULT_OK) {
            // The viewer returns the names of removed images under "name"; a null or empty list
            // sends nothing.
            final ArrayList<String> removetList = data.getStringArrayListExtra("name");
            if (removetList != null && removetList.size() > 0) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("action", "del");
                    result.put("status", "success");

                    //由于可能出现号多个图片删除按钮,需要依次回调
                    for(int i = 0; i < removetList.size(); i++) {
                        // The same result object is reused, so each callback carries the same
                        // action and status, with only "name" replaced.
                        result.put("name", removetList.get(i));
                        jsCallback(result);
                    }
                } catch (JSONException e) {
                    // On a JSON error, the page gets a callback without data.
                    jsCallback();
                }
            }
        }
    }
}
