/*
 * Tests the phone binding reached from the account-info screen of the signed-in demo account. Both
 * tests open that screen through SignedInAccountInfo, tap the phone item, wait for the next intent
 * and build its activity, adding each controller to screens. The rebind path texts a code to the
 * old number and submits it, then texts one to the new number and submits again through the same
 * commit button. The bind path, reached by clearing demo's phone on the server, texts and submits
 * a single code. Each ends by checking that the server's account now holds 13900000001.
 */
package com.meituan.epassport.modules.bindphone.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dianping.account.ModifyAccountInfoActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.SignedInAccountInfo;
import com.meituan.epassport.utils.AccountStore;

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
 * Binding another phone from the app's account-info screen: the account has a phone, so the SDK
 * opens its rebind screen; a code texted to the old phone, then one to the new phone, let the
 * sign-in service (the stand-in) bind the new phone. An account with no phone gets the bind screen,
 * where a code texted to the phone binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RebindPhoneTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Activity controllers the tests build, in the order they were opened; tearDown walks it
     * backwards.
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
        // Newest first, so each screen is destroyed before the one it was opened from.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // The tests work on a signed-in account, so the app's account service is logged out and
        // the stored account cleared before the network settings are switched off.
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void codesToTheOldThenTheNewPhoneBindTheNewPhone() throws Exception {
        RebindPhoneActivity rebind = rebindScreen();

        rebind.findViewById(R.id.old_captcha_btn).performClick();
        // Waits until the server has recorded a code for the old number; that code is typed next.
        AppStart.idleUntil(() -> server.state().smsCode("13800000000") != null);
        ((TextView) rebind.findViewById(R.id.old_msg_edit)).setText(server.state().smsCode("13800000000"));
        // The first press of commit submits the old phone's code; the wait requires exactly one
        // verify call before the new phone is typed.
        rebind.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> server.hits("/bizverify/verifyLoggedInAccountSmsCode") == 1);

        ((TextView) rebind.findViewById(R.id.new_phone_edit)).setText("13900000001");
        // The same screen then takes the new number and asks for a code to it.
        rebind.findViewById(R.id.new_captcha_btn).performClick();
        AppStart.idleUntil(() -> server.state().smsCode("13900000001") != null);
        ((TextView) rebind.findViewById(R.id.new_msg_edit)).setText(server.state().smsCode("13900000001"));
        // The second press of the same button binds the new phone; the screen finishing marks the
        // end of the flow.
        rebind.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> rebind.isFinishing());

        assertEquals(1, server.hits("/bizapi/bindmobile"));
        assertEquals("13900000001", server.state().findAccount("demo").phoneNo);
    }

    @Test
    public void anAccountWithNoPhoneBindsTheTextedOne() throws Exception {
        // Clearing the phone in the server's state is what leads the phone item to the bind screen
        // instead of the rebind screen.
        server.state().findAccount("demo").phoneNo = null;
        ModifyAccountInfoActivity info = SignedInAccountInfo.open(app, screens);
        info.findViewById(R.id.phoneno_item).performClick();
        // peek leaves the intent in place so the poll can repeat; getNextStartedActivity below
        // then takes it.
        AppStart.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<BindPhoneActivity> screen = Robolectric.buildActivity(BindPhoneActivity.class, next).setup();
        screens.add(screen);
        BindPhoneActivity bind = screen.get();

        ((TextView) bind.findViewById(R.id.biz_tv_phone)).setText("13900000001");
        bind.findViewById(R.id.biz_btn_getCode).performClick();
        AppStart.idleUntil(() -> server.state().smsCode("13900000001") != null);
        ((TextView) bind.findViewById(R.id.biz_tv_msgcode)).setText(server.state().smsCode("13900000001"));
        bind.findViewById(R.id.biz_login_btn_mobile).performClick();
        // The bind screen finishing marks success; the checks require one verifySmsCode call and
        // the new number on the server's account.
        AppStart.idleUntil(bind::isFinishing);

        assertEquals(1, server.hits("/bizverify/verifySmsCode"));
        assertEquals("13900000001", server.state().findAccount("demo").phoneNo);
    }

    /** Asks the signed-in account info for another phone. */
    private RebindPhoneActivity rebindScreen() throws Exception {
        ModifyAccountInfoActivity info = SignedInAccountInfo.open(app, screens);
        info.findViewById(R.id.phoneno_item).performClick();
        // the SDK asks the service for the account's phone first, then opens the rebind screen
        AppStart.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent next = shadowOf(info).getNextStartedActivity();
        // Exactly one bizinfo call must come before the rebind screen is started.
        assertEquals(1, server.hits("/bizapi/bizinfo"));
        assertEquals(RebindPhoneActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RebindPhoneActivity> rebind = Robolectric.buildActivity(RebindPhoneActivity.class, next).setup();
        screens.add(rebind);
        return rebind.get();
    }
}
