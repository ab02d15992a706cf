/*
 * Checks that DialogFactory.create reads the intent extras to pick the dialog kind and its
 * container view. Type 1 with a corner radius yields a CenterDialog whose container is a centred
 * RoundedCornerLayout. Type 2 with only a top space yields a top-gravity MaxHeightLayout whose
 * parent is padded by that space. The creator stub records the spaces it is given and returns one
 * fixed fragment, so the tests can check that fragment went into the container under the tag
 * fragment.
 */
package com.dianping.picassomodule.fragments.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.dianping.picassomodule.widget.MaxHeightLayout;
import com.dianping.picassomodule.widget.RoundedCornerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A module page shown as a dialog: the screen's intent picks the dialog kind, its frame and where
 * it sits, and the page's fragment goes into that frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    /**
     * A single instance returned on every call, so assertSame can find it in the fragment manager.
     */
    private final Fragment page = new Fragment();
    private Rect spacesSeen;

    private final DialogFragmentCreator creator = new DialogFragmentCreator() {
        @Override
        public Fragment createFragment(Intent intent, Rect spaces) {
            // Kept so a test can see the spaces rect the factory derived from the extras.
            spacesSeen = spaces;
            return page;
        }
    };

    private FragmentActivity screen(Intent intent) {
        return Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
    }

    @Test
    public void aCenteredDialogWithCornersHoldsThePageInARoundedFrame() {
        FragmentActivity activity = screen(new Intent().putExtra("type", 1).putExtra("corner_radius", 12));

        DialogBehavior dialog = DialogFactory.create(activity, creator);
        // Idles the main looper so pending work posted there has run before the container and
        // fragment are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog instanceof CenterDialog);
        View frame = activity.findViewById(R.id.pm_dialog_container);
        assertTrue(frame instanceof RoundedCornerLayout);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
        assertSame(page, activity.getSupportFragmentManager().findFragmentByTag("fragment"));
        assertEquals(R.id.pm_dialog_container, page.getId());
    }

    @Test
    public void aCustomDialogWithOnlyATopSpaceHangsFromTheTop() {
        FragmentActivity activity = screen(new Intent().putExtra("type", 2).putExtra("space_top", 40)
                .putExtra("max_height", 300));

        DialogFactory.create(activity, creator);
        shadowOf(Looper.getMainLooper()).idle();

        View frame = activity.findViewById(R.id.pm_dialog_container);
        assertTrue(frame instanceof MaxHeightLayout && !(frame instanceof RoundedCornerLayout));
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
        assertEquals(40, ((ViewGroup) frame.getParent()).getPaddingTop());
        // Only space_top was given, so top is 40 and the other three sides come through as -1.
        assertEquals(new Rect(-1, 40, -1, -1), spacesSeen);
    }
}
