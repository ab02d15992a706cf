/*
 * Reads the text of the first clipboard item and hands it to the JavaScript caller as {"data":
 * text}. On Android Q and later with a host activity, the read is deferred by posting a task to
 * the activity's decor view. A lifecycle callback registered on the Application cancels that task
 * if the host activity is destroyed first, and the task unregisters the callback before reading.
 * With no activity the caller gets an empty string, and on older versions the read happens
 * synchronously on the calling thread.
 */
package com.dianping.titans.js.jshandler;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class GetClipboardJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("92f8c2fdb6241e178e8759be3ca51680");
    }

    @Override
    public void exec() {
        getClipBoardText(jsHost().getActivity(), new ClipboardTextCallback() {
            @Override
            public void onTextReceived(String originText) {
                JSONObject result = new JSONObject();
                try {
                    result.put("data",originText);
                    jsCallback(result);
                }catch (Exception e) {
                    // Error code 3200 with the exception message is sent only if building the JSON
                    // result throws.
                    jsCallbackError(3200,e.getMessage());
                }
            }
        });
    }
    /**
     * The Q branch needs a non-null activity, so a null activity reaches the empty-string branch
     * on every Android version.
     */
    void getClipBoardText(@Nullable Activity activity,ClipboardTextCallback callback) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null){
            getTextFroClipFromAndroidQ(activity,callback);
        }else if(activity == null){
            callback.onTextReceived("");
        }else{
            callback.onTextReceived(getTextFromClip(activity.getApplicationContext()));
        }
    }

    private void getTextFroClipFromAndroidQ(@NonNull Activity activity,ClipboardTextCallback callback){

        // On this path no callback is invoked at all, so no result is sent back to JavaScript.
        if(!(activity.getApplicationContext() instanceof Application)){
            return;
        }
        // The clipboard is read once the decor view runs the posted task; a destroyed activity drops the pending read
        final Activity hostActivity = activity;
        // A one-element array lets the Runnable, which is built first, refer to the lifecycle
        // callback that is only created and stored at registration below.
        final Application.ActivityLifecycleCallbacks[] lifecycleHolder = new Application.ActivityLifecycleCallbacks[1];
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleHolder[0]);
                CharSequence result = getTextFromClip(activity.getApplicationContext());
                if(TextUtils.isEmpty(result)){
                    callback.onTextReceived("");
                } else {
                    callback.onTextReceived(result.toString());
                }
            }
        };
        ((Application) activity.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleHolder[0] = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Application lifecycle callbacks fire for every activity in the process, so
                // destruction of any other activity is ignored.
                if (activity != hostActivity) {
                    return;
                }
                activity.getWindow().getDecorView().removeCallbacks(runnable);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }
        });
        // Posting happens after registration, so the cancel-on-destroy hook already exists by the
        // time the task could be queued or run.
        activity.getWindow().getDecorView().post(runnable);

    }

    /**
     * Returns "" when the service is missing, there is no primary clip, the clip has zero items,
     * the first item is null, or its text is null or empty, so it never returns null. Only item 0
     * is read: a clip holding items "a" and "b" yields "a".
     */
    private String getTextFromClip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() < 1) {
            return "";
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return "";
        }
        CharSequence cs = item.getText();
        if (TextUtils.isEmpty(cs)) {
            return "";
        } else {
            return cs.toString();
        }
    }



    /**
     * On every path shown, implementations receive a non-null string, with "" standing for no
     * text.
     */
    interface ClipboardTextCallback{
        void onTextReceived(String orginText);
    }
}
