package com.dianping.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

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

/** An MRN page opened by its dpmer://mrn address, as the settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MerMRNBaseActivityTest {
    private Object savedBundles;
    private Object savedInstances;

    @Before
    public void setUp() throws Exception {
        savedBundles = swap(MRNBundleManager.class, null);
        savedInstances = swap(MRNInstanceManager.class, null);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_gc_mp-dpmer-biz-message-center");
        dir.mkdirs();
        write(new File(dir, "meta.json"), "{\"name\":\"rn_gc_mp-dpmer-biz-message-center\",\"version\":\"2.0.1\"}");
        write(new File(dir, "index.js"), "__fbBatchedBridge;");
    }

    @After
    public void tearDown() throws Exception {
        swap(MRNBundleManager.class, savedBundles);
        swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void mrnAddressOpensThePageOfItsBundle() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList"));
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(screen);
        intent.setComponent(new ComponentName(app, screen.activityInfo.name));

        MerMRNBaseActivity activity = (MerMRNBaseActivity) Robolectric.buildActivity(
                MerMRNBaseActivity.class, intent).setup().get();

        assertEquals("MsgSettingList", activity.getMainComponentName());
        assertEquals(View.VISIBLE, activity.getReactRootView().getVisibility());
        assertEquals("2.0.1", activity.getMRNInstance().getBundle().version);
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
