/*
 * Hosts HomeMainMRNFragment in a plain FragmentActivity with the home bundle installed by a rule.
 * It checks that the page shows its React root view, hides the progress view and runs the
 * installed bundle's version.
 */
package com.dianping.fragment;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.engine.InstalledBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's MRN page hosted in an activity, its bundle installed in the app's bundle dir. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainMRNFragmentTest {
    /**
     * Installs bundle rn_gc_home at version 1.2.0 under biz gc for each test; the version
     * assertion reads this value back.
     */
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_home", "1.2.0", "gc");

    @Test
    public void installedBundleShowsRootView() {
        MRNBaseFragment fragment = host(new HomeMainMRNFragment(), "home");
        assertEquals(View.VISIBLE, fragment.getReactRootView().getVisibility());
        assertEquals(View.GONE, fragment.getProgressView().getVisibility());
        assertEquals("1.2.0", fragment.getMRNInstance().getBundle().version);
    }

    private static MRNBaseFragment host(MRNBaseFragment fragment, String entry) {
        Bundle args = new Bundle();
        // The mrn_arg Uri carries only query parameters: biz gc, which matches the installed
        // bundle, the given entry, and component Page.
        args.putParcelable("mrn_arg", new Uri.Builder().appendQueryParameter("mrn_biz", "gc")
                .appendQueryParameter("mrn_entry", entry).appendQueryParameter("mrn_component", "Page").build());
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously, so its views can be checked as soon as
        // host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
