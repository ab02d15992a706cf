/*
 * Drives a login whose server-side account is flagged as needing a phone, through the phone
 * screen, against a local MerchantApiServer. The test then checks the server's own account record
 * and the session handed to the next screen. setUp makes the server the app's mock server, and
 * tearDown signs out and turns the mock routing off again, so no test inherits an account or
 * routing. Each screen is built from the intent the previous one started, and each wait polls
 * until that intent is queued.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login whose account has no phone asks for one first (dpmer://changephone): the phone given is
 * bound at the merchant API stand-in, and the new password is set next (dpmer://changepwd) with the
 * session the binding gave.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // useAsAppMockServer points the app's requests at this server, which holds the account
        // records the test edits and reads.
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // The account service outlives the test, so the signed-in account is cleared here or the
        // next test would start signed in.
        DPApplication.instance().accountService().logout();
        // Turning mocking and debug off again keeps later tests from being routed to a server that
        // is about to stop.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aLoginWithoutAPhoneBindsOneBeforeTheNewPassword() throws Exception {
        // This is the server's live record, so the flag set below changes how the login is
        // answered, and the asserts at the end read what the bind request wrote into it.
        MerchantApiState.Account demo = server.state().findAccount("demo");
        demo.needBindPhone = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.pwd)).setText("demo123");
        login.findViewById(R.id.login_btn).performClick();
        // The login answer arrives asynchronously; peek waits without dequeuing, so the get on the
        // next line still finds the intent.
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent bind = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://changephone"), bind.getData());
        // Resolving through the package manager checks the manifest routes the URL to
        // ChangePhoneActivity, not only that the URL is right.
        assertEquals(ChangePhoneActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(bind, 0).activityInfo.name);

        ChangePhoneActivity phone = Robolectric.buildActivity(ChangePhoneActivity.class, bind).setup().get();
        ((EditText) phone.findViewById(R.id.phone_input)).setText("13911112222");
        phone.findViewById(R.id.submit).performClick();
        AppStart.idleUntil(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://changepwd"), next.getData());
        // The record shows the bind took effect: the typed phone is stored and the flag is
        // cleared.
        assertEquals("13911112222", demo.phoneNo);
        assertFalse(demo.needBindPhone);
        // A non-null session for the edper extra shows the next screen was handed a session the
        // server actually issued.
        assertNotNull(server.state().session(next.getStringExtra("edper")));
    }
}
