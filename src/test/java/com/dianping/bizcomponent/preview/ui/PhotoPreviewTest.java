/*
 * Seeds the shared MediaBatchVisionManager with image beans under one key, opens the preview with
 * PreviewJumpUtil and builds the started BizImagePreviewActivity by hand. The first test checks
 * that the preview fills the root, starts on index 1 with three dots, and that back finishes with
 * result code 11000 and the position extra. The second test checks that recreation keeps a single
 * LargePhotoPreviewFragment. The manager is a singleton, so tearDown removes the key after each
 * test.
 */
package com.dianping.bizcomponent.preview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.preview.utils.PreviewJumpUtil;
import com.dianping.bizcomponent.preview.widgets.LargePhotoPreviewView;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.dianping.dppos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;

/**
 * The media preview bridge keeps a group's photos under its key and opens the preview by its
 * address: the page's preview agent shows the group in its section, filling the page, on the asked
 * photo, and back ends the page with the position it was left on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewTest {

    /**
     * Both tests use this key, and it is removed after each one so their groups do not mix.
     */
    private static final String KEY = "preview_test_group";

    @After
    public void tearDown() {
        MediaBatchVisionManager.getInstance().removeModel(KEY);
    }

    /**
     * A depth-first search that returns the first LargePhotoPreviewView it meets, or null when
     * there is none.
     */
    private static LargePhotoPreviewView findPreview(View view) {
        if (view instanceof LargePhotoPreviewView) {
            return (LargePhotoPreviewView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LargePhotoPreviewView found = findPreview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void previewShowsTheGroupOnTheAskedPhotoAndBackReportsIt() {
        MediaBatchVisonViewModel group = MediaBatchVisionManager.getInstance().getOrCreateModel(KEY);
        // A LinkedHashMap keeps insertion order, so the beans sit in the order photo0, photo1,
        // photo2, each keyed by its URL.
        group.videoBeanMap = new LinkedHashMap<String, BizMixedMediaBean>();
        for (int i = 0; i < 3; i++) {
            BizMixedMediaBean bean = new BizMixedMediaBean();
            bean.setType(BizMixedMediaType.IMAGE);
            bean.setUrl("http://127.0.0.1/photo" + i + ".jpg");
            bean.setId("photo" + i);
            group.videoBeanMap.put(bean.getUrl(), bean);
        }
        LargePreviewConfigModel config = new LargePreviewConfigModel();
        // Index 1 is the middle of the three photos, and it is the position the preview must start
        // on and later report.
        config.setCurrentIndex(1);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The group is passed only by its key; the preview finds the photos in the shared manager.
        PreviewJumpUtil.jumpToLargePreview(page, KEY, config);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(BizImagePreviewActivity.class.getName(),
                page.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        ActivityController<BizImagePreviewActivity> controller =
                Robolectric.buildActivity(BizImagePreviewActivity.class, started).setup();
        // Drains posted work so the preview view is added and laid out before it is measured.
        ShadowLooper.idleMainLooper();
        BizImagePreviewActivity preview = controller.get();
        LargePhotoPreviewView photos = findPreview(preview.findViewById(R.id.root));
        // Equal heights show that the preview fills the page's root.
        assertEquals(preview.findViewById(R.id.root).getHeight(), photos.getHeight());
        assertEquals(1, photos.getPageCurrentPosition());
        ViewGroup dots = (ViewGroup) photos.findViewById(R.id.largephoto__dots);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // One dot per photo, so 3.
        assertEquals(3, dots.getChildCount());

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        // Nothing was swiped, so the reported position is still 1, and the result code is 11000.
        assertEquals(11000, shadowOf(preview).getResultCode());
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("currentposition", -1));
    }

    @Test
    public void turningThePreviewKeepsASinglePreview() {
        BizMixedMediaBean bean = new BizMixedMediaBean();
        bean.setType(BizMixedMediaType.IMAGE);
        bean.setUrl("http://127.0.0.1/photo0.jpg");
        bean.setId("photo0");
        // putVideoBean is another way to seed: one bean stored under KEY with its URL as the map
        // key.
        MediaBatchVisionManager.getInstance().putVideoBean(KEY, bean.getUrl(), bean);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // A default config, with no start index set.
        PreviewJumpUtil.jumpToLargePreview(page, KEY, new LargePreviewConfigModel());
        ActivityController<BizImagePreviewActivity> controller = Robolectric.buildActivity(
                BizImagePreviewActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        // Runs the destroy and create cycle with saved state. A restored fragment plus a new one
        // would count as 2.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        int previews = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Counts only LargePhotoPreviewFragment instances among the activity's fragments.
            previews += fragment instanceof LargePhotoPreviewFragment ? 1 : 0;
        }
        assertEquals(1, previews);
    }
}
