/*
 * Checks that opening the large image preview sends exactly one speed record through
 * ShieldEnvironment's monitor. After the app start settles, the configured monitor is saved and
 * wrapped by a recording one. The wrapper notes the page name, start time and first step time,
 * then forwards every call to the saved monitor. A media group with one image is registered under
 * a fixed key, and the jump helper starts the preview intent from a plain activity. That captured
 * intent then builds and sets up BizImagePreviewActivity. tearDown restores the saved monitor and
 * removes the media group, so later tests see neither.
 */
package com.dianping.shield.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.preview.ui.BizImagePreviewActivity;
import com.dianping.bizcomponent.preview.ui.LargePhotoPreviewFragment;
import com.dianping.bizcomponent.preview.utils.PreviewJumpUtil;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.dianping.jla.shield.monitor.ShieldMerchantMonitor;
import com.dianping.shield.env.ShieldEnvironment;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A Shield page's speed record starts with the page and goes, once its agents are laid out (that
 * moment its step), to the monitor the app's start set (the merchant monitor), under the page's name.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSpeedTest {

    /**
     * The key ties the media group created in the test to the jump helper call and to its removal
     * in tearDown.
     */
    private static final String KEY = "page_speed_test_group";
    private ShieldMonitorInterface appMonitor;

    @After
    public void tearDown() {
        // appMonitor stays null if the test failed before saving it, and then nothing is restored.
        if (appMonitor != null) {
            ShieldEnvironment.INSTANCE.setMonitorInterfaceImpl(appMonitor);
        }
        MediaBatchVisionManager.getInstance().removeModel(KEY);
    }

    @Test
    public void previewPageReportsItsLoadTime() throws Exception {
        // The monitor is read only after the start settles, since the assertion below expects the
        // monitor that start installs.
        AppStart.settle();
        appMonitor = ShieldEnvironment.INSTANCE.getMonitorInterfaceImpl();
        assertTrue(appMonitor instanceof ShieldMerchantMonitor);
        final List<String> pages = new ArrayList<String>();
        final List<Long> starts = new ArrayList<Long>();
        final List<Long> shown = new ArrayList<Long>();
        ShieldEnvironment.INSTANCE.setMonitorInterfaceImpl(new ShieldMonitorInterface() {
            @Override
            public void sendByMetricsData(ShieldMetricsData data) {
                appMonitor.sendByMetricsData(data);
            }

            @Override
            public void sendBySpeedData(ShieldSpeedData data) {
                pages.add(data.getPage());
                starts.add(data.getStartTime());
                // Step events are keyed by the step number as a string, hence String.valueOf. A
                // missing key gives null, which would throw when unboxed in the later comparison.
                shown.add(data.getStepEvents().get(String.valueOf(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep())));
                appMonitor.sendBySpeedData(data);
            }

            @Override
            public void switchMonitorConfigure() {
            }
        });

        MediaBatchVisonViewModel group = MediaBatchVisionManager.getInstance().getOrCreateModel(KEY);
        // videoBeanMap is replaced by a LinkedHashMap keyed by URL that holds one image bean.
        group.videoBeanMap = new LinkedHashMap<String, BizMixedMediaBean>();
        BizMixedMediaBean bean = new BizMixedMediaBean();
        bean.setType(BizMixedMediaType.IMAGE);
        bean.setUrl("http://127.0.0.1/photo.jpg");
        bean.setId("photo");
        group.videoBeanMap.put(bean.getUrl(), bean);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewJumpUtil.jumpToLargePreview(page, KEY, new LargePreviewConfigModel());
        // Robolectric records the started intent instead of launching it, so the preview activity
        // is built by hand from this intent.
        Intent started = shadowOf(page).getNextStartedActivity();

        Robolectric.buildActivity(BizImagePreviewActivity.class, started).setup();

        // Exactly one record is expected, named after the preview fragment class rather than the
        // activity.
        assertEquals(1, pages.size());
        assertEquals(LargePhotoPreviewFragment.class.getName(), pages.get(0));
        assertTrue(starts.get(0) > 0);
        // The start time must be positive, and the first step must come at or after it.
        assertTrue(shown.get(0) >= starts.get(0));
    }
}
