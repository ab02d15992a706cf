/*
 * Ends screen recording and then shows a non-cancelable choice dialog over a translucent activity.
 * onCreate calls showShakeDialog, which clears the recording flag and stops FeedBackService before
 * building the dialog. Each of the three buttons dismisses the dialog and finishes the activity.
 * Only the record_feedback button also opens the record deep-link view.
 */
package com.dianping.screenrecord.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dianping.app.DPApplication;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dppos.R;
import com.dianping.screenrecord.service.FeedBackService;
import com.dianping.screenrecord.util.RecordUtils;
import com.meituan.android.paladin.b;

public class GlobalDialogActivity extends MerchantActivity {

    static {
        b.a("e79d29047ae8fc46a358405c25d4585c");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_global_dialog));
        showShakeDialog();
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    private void showShakeDialog() {
        RecordUtils.setRecording(false);
        FeedBackService.stopFeedBack(getApplicationContext());
        // The dialog cannot be cancelled by back or an outside touch, so the three buttons are the
        // only way out. canBack also returns false for the activity.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own layout during its first show and would replace content set earlier. The findViewById
        // calls below depend on this layout being in place.
        window.setContentView(b.a(R.layout.record_confirm_dialog));
        dialog.findViewById(R.id.record_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlobalDialogActivity.this.finish();
                Intent recordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://record"));
                // The activity is started from the application context, which is not an activity,
                // so FLAG_ACTIVITY_NEW_TASK is required. This activity has already been finished
                // at this point.
                recordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DPApplication.instance().startActivity(recordIntent);
            }
        });
        dialog.findViewById(R.id.close_shake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlobalDialogActivity.this.finish();
            }
        });
        dialog.findViewById(R.id.nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlobalDialogActivity.this.finish();
            }
        });
    }


    @Override
    protected int activityTheme() {
        return R.style.RecordTranslucentTheme;
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }
}
