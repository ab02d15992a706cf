/*
 * Exercises the phone tab of the unifylogin screen against the MerchantApiServer. A code is
 * requested by text or by voice call, read back from the server's state for the phone and typed
 * in. The sign-in is then checked through the token the SDK stores and the session the server
 * holds for it. Two more cases cover several accounts on one phone, where an account-chooser
 * fragment appears and the chosen row decides the session, and a number under another calling
 * code, which ends in an error dialog with no screen started. find and chooser locate widgets and
 * fragments nested inside the screen's views and fragment managers.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginFakeActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.libcore.modules.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone tab of the app's sign-in screen (dpmer://unifylogin): the code button has the sign-in
 * service text a code to the account's phone, and the number with that code signs the account in;
 * when the phone holds several accounts, the one chosen from the service's list is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> login;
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
        if (login != null) {
            login.pause().stop().destroy();
        }
        PluginRegistry.getInstance().clearAccountCallback();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aTextedCodeSignsThePhonesAccountIn() throws Exception {
        // The number comes from the server's demo account, so the code is sent to, and stored
        // under, that number.
        String phone = server.state().findAccount("demo").phoneNo;
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.ep_input_mobile)).setText(phone);
        EPassportFormEditText codeForm = activity.findViewById(R.id.ep_input_smscode);
        // The send-code button sits inside the code form's own view tree, so find walks the tree
        // for it instead of looking it up by id.
        CountdownButton sendCode = find(codeForm, CountdownButton.class);
        sendCode.performClick();
        // Both conditions must hold: the server has stored a code, and the button has gone
        // disabled, which shows its countdown has started.
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null && !sendCode.isEnabled());
        assertEquals(1, server.hits("/gw/login/sendSmsCode"));

        codeForm.setText(server.state().smsCode(phone));
        activity.findViewById(R.id.mobile_login_btn).performClick();
        // Signing in ends with the screen starting the next activity. peek leaves that intent for
        // getNextStartedActivity below.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnifyLoginFakeActivity.class.getName(), next.getComponent().getClassName());
        // The token the SDK stores after sign-in must be the key of a server session, and that
        // session must be demo's.
        String token = EPassportSDK.getInstance().getToken(app);
        assertNotNull(server.state().session(token));
        assertEquals("demo", server.state().session(token).accountName);
    }

    @Test
    public void aCodeReadOutInACallSignsThePhonesAccountIn() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.ep_input_mobile)).setText(phone);
        activity.findViewById(R.id.tv_voice_login).performClick();
        // The voice path stores its code under the same smsCode lookup, so the same wait works.
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null);
        assertEquals(1, server.hits("/gw/login/sendVoiceCode"));
        // Zero text requests show the voice link did not also go through the text endpoint.
        assertEquals(0, server.hits("/gw/login/sendSmsCode"));

        ((EPassportFormEditText) activity.findViewById(R.id.ep_input_smscode)).setText(server.state().smsCode(phone));
        activity.findViewById(R.id.mobile_login_btn).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
    }

    @Test
    public void theAccountChosenAmongThePhonesAccountsIsSignedIn() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        // A second account on demo's phone makes the phone sign-in match two accounts, which is
        // what brings up the chooser.
        server.state().addAccount(new MerchantApiState.Account(5002, 1001, "second", "second123", phone));
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.ep_input_mobile)).setText(phone);
        EPassportFormEditText codeForm = activity.findViewById(R.id.ep_input_smscode);
        find(codeForm, CountdownButton.class).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null);
        codeForm.setText(server.state().smsCode(phone));
        activity.findViewById(R.id.mobile_login_btn).performClick();
        // The chooser may sit in a nested fragment manager, and it only counts once its view
        // exists.
        AppStart.idleUntil(() -> chooser(activity.getSupportFragmentManager()) != null);

        RecyclerView accounts = chooser(activity.getSupportFragmentManager()).getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = accounts.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Row 1 is built and bound through the adapter directly rather than read from the laid-out
        // list. That way the test does not depend on the RecyclerView having laid out its
        // children.
        RecyclerView.ViewHolder row = adapter.createViewHolder(accounts, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        // The name check makes sure the click below lands on the added account.
        assertEquals("second", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        row.itemView.performClick();
        // Choosing a row signs in and closes the sign-in screen; the session is only read after
        // that.
        AppStart.idleUntil(activity::isFinishing);

        // The stored token must belong to the chosen account, not the other one listed.
        assertEquals("second", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
    }

    /** The account chooser the phone sign-in opens, once the screen's fragments hold it. */
    private static EPassportChoseAccountFragment chooser(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            // A chooser without a view yet is passed over, since the test reads its list from that
            // view.
            if (f instanceof EPassportChoseAccountFragment && f.getView() != null) {
                return (EPassportChoseAccountFragment) f;
            }
            // Null entries and fragments that are not added are skipped. Every other fragment has
            // its child manager searched depth-first, so a chooser nested at any depth is found.
            EPassportChoseAccountFragment inner = f == null || !f.isAdded() ? null : chooser(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        // Returns null while no chooser is showing, which keeps idleUntil polling.
        return null;
    }

    /** The calling code picked on the phone tab goes with the number: the account's digits under +852 are no account's phone. */
    @Test
    public void theAccountsNumberUnderAnotherCallingCodeSignsNoOneIn() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        EPassportFormEditText mobileForm = activity.findViewById(R.id.ep_input_mobile);
        // The calling-code drop-down is found inside the mobile form's view tree, the same way as
        // the send button.
        EPassportDropDown codes = find(mobileForm, EPassportDropDown.class);
        codes.performClick();
        // The code list opens in a PopupWindow, which Robolectric tracks on the application's
        // shadow.
        AppStart.idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.drop_down_list_view);
        // Builds row 2 through the list's adapter and clicks it; the assertion below checks that
        // this row set +852.
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals("+852", codes.getText().toString());

        // The same digits as demo's phone, now under +852.
        mobileForm.setText(phone);
        EPassportFormEditText codeForm = activity.findViewById(R.id.ep_input_smscode);
        find(codeForm, CountdownButton.class).performClick();
        // The server still issues a code it can look up by the bare digits, so the flow goes on to
        // the sign-in request.
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null);
        codeForm.setText(server.state().smsCode(phone));
        activity.findViewById(R.id.mobile_login_btn).performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded here. Otherwise the
        // loading dialog shown during the request would end the wait early.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        // No screen was started, which means nobody signed in.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * Depth-first, pre-order search: returns the view itself if it matches, else the first match
     * among its descendants in child order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
