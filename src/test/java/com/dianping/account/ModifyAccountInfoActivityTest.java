package com.dianping.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginFakeActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.libcore.modules.modifyname.EPassportModifyNameActivity;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The app's account-info screen, once the app is signed in: its password and contact-name edits
 * open the sign-in SDK's screens, and the sign-in service takes the new values.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyAccountInfoActivityTest {

    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Activities in the order they were built. tearDown walks the list backwards, so each screen
     * is destroyed before the one that launched it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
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
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Clears the SDK's account callback, the account service's session and the stored account,
        // so no signed-in state carries into the next test.
        PluginRegistry.getInstance().clearAccountCallback();
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theOldPasswordLetsTheAccountSetANewOne() throws Exception {
        ModifyAccountInfoActivity info = signedInAccountInfo();
        info.findViewById(R.id.pwd_item).performClick();
        // The click only queues an intent. Robolectric starts no activity by itself, so the test
        // builds the SDK's change-password screen from that intent.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ChangePwdActivity> change = Robolectric.buildActivity(ChangePwdActivity.class, next).setup();
        screens.add(change);
        ((TextView) change.get().findViewById(R.id.origin_pwd)).setText("demo123");
        ((TextView) change.get().findViewById(R.id.new_pwd)).setText("newpass456");
        change.get().findViewById(R.id.complete_button).performClick();
        // The test waits for the change screen to be finishing before it looks at the server.
        AppStart.idleUntil(() -> change.get().isFinishing());

        assertEquals(1, server.hits("/bizapi/resetpassword"));
        assertEquals("newpass456", server.state().findAccount("demo").password);
    }

    @Test
    public void aNewContactNameReachesTheServiceAndTheScreen() throws Exception {
        ModifyAccountInfoActivity info = signedInAccountInfo();
        info.findViewById(R.id.name).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(EPassportModifyNameActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<EPassportModifyNameActivity> change = Robolectric.buildActivity(EPassportModifyNameActivity.class, next).setup();
        screens.add(change);
        ((EPassportFormEditText) change.get().findViewById(R.id.ep_name_edit)).setText("王经理");
        change.get().findViewById(R.id.new_name_complete_button).performClick();
        AppStart.idleUntil(() -> change.get().isFinishing());

        assertEquals("王经理", server.state().findAccount("demo").name);
        assertEquals("王经理", AccountStore.getAccountName(app));
    }

    /** Signs "demo" in on the app's sign-in screen (dpmer://unifylogin) and opens its account info. */
    private ModifyAccountInfoActivity signedInAccountInfo() throws Exception {
        ActivityController<UnifyLoginActivityV2> login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        screens.add(login);
        ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_password)).setText("demo123");
        login.get().findViewById(R.id.account_login_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        // The follow-up activity is built from that queued intent. The wait below then lasts until
        // the account service holds a non-empty edper.
        screens.add(Robolectric.buildActivity(UnifyLoginFakeActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup());
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));

        // The account-info screen is built only after that, so it opens on an account that is
        // already signed in.
        ActivityController<ModifyAccountInfoActivity> info = Robolectric.buildActivity(ModifyAccountInfoActivity.class).setup();
        screens.add(info);
        return info.get();
    }
}
