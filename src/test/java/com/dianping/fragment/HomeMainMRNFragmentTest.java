package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The home tab's MRN page hosted in an activity, its bundle installed in the app's bundle dir. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainMRNFragmentTest {
    private Object savedBundles;
    private Object savedInstances;

    @Before
    public void setUp() throws Exception {
        savedBundles = swap(MRNBundleManager.class, null);
        savedInstances = swap(MRNInstanceManager.class, null);
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "mrn_bundles/rn_gc_home");
        dir.mkdirs();
        write(new File(dir, "meta.json"), "{\"name\":\"rn_gc_home\",\"version\":\"1.2.0\",\"biz\":\"gc\"}");
        write(new File(dir, "index.js"), "__fbBatchedBridge;");
    }

    @After
    public void tearDown() throws Exception {
        swap(MRNBundleManager.class, savedBundles);
        swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void installedBundleShowsRootView() {
        MRNBaseFragment fragment = host(new HomeMainMRNFragment(), "home");
        assertEquals(View.VISIBLE, fragment.getReactRootView().getVisibility());
        assertEquals(View.GONE, fragment.getProgressView().getVisibility());
        assertEquals("1.2.0", fragment.getMRNInstance().getBundle().version);
    }

    @Test
    public void missingBundleShowsErrorView() {
        MRNBaseFragment fragment = host(new UserMyMRNFragment(), "mine");
        assertEquals(View.VISIBLE, fragment.getErrorView().getVisibility());
        assertEquals(View.GONE, fragment.getReactRootView().getVisibility());
        assertNull(fragment.getMRNInstance().getBundle());
    }

    private static MRNBaseFragment host(MRNBaseFragment fragment, String entry) {
        Bundle args = new Bundle();
        args.putParcelable("mrn_arg", new Uri.Builder().appendQueryParameter("mrn_biz", "gc")
                .appendQueryParameter("mrn_entry", entry).appendQueryParameter("mrn_component", "Page").build());
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Object swap(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
