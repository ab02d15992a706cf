package com.dianping.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.account.ModifyAccountPhoneActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.TableView;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.SignedInAccountInfo;
import com.meituan.epassport.modules.addAccount.AddAccountActivity;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.plugins.callbacks.RegisterCallback;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The account portal (dpmer://myaccount): its "add an account" row opens the sign-in SDK's
 * add-account screen, and the account signed in there becomes the app's account (a wrong password
 * adds none); the server's menu rows open the account's screens; its sign-out
 * ends the merchant session and sends the sign-in SDK's sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountPortalActivityTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Every activity built here, destroyed in reverse order by tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The SDK's register hook: the first one set stays for the process, so the test empties and puts it back. */
    private AtomicReference<RegisterCallback> registerHook;
    private RegisterCallback savedHook;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // registerCallback is a private field, so it is read by reflection. The unchecked cast
        // assumes it holds an AtomicReference<RegisterCallback>.
        Field slot = PluginRegistry.class.getDeclaredField("registerCallback");
        slot.setAccessible(true);
        registerHook = (AtomicReference<RegisterCallback>) slot.get(PluginRegistry.getInstance());
        // getAndSet empties the hook for this test and keeps the value it held, so tearDown can
        // restore it.
        savedHook = registerHook.getAndSet(null);
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // The hook is restored only after every screen is destroyed, which leaves the registry as
        // setUp found it.
        registerHook.set(savedHook);
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void anAccountAddedFromThePortalBecomesTheAppsAccount() throws Exception {
        server.state().addAccount(new MerchantApiState.Account(5002, 1001, "second", "second123", null));
        addAccount("second", "second123");
        // The switch to the new account is not immediate. Idling until the id reads 5002 keeps the
        // assertion from racing it.
        AppStart.idleUntil(() -> app.accountService().shopAccountId() == 5002);

        assertEquals(5002, app.accountService().shopAccountId());
    }

    @Test
    public void aWrongPasswordAddsNoAccount() throws Exception {
        server.state().addAccount(new MerchantApiState.Account(5002, 1001, "second", "second123", "13900000002"));
        AddAccountActivity add = addAccount("second", "wrong");
        // The test waits for the single login request. It then lets the main looper run one more
        // second, so that any delayed reaction to the rejected login has happened before the
        // checks.
        AppStart.idleUntil(() -> server.hits("/bizapi/loginv3") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // No screen was started, and the service still holds 5001, the account signed in before
        // the add.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(5001, app.accountService().shopAccountId());
    }

    /** Signs the stand-in's demo account in, opens the portal and adds an account there by name and password. */
    private AddAccountActivity addAccount(String name, String password) throws Exception {
        SignedInAccountInfo.open(app, screens);
        ActivityController<MyAccountPortalActivity> portal = Robolectric.buildActivity(MyAccountPortalActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://myaccount"))).setup();
        screens.add(portal);
        TableView accounts = portal.get().findViewById(R.id.account_list);
        // The add-account row is the last child of the account list, so it is found by position.
        accounts.getChildAt(accounts.getChildCount() - 1).performClick();

        Intent next = shadowOf(portal.get()).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AddAccountActivity> add = Robolectric.buildActivity(AddAccountActivity.class, next).setup();
        screens.add(add);
        ((TextView) add.get().findViewById(R.id.biz_tv_username)).setText(name);
        ((TextView) add.get().findViewById(R.id.biz_tv_password)).setText(password);
        add.get().findViewById(R.id.biz_login_btn_account).performClick();
        return add.get();
    }

    @Test
    public void theServersMenuRowsOpenTheAccountsScreens() throws Exception {
        SignedInAccountInfo.open(app, screens);
        ActivityController<MyAccountPortalActivity> portal = Robolectric.buildActivity(MyAccountPortalActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://myaccount"))).setup();
        screens.add(portal);
        TableView menu = portal.get().findViewById(R.id.menu_list);
        // The menu rows come from the server, so the test waits until all three are shown before
        // reading the first row's title.
        AppStart.idleUntil(() -> menu.getChildCount() == 3);
        assertEquals("修改手机号", ((BasicSingleItem) menu.getChildAt(0)).getTitle().toString());

        menu.getChildAt(0).performClick();
        Intent next = shadowOf(portal.get()).getNextStartedActivity();
        ActivityController<ModifyAccountPhoneActivity> phone = Robolectric.buildActivity(ModifyAccountPhoneActivity.class, next).setup();
        screens.add(phone);
        // The package manager must resolve the intent to the phone screen, and the screen built
        // from it must not finish straight away.
        assertEquals(ModifyAccountPhoneActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertFalse(phone.get().isFinishing());
    }

    @Test
    public void signingOutFromThePortalEndsTheSignInSession() throws Exception {
        SignedInAccountInfo.open(app, screens);
        String token = EPassportSDK.getInstance().getToken(app);
        ActivityController<MyAccountPortalActivity> portal = Robolectric.buildActivity(MyAccountPortalActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://myaccount"))).setup();
        screens.add(portal);
        portal.get().findViewById(R.id.logout).performClick();
        // Sign-out asks for confirmation, and the positive button of the latest dialog gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both the merchant logout request and an empty edper in the account
        // service.
        AppStart.idleUntil(() -> server.hits("/bizapi/logout") == 1 && TextUtils.isEmpty(app.accountService().edper()));

        assertEquals(1, server.hits("/mapi/logoutnew.mp"));
        assertNull(server.state().session(token));
        assertEquals("", EPassportSDK.getInstance().getToken(app));
    }
}
