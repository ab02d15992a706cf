/*
 * Shows the script's "title" as an Android toast, picking LENGTH_LONG when "timeout" exceeds 2000
 * ms (3000 gives long; missing, so 0, gives short).
 */
package com.dianping.web.zeus.jshandler;

import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class ToastJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String content = jsBean().argsJson.optString("title");
        int duration = jsBean().argsJson.optInt("timeout");
        makeToast(content,duration);
    }
    private void makeToast(String content,int duration){
        // An empty or missing title shows nothing and skips the callback.
        if(!TextUtils.isEmpty(content)){
            Toast.makeText(jsHost().getContext(),content,duration> 2000?Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            jsCallback();
        }
    }
}
