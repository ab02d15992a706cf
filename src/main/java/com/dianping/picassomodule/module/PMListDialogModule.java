/*
 * Shows a native list dialog for a script and reports which row was picked. The bridge maps the
 * arguments into ActionSheetArgument, and the titles of its actionItems fill a simple one-line
 * ArrayAdapter inside an AlertDialog. Tapping a row completes with that row's index; cancelling
 * with back or a touch outside completes with -1, so the script always gets onComplete and never
 * onFail. The cancelItem field and each item's style are not read here.
 */
package com.dianping.picassomodule.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @noinspection unused
 */
@PCSBModule(name = "moduleListDialog")
@Keep
public class PMListDialogModule {
    static {
        PaladinResources.record("38afa80cc86fc0bbae1602fa392c7c9b");
    }

    @PCSBMethod(name = "actionSheet")
    @Keep
    public void actionSheet(PicassoHost host, ActionSheetArgument argument, final PicassoCallback callback) {
        // A null argument or an empty item list shows nothing and never calls the callback.
        if (argument == null || argument.actionItems == null || argument.actionItems.length == 0) {
            return;
        }
        String[] itemTitles = new String[argument.actionItems.length];
        // Titles keep the order of actionItems, so the index passed to onClick is the position in
        // that array.
        for (int i = 0; i < argument.actionItems.length; i++) {
            itemTitles[i] = argument.actionItems[i].title;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        ListAdapter arrayAdapter = new ArrayAdapter<>(host.getContext(), android.R.layout.simple_list_item_1,
                itemTitles);
        AlertDialog dialog = builder.setTitle(argument.title).setAdapter(arrayAdapter, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // which is the tapped row's position; for example, tapping the third title
                    // reports index 2.
                    jsonObject.put("index", which);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onComplete(jsonObject);
                // dismiss does not run the OnCancelListener on Android, so a tap produces exactly
                // one completion and no extra -1.
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("index", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onComplete(jsonObject);
            }
        }).setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Keep
    @PCSModel
    public static class ActionSheetArgument {
        public ActionItem cancelItem;
        public ActionItem[] actionItems;
        public String title;
    }

    @Keep
    @PCSModel
    public static class ActionItem {
        public String style;
        public String title;
    }
}
