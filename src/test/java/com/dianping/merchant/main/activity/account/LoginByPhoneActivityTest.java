/*
 * Signs the demo account in by phone against a local MerchantApiServer: the code texted to its
 * phone is read back from the server's state and typed in. The screen is reached by resolving its
 * URL through the manifest. Waits poll the server state and the account service instead of
 * sleeping. tearDown signs out and turns mock routing off.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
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
 * Login by phone (dpmer://loginbyphone): a code is texted to the phone, and the phone with that
 * code signs its account in, after which the launch page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        ((DPApplication) RuntimeEnvironment.getApplication()).accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theTextedCodeSignsThePhonesAccountIn() throws Exception {
        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        // The phone is read from the server's record, so the test stays correct if the demo
        // account's number changes.
        String phone = server.state().findAccount("demo").phoneNo;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://loginbyphone"));
        // Resolving first checks the URL is routed to LoginByPhoneActivity before the screen is
        // built with that intent.
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(LoginByPhoneActivity.class.getName(), screen.activityInfo.name);
        LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class, intent).setup().get();

        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        login.findViewById(R.id.send_code).performClick();
        // The wait needs both the code on the server and the send button turned unclickable, so
        // the screen has handled the send answer before the code is typed.
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null && !login.findViewById(R.id.send_code).isClickable());
        ((EditText) login.findViewById(R.id.code)).setText(server.state().smsCode(phone));
        login.findViewById(R.id.submit).performClick();
        // 5001 is the demo account's shop account id, so the wait ends when the account service
        // holds the signed-in account.
        AppStart.idleUntil(() -> app.accountService().shopAccountId() == 5001);

        assertEquals("demo", app.accountService().accountName());
        // The launch intent is read from the application's shadow after sign-in.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://launch"), next.getData());
    }
}
