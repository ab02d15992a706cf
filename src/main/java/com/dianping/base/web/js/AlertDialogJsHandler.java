/*
 * Shows a native alert dialog built from the page's arguments and reports which button was tapped.
 * exec first copies the title, message, cancel label and option labels into fields, and showDialog
 * then builds the dialog from them, so parseArgs must run first. Each button's listener sends its
 * index back to the page by loading a JavaScript callback call.
 */
package com.dianping.base.web.js;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 展示AlertDialog
 */
public class AlertDialogJsHandler extends BaseJsHandler{

    private String mTitle;
    private String mMessage;
    private String mCancelTitle;
    /**
     * Stays null when the arguments have no options array, and only its first two entries are ever
     * shown.
     */
    private ArrayList<String> mOptionTitles;

    @Override
    public void exec() {
        parseArgs();
        showDialog();
    }

    private void parseArgs(){
        // optString yields an empty string for a missing key, and showDialog treats an empty
        // string the same as an absent part.
        mTitle = jsBean().argsJson.optString("title");
        mMessage = jsBean().argsJson.optString("message");
        mCancelTitle = jsBean().argsJson.optString("cancel");
        JSONArray options = jsBean().argsJson.optJSONArray("options");
        if(options != null) {
            mOptionTitles = new ArrayList<String>();
            for(int i=0; i<options.length(); i++) {
                mOptionTitles.add(options.optString(i));
            }
        }
    }

    private void showDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(jsHost().getContext());
        if(!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        if(!TextUtils.isEmpty(mMessage)) {
            builder.setMessage(mMessage);
        }
        if(!TextUtils.isEmpty(mCancelTitle)) {
            builder.setNegativeButton(mCancelTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel reports -1, so the page can tell it apart from the option indices 0
                    // and 1.
                    callback(-1);
                }
            });
        }
        // The first option becomes the neutral button and the second the positive one, so options
        // [A, B, C] show A and B and drop C.
        if (mOptionTitles != null && mOptionTitles.size() > 0) {
            final String neutralTitle = mOptionTitles.get(0);
            if(!TextUtils.isEmpty(neutralTitle)) {
                builder.setNeutralButton(neutralTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback(0);
                    }
                });
            }
            if (mOptionTitles.size() > 1) {
                final String positiveTitle = mOptionTitles.get(1);
                if(!TextUtils.isEmpty(positiveTitle)) {
                    builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback(1);
                        }
                    });
                }
            }
        }

        // If the host window is no longer valid, show throws BadTokenException, which is logged;
        // no dialog appears and no callback is sent.
        try{
            builder.show();
        }catch (WindowManager.BadTokenException e){
            Log.w(e.toString());
        }
    }

    private void callback(int index){
        // For callback id abc and index 1 this loads
        // javascript:window.DPApp.callback('abc',{select:1}).
        jsHost().loadJs("javascript:window.DPApp.callback('" + jsBean().callbackId + "',{select:" + index + "})");
    }
}
