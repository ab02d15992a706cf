/*
 * Opens this app's image viewer over the page's "urls" array, starting at the entry equal to
 * "current". Each image gets its position as its name ("0", "1", ...), editing is off, and the
 * page gets no callback.
 */
package com.dianping.base.web.js;

import android.content.Intent;
import android.net.Uri;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;

public class PreviewImageJsHandle extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("75587ec3704f3da64787382867396df9");
    }

    @Override
    public void exec() {
        try {
            JSONArray imageArr = jsBean().argsJson.getJSONArray("urls");
            if (imageArr == null) {
                return;
            }
            String[] showurl = new String[imageArr.length()];
            String[] showname = new String[imageArr.length()];
            int index = 0;
            for (int i = 0; i < imageArr.length(); i++) {
                showname[i] = i + "";
                showurl[i] = imageArr.getString(i);
                // If several entries equal "current" the last one wins, and with no match the
                // viewer starts at 0; e.g. urls [a,b,a] with current a gives index 2.
                if (imageArr.getString(i).equals(jsBean().argsJson.optString("current"))) {
                    index = i;
                }
            }
            Intent int1 = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://showimagelist"));
            int1.setPackage(jsHost().getPackageName());
            int1.putExtra("url", showurl);
            int1.putExtra("name", showname);
            int1.putExtra("index", index);
            int1.putExtra("editable", false);
            jsHost().startActivity(int1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
