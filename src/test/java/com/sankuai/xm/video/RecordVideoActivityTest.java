/*
 * Opens video capture through the VideoConfig singleton from a bare host activity, with a listener
 * that counts cancels. The intent the host was asked to start is taken from its shadow and used to
 * build RecordVideoActivity by hand. Clicking the return view must call onCancel exactly once and
 * finish the screen.
 */
package com.sankuai.xm.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dianping.dppos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Video capture is opened through VideoConfig (as the chat's video plugin does) and left with
 * the return button: the screen closes and the caller hears of the cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    @Test
    public void captureOpensRecordScreenAndReturnReportsCancel() {
        // A one-element array lets the anonymous listener change the count.
        final int[] cancels = new int[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoConfig.getInstance().startVideoCapture(host, new VideoResultListener() {
            @Override
            public void onResult(VideoInfo info) {
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }
        });

        // Robolectric only records the started intent, so the record screen has to be built from
        // it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class, started).setup();
        RecordVideoActivity activity = controller.get();
        View back = activity.findViewById(R.id.videolib_tv_video_record_return);
        back.performClick();

        // Exactly one cancel: the return click must not report twice.
        assertEquals(1, cancels[0]);
        assertTrue(activity.isFinishing());
    }
}
