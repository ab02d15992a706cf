/*
 * Signs in through the app's subclass of the SDK sign-in screen against the local
 * MerchantApiServer, where the password form posts to /gw/login/password. A successful sign-in
 * starts UnifyLoginFakeActivity, which the test builds from the started intent. That hand-over
 * screen then moves the SDK's token into the app's account service. Other tests check that a
 * screen recreated by a configuration change still signs in and that the SDK keeps the user's
 * login name. tearDown destroys the hand-over screen before the sign-in screen and clears the
 * SDK's registered account callbacks.
 */
package com.dianping.merchant.main.activity.unifylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's sign-in screen (the SDK's EPassportLoginActivityV2 as the app extends it), once
 * EpassportInit has run: an account and password typed into it reach the sign-in service (the
 * stand-in), and the hand-over screen signs the app's account service in with the SDK's token.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifyLoginActivityV2Test {

    /**
     * Set in setUp from the running application.
     */
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Either controller stays null when a test does not reach that screen, and tearDown checks for
     * that.
     */
    private ActivityController<UnifyLoginActivityV2> login;
    private ActivityController<UnifyLoginFakeActivity> handOver;
    /**
     * Installs the sign-in SDK for each test.
     */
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
        // The hand-over screen is stopped before the sign-in screen that started it.
        if (handOver != null) {
            handOver.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        // Removes the account callbacks the screens registered, so they do not fire into the next
        // test.
        PluginRegistry.getInstance().clearAccountCallback();
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aTypedPasswordSignInReachesTheServiceAndSignsTheAppIn() throws Exception {
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class).setup();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_password)).setText("demo123");
        activity.findViewById(R.id.account_login_btn).performClick();

        // A one-element array lets the lambda keep the found intent, because a captured local must
        // be effectively final.
        Intent[] started = {null};
        // Once an intent is found, the left-hand check short-circuits, so no later poll pops a
        // second intent off the queue.
        AppStart.idleUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(UnifyLoginFakeActivity.class.getName(), next.getComponent().getClassName());
        String token = EPassportSDK.getInstance().getToken(app);
        // This screen signs in through /gw/login/password, not the /bizapi/loginv3 path that the
        // other sign-in screen calls.
        assertEquals(1, server.hits("/gw/login/password"));
        assertEquals("demo", server.state().session(token).accountName);

        // Built from the intent the sign-in screen started, so the hand-over gets the same extras.
        handOver = Robolectric.buildActivity(UnifyLoginFakeActivity.class, next).setup();
        // not yet signed in to the app, the hand-over screen stays to do it
        assertFalse(handOver.get().isFinishing());
        // The hand-over signs the app in asynchronously, so the test waits until the account
        // service has an Edper.
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));
        assertEquals(token, app.accountService().edper());
        assertEquals(server.state().findAccount("demo").shopAccountId, app.accountService().shopAccountId());
    }

    @Test
    public void aSignInScreenRecreatedByARotationStillSignsIn() throws Exception {
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class).setup();
        // recreate() tears the activity down and builds a new one, as a rotation does. The form
        // then used must be the new instance's.
        login.recreate();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_password)).setText("demo123");
        activity.findViewById(R.id.account_login_btn).performClick();

        // peek leaves the intent queued, so the wait does not consume it.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
    }

    /** The account's login name stays the SDK's after a sign-in stores the newer gateway's token model. */
    @Test
    public void aSignedInAccountKeepsItsLoginName() throws Exception {
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class).setup();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) activity.findViewById(R.id.pfet_input_password)).setText("demo123");
        activity.findViewById(R.id.account_login_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // getLogin is read from the user the SDK stored after the sign-in and must still be the
        // typed account name.
        assertEquals("demo", EPassportSDK.getInstance().getUser(app).getLogin());
    }
}
