/*
 * Drives the Weibo share screen under Robolectric. setUp stages a share (title, content and link)
 * and a recording listener in SinaHelper's static fields. Each test builds the screen, and
 * tearDown clears those fields again. One test installs a package named SinaHelper.WEIBO_PACKAGE
 * and checks the outgoing intent, the emptied holder and how the app's answer is reported. The
 * other test leaves that package out and checks the toast, the fail report and that nothing was
 * started.
 */
package com.dianping.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dianping.share.model.ShareHolder;
import com.dianping.share.model.ShareResultListener;
import com.dianping.share.thirdparty.sinaapi.SinaHelper;
import com.meituan.android.aurora.AppStart;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Weibo share screen: it takes the share waiting in SinaHelper, hands it to the Weibo app and
 * reports the app's answer (or the failure when there is no Weibo app) to the listener and as its result.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboSDKShareTest {
    /**
     * Each listener call is recorded as its first argument, a colon, then its second, so a list
     * holding one report prints as "[新浪微博:cancel]".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        ShareHolder holder = new ShareHolder();
        holder.title = "本店新品";
        holder.content = "欢迎光临";
        holder.webUrl = "https://example.com/shop/5";
        // The screen reads its share from this static field, so it must be set before
        // buildActivity runs.
        SinaHelper.sWeiboShareHolder = holder;
        SinaHelper.sShareResultListener = new ShareResultListener() {
            @Override
            public void onResult(String result, String failedReasonString) {
                results.add(result + ":" + failedReasonString);
            }
        };
    }

    @After
    public void tearDown() {
        // Static fields outlive the test, so both are reset here to keep one test's share and
        // listener out of the next.
        SinaHelper.sWeiboShareHolder = null;
        SinaHelper.sShareResultListener = null;
    }

    @Test
    public void theWeiboAppsAnswerIsReported() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = SinaHelper.WEIBO_PACKAGE;
        // Registering a package under this name is what lets the screen find the Weibo app;
        // without it the screen takes the fail path checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        ActivityController<WeiboSDKShareActivity> controller =
                Robolectric.buildActivity(WeiboSDKShareActivity.class).setup();
        WeiboSDKShareActivity screen = controller.get();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SinaHelper.WEIBO_PACKAGE, sent.getPackage());
        // Title, content and link are joined with single spaces into the text extra.
        assertEquals("本店新品 欢迎光临 https://example.com/shop/5", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The screen takes the holder out of SinaHelper once it has handed it on.
        assertNull(SinaHelper.sWeiboShareHolder);

        // The app's answer arrives through a new intent; error code 1 is reported as cancel, both
        // to the listener and in the shareResult_new result extra.
        controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 1));
        assertEquals("[新浪微博:cancel]", results.toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("cancel", shadowOf(screen).getResultIntent().getStringExtra("shareResult_new"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheWeiboAppTheShareFails() {
        // No Weibo package is installed in this test, so setup alone runs the whole fail path.
        WeiboSDKShareActivity screen = Robolectric.buildActivity(WeiboSDKShareActivity.class).setup().get();
        assertEquals("未安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("[新浪微博:fail]", results.toString());
        assertEquals("fail", shadowOf(screen).getResultIntent().getStringExtra("shareResult_new"));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
