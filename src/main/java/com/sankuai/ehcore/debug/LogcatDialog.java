/*
 * Debug dialog that shows log text gathered in a static buffer; appendLog and clear work whether
 * or not a dialog exists. show reuses one shared instance, or builds a new one when none exists or
 * when its owner activity is finishing or destroyed. Dismissal drops the shared reference, so the
 * next show builds a fresh dialog.
 */
package com.sankuai.ehcore.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dianping.dppos.R;

public class LogcatDialog extends Dialog {
    private static LogcatDialog instance;

    private static StringBuffer logBuffer;

    static {
        com.meituan.android.paladin.b.a("d48f469e3b3b5d1ed80105e64cda4e93");
        logBuffer = new StringBuffer();
    }

    public LogcatDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.meituan.android.paladin.b.a(R.layout.ehcore_debug_logcat));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManager wm = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Sized to 90% of the screen width and 80% of its height; a 1080x1920 display gives a
        // 972x1536 window.
        layoutParams.width = (int) (screenWidth * 0.9);
        layoutParams.height = (int) (screenHeight * 0.8);
        getWindow().setAttributes(layoutParams);

        TextView tvLog = findViewById(R.id.debug_tv_log);
        tvLog.setTextIsSelectable(true);
        // The text is copied once, when the dialog is first shown, so logs appended while it stays
        // open appear only after it is rebuilt.
        tvLog.setText(logBuffer.toString());
    }

    public static void show(Context activity) {
        if (instance == null) {
            instance = new LogcatDialog(activity);
            instance.setOnDismissListener(LogcatDialog::onDismissed);
        }
        Activity context = instance.getOwnerActivity();
        if (context != null && (context.isDestroyed() || context.isFinishing())) {
            instance = new LogcatDialog(activity);
            instance.setOnDismissListener(LogcatDialog::onDismissed);
        }
        instance.show();
    }

    static void onDismissed(DialogInterface dialogInterface) {
        instance = null;
    }

    public static void appendLog(String message) {
        // Each message is preceded by a blank line, so appending "a" then "b" gives "\n\na\n\nb".
        logBuffer.append("\n\n").append(message);
    }

    public static void clear() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
            instance = null;
        }
        // The buffer is emptied even when no dialog is showing.
        logBuffer.delete(0, logBuffer.length());
    }
}
