/*
 * Drives sign-up under Robolectric against a MerchantApiServer. The first test signs in by phone
 * with a number the server holds no account for. It follows the dialog's negative button to the
 * register screen, requests a new code, enters it and a password, and checks the server now holds
 * an account named by that number. The second opens the register screen directly with demo's
 * phone. It checks that registering is refused with a toast and the phone still has exactly one
 * account.
 */
package com.meituan.epassport.libcore.modules.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.core.view.CountdownButton;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing up from the app's sign-in screen (dpmer://unifylogin): a phone that holds no account
 * hears so at the phone sign-in, whose dialog opens the register screen; there the number, a code
 * texted to it and a password make the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A number no account on the server uses; the first test relies on that both to get the
     * no-account dialog and to register it.
     */
    private static final String PHONE = "13700000007";

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> login;
    private ActivityController<EPassportRegisterActivity> register;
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
        // The register screen, opened from the sign-in screen, is destroyed first.
        if (register != null) {
            register.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        PluginRegistry.getInstance().clearAccountCallback();
        AccountStore.clearAccount(app);
        server.stop();
    }

    @Test
    public void aPhoneWithNoAccountSignsUpFromThePhoneSignIn() throws Exception {
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        ((EPassportFormEditText) activity.findViewById(R.id.ep_input_mobile)).setText(PHONE);
        EPassportFormEditText codeForm = activity.findViewById(R.id.ep_input_smscode);
        // find walks the code form's views for the send-code button.
        find(codeForm, CountdownButton.class).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(PHONE) != null);
        codeForm.setText(server.state().smsCode(PHONE));
        activity.findViewById(R.id.mobile_login_btn).performClick();
        // The no-account result shows as an AlertDialog. ProgressDialog, an AlertDialog subclass,
        // is excluded so the loading dialog does not end the wait.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button opens the register screen, recorded as the sign-in screen's
        // next started activity.
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EPassportRegisterActivity.class.getName(), next.getComponent().getClassName());
        register = Robolectric.buildActivity(EPassportRegisterActivity.class, next).setup();
        EPassportRegisterActivity screen = register.get();
        ((EditText) screen.findViewById(R.id.register_phone_input)).setText(PHONE);
        // The server still holds the code sent for the sign-in. It is kept so the wait below can
        // tell the register code apart from it.
        String loginCode = server.state().smsCode(PHONE);
        screen.findViewById(R.id.button_getCode).performClick();
        // Waiting only for a non-null code would pass at once on the old code. The wait therefore
        // also needs the register send endpoint hit once and the stored code changed.
        AppStart.idleUntil(() -> server.hits("/bizverify/sendSmsCode") == 1 && !loginCode.equals(server.state().smsCode(PHONE)));
        ((EditText) screen.findViewById(R.id.sms_code)).setText(server.state().smsCode(PHONE));
        ((EditText) screen.findViewById(R.id.password)).setText("newshop1");
        screen.findViewById(R.id.register_btn).performClick();
        // The register screen finishes once the account is made, and the server is read only after
        // that.
        AppStart.idleUntil(screen::isFinishing);

        // Looked up by the phone, the new account carries the number as its name and the typed
        // password.
        MerchantApiState.Account account = server.state().findAccount(PHONE);
        assertEquals(PHONE, account.accountName);
        assertEquals("newshop1", account.password);
    }

    @Test
    public void aPhoneThatHoldsAnAccountIsNotSignedUpAgain() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        // Built with Robolectric's default intent rather than from the sign-in flow.
        register = Robolectric.buildActivity(EPassportRegisterActivity.class).setup();
        EPassportRegisterActivity screen = register.get();
        ((EditText) screen.findViewById(R.id.register_phone_input)).setText(phone);
        screen.findViewById(R.id.button_getCode).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.sms_code)).setText(server.state().smsCode(phone));
        ((EditText) screen.findViewById(R.id.password)).setText("newshop1");
        screen.findViewById(R.id.register_btn).performClick();
        // The refusal appears as a toast, and the wait ends only when the latest toast has exactly
        // this text.
        AppStart.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        // The screen stays open and the phone still has exactly one account, so nothing was
        // registered.
        assertFalse(screen.isFinishing());
        assertEquals(1, server.state().accountsByPhone(phone).size());
    }

    /**
     * Same depth-first search as in the phone sign-in tests: the view itself first, then its
     * descendants in child order, and null when nothing matches.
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
