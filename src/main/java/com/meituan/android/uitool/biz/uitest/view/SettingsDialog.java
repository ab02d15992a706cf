/*
 * Shows an alert dialog for editing the stored user id and display density. Both fields are
 * prefilled from UeToolConfig. The confirm button writes both values back as text and then enables
 * the density override, while cancel changes nothing. Each call builds a new dialog and view.
 */
package com.meituan.android.uitool.biz.uitest.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.meituan.android.uitool.biz.uitest.utils.DensityManager;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;

public class SettingsDialog {
    static {
        com.meituan.android.paladin.b.a("3b9f45193981d75d990bccb99c916f98");
    }

    public static void show(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("设置");

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.uet_settings_dialog), null);

        final EditText misIdEdit = view.findViewById(R.id.uetMisId);
        final EditText densityEdit = view.findViewById(R.id.etUetDensity);
        misIdEdit.setText(UeToolConfig.getUser());
        // Density is turned into text for the field; setDensity later receives the edited value as
        // a string.
        densityEdit.setText(UeToolConfig.getDensity() + "");
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UeToolConfig.setUser(misIdEdit.getText().toString());
                UeToolConfig.setDensity(densityEdit.getText().toString());
                // Called only after both values are stored.
                DensityManager.enableDensityOverride();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
