package com.meituan.epassport.libcore.modules.waimaiverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The takeaway identity check (EPassportSDK.startWaiMaiVerifyActivity, here over the app's sign-in
 * screen): the account's name and password, with the agreement ticked, pass the check at the
 * sign-in service and close the screen; a wrong password keeps it open.
 */
@RunWith(RobolectricTestRunner.class)
public class WaiMaiVerifyTest {

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> host;
    private ActivityController<EPassportWaiMaiVerifyActivity> verify;
    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // The check screen is destroyed before its host, the reverse of opening; both stay null if
        // submit failed before building them.
        if (verify != null) {
            verify.pause().stop().destroy();
        }
        if (host != null) {
            host.pause().stop().destroy();
        }
        // The network mock and debug flag are switched off and the server stopped, so the next
        // test starts without them.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theAccountsPasswordPassesTheCheck() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        EPassportWaiMaiVerifyActivity screen = submit(demo.password);

        // Passing the check shows as the activity finishing itself, so that is polled; the latest
        // toast must then be the success string.
        AppStart.idleUntil(screen::isFinishing);
        assertEquals(1, server.hits("/bizapi/loginv5"));
        assertEquals(app.getString(R.string.epassport_validate_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordKeepsTheCheckOpen() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // A 0 in front makes the password differ from demo's, e.g. abc becoming 0abc.
        EPassportWaiMaiVerifyActivity screen = submit("0" + demo.password);

        // Any toast ends the wait; the screen must then still be open, so a rejected password does
        // not close it.
        AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, server.hits("/bizapi/loginv5"));
        assertFalse(screen.isFinishing());
    }

    private EPassportWaiMaiVerifyActivity submit(String password) {
        host = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        EPassportSDK.getInstance().startWaiMaiVerifyActivity(host.get());
        // getNextStartedActivity takes the intent the SDK started from the host; Robolectric does
        // not launch it, so it is built into the check activity here.
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        verify = Robolectric.buildActivity(EPassportWaiMaiVerifyActivity.class, opened).setup();
        EPassportWaiMaiVerifyActivity screen = verify.get();
        ((EditText) screen.findViewById(R.id.username)).setText("demo");
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.simple_checkbox)).setChecked(true);
        // The click only sends the request; each caller waits for its outcome.
        screen.findViewById(R.id.login_btn).performClick();
        return screen;
    }
}
