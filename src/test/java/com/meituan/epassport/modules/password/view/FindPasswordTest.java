package com.meituan.epassport.modules.password.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLogInActivity;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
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
import org.robolectric.shadows.ShadowLog;

/**
 * "Forgot password" on the app's sign-in screen (dpmer://unifylogin): the account named gets a
 * code texted to its phone, the code is checked, and the new password replaces the old one at the
 * sign-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    private MerApplication app;
    private MerchantApiServer server;
    /**
     * Each of these four controllers is built only by the tests that need it and stays null
     * otherwise, which is why tearDown checks each one before destroying it.
     */
    private ActivityController<UnifyLoginActivityV2> login;
    private ActivityController<V2FindPasswordActivity> find;
    private ActivityController<UnifyLogInActivity> oldLogin;
    private ActivityController<FindPassWordActivity> oldFind;
    /**
     * The login callback lives in the AccountGlobal singleton, so it is saved here for tearDown to
     * put back.
     */
    private EPassportSDK.ILoginCallback savedCallback;
    /**
     * This holds the debug flag as it was before the test, so tearDown turns debug off only when a
     * test turned it on.
     */
    private boolean statisticsDebug;
    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedCallback = AccountGlobal.INSTANCE.getLoginCallback();
        statisticsDebug = Statistics.isDebug();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Screens are destroyed in the reverse of the order they were opened: each find screen
        // goes before the sign-in screen that started it.
        if (find != null) {
            find.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        if (oldFind != null) {
            oldFind.pause().stop().destroy();
        }
        if (oldLogin != null) {
            oldLogin.pause().stop().destroy();
        }
        // This puts back the callback saved in setUp, since the flows under test may replace it.
        AccountGlobal.INSTANCE.initLoginCallback(savedCallback);
        if (!statisticsDebug) {
            Statistics.disableDebug();
        }
        // The plugin registry is a singleton as well, so any account callback a screen registered
        // is cleared here.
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
        // The forget link opens a dialog. The main looper is idled so the dialog is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pretty_forget_password).performClick();
        // The find screen is started for a result, so it appears only in the for-result queue, and
        // its result is read later from its own shadow.
        Intent next = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(V2FindPasswordActivity.class.getName(), next.getComponent().getClassName());

        find = Robolectric.buildActivity(V2FindPasswordActivity.class, next).setup();
        V2FindPasswordActivity activity = find.get();
        ((TextView) activity.findViewById(R.id.tenant_ict)).setText("1001");
        ((TextView) activity.findViewById(R.id.account_ict)).setText("demo");
        // The first commit sends the tenant code and account name, and the screen moves on to the
        // SMS step.
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.sms_code_ict) != null);
        // Exactly one SMS send is expected, so a repeated send also fails the test.
        assertEquals(1, server.hits("/bizverify/sendAccountSmsV2"));
        AppStart.idleUntil(() -> ((TextView) activity.findViewById(R.id.hint_tv)).getText().toString().contains("138****0000"));

        ((TextView) activity.findViewById(R.id.sms_code_ict)).setText(server.state().smsCode(phone));
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.new_password_ict) != null);

        ((TextView) activity.findViewById(R.id.new_password_ict)).setText("newpass456");
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("newpass456", server.state().findAccount("demo").password);
        // The result intent's "login" extra carries the account name back to the sign-in screen.
        assertEquals("demo", shadowOf(activity).getResultIntent().getStringExtra("login"));
    }

    @Test
    public void aPhonesCodeFindsItsAccountsAndTheChosenOneSetsANewPassword() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        // A second account shares the demo account's phone, so a lookup by phone returns two
        // accounts.
        server.state().addAccount(new MerchantApiState.Account(5002, 1001, "second", "second123", phone));
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        login.get().findViewById(R.id.forget_act_and_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog row opens the phone-based mode, where the phone is typed instead of an
        // account name.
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
        // The list and its adapter appear at different times, so the wait checks both before the
        // adapter is used.
        AppStart.idleUntil(() -> activity.findViewById(R.id.info_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.info_rv)).getAdapter() != null);

        RecyclerView accounts = activity.findViewById(R.id.info_rv);
        RecyclerView.Adapter adapter = accounts.getAdapter();
        // Both accounts on the phone must be listed.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(accounts, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("账号：second", ((TextView) row.itemView.findViewById(R.id.account_tv)).getText().toString());
        // Tapping the row chooses that account and moves the flow to the new-password step.
        row.itemView.performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.new_password_ict) != null);

        ((TextView) activity.findViewById(R.id.new_password_ict)).setText("newpass789");
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("newpass789", server.state().findAccount("second").password);
        // The demo account keeps its old password, which proves only the chosen account was reset.
        assertEquals("demo123", server.state().findAccount("demo").password);
        assertEquals("second", shadowOf(activity).getResultIntent().getStringExtra("login"));
    }

    /** The old single screen (row "forgot account" of the account tab's dialog) finds the account's phone, texts it a code, and the checked code lets a new password be set. */
    @Test
    public void theOldSingleScreenTextsTheAccountsPhoneACodeThenSetsANewPassword() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        // Row 0 of the old dialog opens the old screen in its account mode.
        oldFind = Robolectric.buildActivity(FindPassWordActivity.class, oldScreenChoice(0)).setup();
        FindPassWordActivity activity = oldFind.get();
        ((TextView) activity.findViewById(R.id.code_edit)).setText("1001");
        ((TextView) activity.findViewById(R.id.account_edit)).setText("demo");
        // The first commit sends the tenant code and account. The screen then shows the account's
        // masked phone in captcha_phone.
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> ((TextView) activity.findViewById(R.id.captcha_phone)).getText().toString().contains("138****0000"));

        activity.findViewById(R.id.captcha_btn).performClick();
        // The send button turns disabled once a code is sent, and that is used here as the signal
        // that the send finished.
        AppStart.idleUntil(() -> !activity.findViewById(R.id.captcha_btn).isEnabled());
        assertEquals(1, server.hits("/bizverify/sendAccountSmsV2"));
        // The password field stays hidden until a code has been checked.
        assertFalse(activity.findViewById(R.id.reset_password).isShown());

        ((TextView) activity.findViewById(R.id.captcha_edit)).setText(server.state().smsCode(phone));
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> activity.findViewById(R.id.reset_password).isShown());
        ((TextView) activity.findViewById(R.id.reset_password)).setText("newpass321");
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> "newpass321".equals(server.state().findAccount("demo").password));
    }

    /** A code check sent on the old screen just before the user looks at another app still opens the password step on return. */
    @Test
    public void theOldScreensCodeCheckSentJustBeforeLeavingStillOpensThePasswordStep() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        oldFind = Robolectric.buildActivity(FindPassWordActivity.class, oldScreenChoice(0)).setup();
        FindPassWordActivity activity = oldFind.get();
        ((TextView) activity.findViewById(R.id.code_edit)).setText("1001");
        ((TextView) activity.findViewById(R.id.account_edit)).setText("demo");
        activity.findViewById(R.id.commit_btn).performClick();
        AppStart.idleUntil(() -> ((TextView) activity.findViewById(R.id.captcha_phone)).getText().toString().contains("138****0000"));
        activity.findViewById(R.id.captcha_btn).performClick();
        AppStart.idleUntil(() -> !activity.findViewById(R.id.captcha_btn).isEnabled());
        ((TextView) activity.findViewById(R.id.captcha_edit)).setText(server.state().smsCode(phone));
        // The code check is sent, and the lifecycle calls below run before the looper is idled, so
        // the reply can only be handled after the screen has stopped and resumed.
        activity.findViewById(R.id.commit_btn).performClick();
        // the user looks at another app for a moment, then comes back
        oldFind.pause().stop().restart().resume();
        // After the resume, the password step must still open from the reply that came in while
        // the screen was away.
        AppStart.idleUntil(() -> activity.findViewById(R.id.reset_password).isShown());
    }

    /** The old screen's second choice, account and password both forgotten, opens it in its phone mode. */
    @Test
    public void theOldScreensSecondChoiceOpensThePhoneMode() throws Exception {
        oldFind = Robolectric.buildActivity(FindPassWordActivity.class, oldScreenChoice(1)).setup();
        // code_btn shows only in the phone mode, so its visibility proves which mode was opened.
        assertEquals(View.VISIBLE, oldFind.get().findViewById(R.id.code_btn).getVisibility());
    }

    /** Entering and leaving a step of the find-password screen writes its page view and page end to statistics. */
    @Test
    public void aFindPasswordStepReportsItsPageViewAndItsEnd() throws Exception {
        // pageEvent reads events from the "statistics" log tag, which this test expects to be
        // written once debug is on.
        Statistics.enableDebug();
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        login.get().findViewById(R.id.forget_act_and_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pretty_forget_password).performClick();
        // The log is cleared so that events written by the sign-in screen cannot match.
        ShadowLog.clear();
        find = Robolectric.buildActivity(V2FindPasswordActivity.class,
                shadowOf(login.get()).getNextStartedActivityForResult().intent).setup();
        // The page view must be logged by setup alone.
        assertTrue(pageEvent("pv"));
        find.pause().stop().destroy();
        // find is set to null so that tearDown does not destroy the screen a second time.
        find = null;
        // The page end must be logged by the time the screen is destroyed.
        assertTrue(pageEvent("pd"));
    }

    /**
     * This scans the statistics log for a message holding both the page's val_cid and the event
     * type. Substring matching ignores field order but needs the exact spacing shown: for type
     * "pd" it looks for "\"event_type\":\"pd\"".
     */
    private static boolean pageEvent(String type) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("statistics")) {
            if (item.msg.contains("\"val_cid\":\"c_urq7mieh\"") && item.msg.contains("\"event_type\":\"" + type + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** dpmer://unifylogin's account tab, its forgot link, and the choice dialog's row tapped: the screen it starts. */
    private Intent oldScreenChoice(int row) {
        // The old sign-in screen is kept in oldLogin so that tearDown destroys it.
        oldLogin = Robolectric.buildActivity(UnifyLogInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        oldLogin.get().findViewById(R.id.biz_account_login_warning_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.biz_find_account_listview);
        // performItemClick needs the row's view. The view is made from the adapter for that row,
        // and the row number is also passed as the item id.
        choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, row);
        // The old screen starts the find screen without asking for a result, unlike the new one.
        Intent next = shadowOf(oldLogin.get()).getNextStartedActivity();
        assertEquals(FindPassWordActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
