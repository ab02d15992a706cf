package com.meituan.epassport.libcore.modules.bindphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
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

import java.util.ArrayList;
import java.util.List;

/**
 * An account the sign-in service says needs a phone: signing in on dpmer://unifylogin opens the
 * SDK's bind-phone screen, and a code texted to the new phone binds it at the service (the
 * stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneV2Test {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Every screen built goes into this list, so tearDown can close all of them whatever point the
     * test reached.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Closed in reverse order: the bind screen, opened from the sign-in screen, goes first.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aSignInThatNeedsAPhoneBindsTheTextedOne() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // No phone on record plus the needBindPhone flag is the state under which the server
        // should call for a phone.
        demo.phoneNo = null;
        demo.needBindPhone = true;

        ActivityController<UnifyLoginActivityV2> signIn = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        screens.add(signIn);
        ((EPassportFormEditText) signIn.get().findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) signIn.get().findViewById(R.id.pfet_input_password)).setText("demo123");
        signIn.get().findViewById(R.id.account_login_btn).performClick();
        // The sign-in's next step shows up as an intent the shadow records; it has to be the
        // bind-phone screen.
        AppStart.idleUntil(() -> shadowOf(signIn.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(signIn.get()).getNextStartedActivity();
        assertEquals(EPassportBindPhoneActivityV2.class.getName(), next.getComponent().getClassName());

        // Built from that exact intent, so the bind screen gets the extras the sign-in passed it.
        ActivityController<EPassportBindPhoneActivityV2> bind = Robolectric.buildActivity(EPassportBindPhoneActivityV2.class, next).setup();
        screens.add(bind);
        ((TextView) bind.get().findViewById(R.id.phoneEt)).setText("13900000002");
        bind.get().findViewById(R.id.smsCodeTtv).performClick();
        // The server records the texted code under the new number; a non-null code means the send
        // has arrived.
        AppStart.idleUntil(() -> server.state().smsCode("13900000002") != null);
        ((TextView) bind.get().findViewById(R.id.codeEt)).setText(server.state().smsCode("13900000002"));
        bind.get().findViewById(R.id.bindBut).performClick();
        // The bind request reaching the server comes first; the screen finishing then marks that
        // the SDK has handled the server's answer.
        AppStart.idleUntil(() -> server.hits("/gw/account/mobileBind") >= 1);
        AppStart.idleUntil(() -> bind.get().isFinishing());

        // The server's record now holds the new number, and the flag is cleared.
        assertEquals("13900000002", demo.phoneNo);
        assertFalse(demo.needBindPhone);
    }
}
