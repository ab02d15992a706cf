package com.dianping.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.meituan.android.mrn.container.BaseActivity;
import com.meituan.android.mrn.engine.InstalledBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An MRN page opened by its dpmer://mrn address, as the settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MerMRNBaseActivityTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_mp-dpmer-biz-message-center", "2.0.1", null);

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

    @Test
    public void pageOpenedWithAMessageShowsIt() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList"));
        intent.putExtra(BaseActivity.SNACKBAR_MESSAGE, "设置已保存");

        Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();

        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
    }
}
