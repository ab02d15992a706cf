package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.pay.PayServer;
import com.google.gson.Gson;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.paybase.R;
import com.meituan.android.paybase.idcard.bean.AuthenticationInfo;
import com.meituan.android.paybase.idcard.params.IdCardAnalyseParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay base's real-name ID-card check as its link opens it (meituanpayment://identify/idcard,
 * as IdCardOcrDemoActivity.startActivity sends it): the page asks the pay server whether the
 * account's real name is verified. The app's set-up gives the pay SDK no user token, so the server
 * refuses and the check ends as failed; what the page does with a verified answer is shown by
 * handing it the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardOcrTest {

    private PayServer stage;

    @Before
    public void setUp() throws Exception {
        stage = new PayServer();
    }

    @After
    public void tearDown() throws Exception {
        stage.close();
    }

    private IdCardOcrDemoActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("meituanpayment://identify/idcard?bizId=7&needHandIdPhoto=1"));
        intent.setPackage(DPApplication.instance().getPackageName());
        assertEquals(IdCardOcrDemoActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(IdCardOcrDemoActivity.class, intent).setup().get();
    }

    @Test
    public void linkOpensTheCheckWhichEndsAsFailedWhenTheServerRefuses() throws Exception {
        IdCardOcrDemoActivity demo = open();
        AppStart.idleUntil(demo::isFinishing);
        assertEquals(1, stage.server.hits("/api/mpm/idcard/authentication"));
        assertEquals(Activity.RESULT_OK, shadowOf(demo).getResultCode());
        assertEquals("fail", shadowOf(demo).getResultIntent().getStringExtra("result"));
        // Ending the check forgets its launch values.
        assertNull(IdCardAnalyseParams.getBizId());
    }

    @Test
    public void verifiedAccountNamesItsHolderAndStartsTheCapture() throws Exception {
        // A pay server that takes the question and has not answered yet.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DPApplication.instance().getSharedPreferences("debug_mt_domain", 0).edit()
                    .putString("pay_domain", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            IdCardOcrDemoActivity demo = open();
            assertEquals("1", IdCardAnalyseParams.getNeedHandIdPhoto());
            demo.onRequestSucc(1, new Gson().fromJson(
                    "{\"isAuthenticated\":1,\"identityCardInfo\":{\"userName\":\"张三\"}}", AuthenticationInfo.class));
            assertEquals("拍摄 张三 的身份证原件", ((TextView) demo.findViewById(R.id.demo_title)).getText().toString());
            assertTrue(demo.findViewById(R.id.start_capture).isEnabled());
            assertFalse(demo.isFinishing());

            demo.findViewById(R.id.start_capture).performClick();
            assertEquals(IdCardCaptureActivity.class.getName(),
                    shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
