/*
 * Floating button whose tap opens the feedback dialog screen through a dpmer deep link. The
 * button's layout and drag behaviour come from FloatingButton, which calls the two overrides here.
 */
package com.dianping.screenrecord.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.app.DPApplication;
import com.meituan.android.paladin.b;

public class FeedBackButton extends FloatingButton {
    static {
        b.a("0708a0300c6cee804f64f522f10f0726");
    }

    public FeedBackButton(Context context) {
        super(context);
    }

    @Override
    protected void floatinButtonClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://recordglobaldialog"));
        // The activity is started from the application context rather than from an activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DPApplication.instance().startActivity(intent);
    }

    @Override
    protected String setButtonText() {
        // The newline splits the label onto two lines inside the button.
        return "问题\n反馈";
    }
}
