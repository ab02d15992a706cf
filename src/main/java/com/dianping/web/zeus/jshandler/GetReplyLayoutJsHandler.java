/*
 * Shows a bottom-anchored reply dialog when the page asks for one, and returns the text the user
 * typed. exec reads the host context and the "name" argument, then calls showDialog. showDialog
 * inflates the reply layout, stretches the window to the display width, focuses the input and
 * opens the soft keyboard after a short delay. Tapping the send view calls back with the entered
 * text under "reply" and dismisses the dialog. The dialog and the input are kept in fields so that
 * the delayed task and the click listener can reach them.
 */
package com.dianping.web.zeus.jshandler;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReplyLayoutJsHandler extends BaseJsHandler {
    private Context context;
    private String name;
    private Dialog dialog = null;
    private EditText et_content;

    @Override
    public void exec() {
        // With no arguments at all, nothing is shown and no callback is ever made.
        if (jsBean().argsJson != null) {
            context = jsHost().getContext();
            name = jsBean().argsJson.optString("name");
            showDialog();
        }
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.reply_layout, null, false);
        dialog = new Dialog(context, R.style.DialogTheme_Pop);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input stays visible
        // above it. STATE_HIDDEN stops the system from opening the keyboard on its own, which
        // leaves that job to the timer below.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //获取屏幕尺寸
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Sets the dialog width to the full display width in pixels, so the bottom-anchored dialog
        // spans the screen horizontally.
        p.width = d.getWidth();

        dialogWindow.setAttributes(p);
        et_content = (EditText) view.findViewById(R.id.reply_text);
        et_content.setHint("回复:" + name);
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        // The keyboard is requested 100 ms later on the timer's thread because the dialog is only
        // shown at the end of this method. The task cancels its own timer, so it runs once and the
        // timer thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_content, 0);
                timer.cancel();
            }

        }, 100);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JSONObject json = new JSONObject();
                try {
                    json.put("reply", et_content.getText().toString());
                    jsCallback(json);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The dialog is dismissed even when building the JSON threw; in that case no
                // callback reaches the page.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
