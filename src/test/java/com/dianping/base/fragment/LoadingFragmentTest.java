package com.dianping.base.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.DebugMockCrashActivity;
import com.dianping.dppos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loading and error cover a merchant screen puts over its content while a page loads (the
 * H5 bill and statistics tabs use it): it shows the loading state, turns to the error view when
 * loading fails, and a tap on the error view asks the screen to load again and shows loading.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingFragmentTest {

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void errorViewRetriesAndTurnsBackToLoading() {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();
        final int[] retries = new int[1];
        LoadingFragment.RetryLoadingListener listener = new LoadingFragment.RetryLoadingListener() {
            @Override
            public void onRetryLoad() {
                retries[0]++;
            }
        };

        LoadingFragment.showLoadingView(screen, listener, R.id.content_frame, "bill");
        shadowOf(Looper.getMainLooper()).idle();
        View cover = screen.getSupportFragmentManager()
                .findFragmentByTag(LoadingFragment.LOADING_FRAGMENT_TAG + "bill").getView();
        assertTrue(cover.findViewById(R.id.loading).isShown());
        assertEquals(View.GONE, cover.findViewById(R.id.error).getVisibility());

        LoadingFragment.showErrorView(screen, listener, R.id.content_frame, "bill");
        assertTrue(cover.findViewById(R.id.error).isShown());
        assertEquals(View.GONE, cover.findViewById(R.id.loading).getVisibility());

        cover.findViewById(R.id.error).performClick();
        assertEquals(1, retries[0]);
        assertTrue(cover.findViewById(R.id.loading).isShown());

        LoadingFragment.hideFragment(screen, "bill");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!cover.isShown());
    }

    @Test
    public void errorAfterHidingShowsTheCoverAgain() {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();
        LoadingFragment.showLoadingView(screen, null, R.id.content_frame, "bill");
        shadowOf(Looper.getMainLooper()).idle();
        LoadingFragment.hideFragment(screen, "bill");
        shadowOf(Looper.getMainLooper()).idle();

        // a later load of the page fails: the hidden cover comes back with its error view
        LoadingFragment.showErrorView(screen, null, R.id.content_frame, "bill");
        shadowOf(Looper.getMainLooper()).idle();
        View cover = screen.getSupportFragmentManager()
                .findFragmentByTag(LoadingFragment.LOADING_FRAGMENT_TAG + "bill").getView();
        assertTrue(cover.findViewById(R.id.error).isShown());
    }
}
