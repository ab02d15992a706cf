/*
 * Shows a bottom reply box for a web page and returns the typed text. exec reads the addressee
 * from "name". showDialog inflates the reply layout into a full-width bottom dialog and focuses
 * the text field with the keyboard. On send it returns {"reply": text}, hides the keyboard and
 * closes. The fields hold the state that the send listener reads after exec has returned.
 */
package com.dianping.base.web.js;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.KeyboardUtils;
import com.meituan.android.paladin.Paladin;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReplyLayoutJsHandler extends BaseJsHandler {
    private Context context;
    private Dialog dialog = null;
    private EditText et_content;
    private String name;
    @Override
    public void exec() {
        // Missing arguments mean no dialog and no callback.
        if (jsBean().argsJson == null)
            return;

        context  = jsHost().getContext();
        // optString gives "" when "name" is absent, so the hint then shows only its prefix.
        name = jsBean().argsJson.optString("name");
        showDialog();
    }
    public void showDialog( ) {
        View view = LayoutInflater.from(context).inflate(Paladin.trace(R.layout.reply_layout), null,false);

        dialog = new Dialog(context, R.style.DialogTheme_Pop);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The window starts with the keyboard hidden and resizes when the keyboard appears, so the
        // bottom box stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        window.setAttributes(p);

        et_content = (EditText) view.findViewById(R.id.reply_text);
        et_content.setHint("回复:" + name);
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        // Shows the keyboard after a delay on the focused field, overriding the hidden state set
        // on the window.
        KeyboardUtils.showKeyboardDelayed(et_content);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject result = new JSONObject();
                try{
                    // Empty text is still sent, as "". The dialog has no path that calls back
                    // without a send.
                    result.put("reply",et_content.getText().toString());
                    jsCallback(result);
                    KeyboardUtils.hideKeyboard(et_content);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                // Dismiss runs even when building the result failed.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    static {
        Paladin.record("a83b6ac5f0e1d663b0691c7a2a182b22");
    }
}
