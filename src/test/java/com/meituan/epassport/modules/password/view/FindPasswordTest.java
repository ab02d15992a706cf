package com.meituan.epassport.modules.password.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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
import com.meituan.epassport.plugins.callbacks.PluginRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Forgot password" on the app's sign-in screen (dpmer://unifylogin): the account named gets a
 * code texted to its phone, the code is checked, and the new password replaces the old one at the
 * sign-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> login;
    private ActivityController<V2FindPasswordActivity> find;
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
        if (find != null) {
            find.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        PluginRegistry.getInstance().clearAccountCallback();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aTextedCodeLetsTheAccountSetANewPassword() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        login.get().findViewById(R.id.forget_act_and_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pretty_forget_password).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(V2FindPasswordActivity.class.getName(), next.getComponent().getClassName());

        find = Robolectric.buildActivity(V2FindPasswordActivity.class, next).setup();
        V2FindPasswordActivity activity = find.get();
        ((TextView) activity.findViewById(R.id.tenant_ict)).setText("1001");
        ((TextView) activity.findViewById(R.id.account_ict)).setText("demo");
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.sms_code_ict) != null);
        assertEquals(1, server.hits("/bizverify/sendAccountSmsV2"));
        AppStart.idleUntil(() -> ((TextView) activity.findViewById(R.id.hint_tv)).getText().toString().contains("138****0000"));

        ((TextView) activity.findViewById(R.id.sms_code_ict)).setText(server.state().smsCode(phone));
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.new_password_ict) != null);

        ((TextView) activity.findViewById(R.id.new_password_ict)).setText("newpass456");
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("newpass456", server.state().findAccount("demo").password);
        assertEquals("demo", shadowOf(activity).getResultIntent().getStringExtra("login"));
    }

    @Test
    public void aPhonesCodeFindsItsAccountsAndTheChosenOneSetsANewPassword() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        server.state().addAccount(new MerchantApiState.Account(5002, 1001, "second", "second123", phone));
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        login.get().findViewById(R.id.forget_act_and_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pretty_forget_account).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(V2FindPasswordActivity.class.getName(), next.getComponent().getClassName());

        find = Robolectric.buildActivity(V2FindPasswordActivity.class, next).setup();
        V2FindPasswordActivity activity = find.get();
        ((TextView) activity.findViewById(R.id.phone_number_ict)).setText(phone);
        activity.findViewById(R.id.send_verify_code_btn).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null);
        ((TextView) activity.findViewById(R.id.sms_code_ict)).setText(server.state().smsCode(phone));
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.info_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.info_rv)).getAdapter() != null);

        RecyclerView accounts = activity.findViewById(R.id.info_rv);
        RecyclerView.Adapter adapter = accounts.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(accounts, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("账号：second", ((TextView) row.itemView.findViewById(R.id.account_tv)).getText().toString());
        row.itemView.performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.new_password_ict) != null);

        ((TextView) activity.findViewById(R.id.new_password_ict)).setText("newpass789");
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("newpass789", server.state().findAccount("second").password);
        assertEquals("demo123", server.state().findAccount("demo").password);
        assertEquals("second", shadowOf(activity).getResultIntent().getStringExtra("login"));
    }
}
