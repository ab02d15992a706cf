/*
 * Floating "stop recording" button: a tap asks RecordService to stop and then opens the upload
 * screen through a dpmer deep link. Layout and touch handling come from FloatingButton, which
 * calls the two overrides.
 */
package com.dianping.screenrecord.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dianping.app.DPApplication;
import com.dianping.screenrecord.service.RecordService;
import com.meituan.android.paladin.b;

public class RecordButton extends FloatingButton {
    static {
        b.a("a5eb9c9cf65674a3529385b962a39924");
    }

    public RecordButton(Context context) {
        super(context);
    }

    @Override
    protected void floatinButtonClick() {
        // Stopping is requested before anything else, using the application context so the call
        // does not depend on the button's own context.
        RecordService.stopRecording(DPApplication.instance());
        Handler handler = new Handler(Looper.getMainLooper());
        // The upload screen is opened 200 ms later on the main thread. Nothing here waits for the
        // recording to actually finish; the only ordering is this fixed delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dpmer://uploadrecord"));
                // FLAG_ACTIVITY_NEW_TASK is needed because the start call goes through the
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DPApplication.instance().startActivity(intent);
            }
        }, 200);
    }

    @Override
    protected String setButtonText() {
        return "停止\n录屏";
    }
}
