package com.dianping.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.base.push.pushservice.PreferenceStore;
import com.dianping.dppos.R;
import com.dianping.networklog.NetworkLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network diagnosis (dpmer://networkdiagnose, from the settings): the screen shows this device's
 * push token, and the diagnose button asks the API once; when the API answers, the button makes
 * way for the result, and the report is logged and sent, also with no location fix (no city).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // The label asserted in the test is built from this stored value.
        PreferenceStore.getInstance(DPApplication.instance()).putString("pushToken", "token-diag");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        // The token is reset by writing an empty string, not by removing the key.
        PreferenceStore.getInstance(DPApplication.instance()).putString("pushToken", "");
        // useTestServer is a static flag, so it is set back to false for later tests in the same
        // run.
        NetworkLog.useTestServer = false;
    }

    @Test
    public void diagnoseAsksTheApiAndShowsTheResult() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://networkdiagnose"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(NetworkDiagnoseActivity.class.getName(), screen.activityInfo.name);
        NetworkDiagnoseActivity diagnose = Robolectric.buildActivity(NetworkDiagnoseActivity.class, intent).setup().get();

        assertEquals("推送token：token-diag", ((TextView) diagnose.findViewById(R.id.tv_push_token)).getText().toString());
        View result = diagnose.findViewById(R.id.rl_diagnose_result);
        assertEquals(View.GONE, result.getVisibility());

        diagnose.findViewById(R.id.btn_diagnose).performClick();
        // Polls for up to 20 seconds: each 10 ms sleep lets the background request progress, and
        // idling the looper runs the UI update it posted.
        long end = System.currentTimeMillis() + 20000;
        while (result.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, diagnose.findViewById(R.id.ll_diagnose).getVisibility());
        // In Java source, \\n is a backslash followed by n, so the match is the literal text
        // cityName:\n: an empty city followed by an escaped line break.
        AppStart.idleUntil(() -> server.state().uploadedLogLines.stream().anyMatch(l -> l.contains("cityName:\\n")));
    }
}
