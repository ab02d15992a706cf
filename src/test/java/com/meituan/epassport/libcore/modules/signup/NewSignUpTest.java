package com.meituan.epassport.libcore.modules.signup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The newer sign-up by phone (EPassportSDK.startNewSignUpActivity, here over the app's sign-in
 * screen): the code button has the sign-in service text a code to a number no account holds, and
 * the number with that code, the privacy box ticked, makes a new account named by the number.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSignUpTest {

    /**
     * Typed as the phone and looked up afterwards: the account the sign-up creates must carry this
     * number as its name.
     */
    private static final String PHONE = "13912345678";

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> host;
    private ActivityController<EPassportSignUpActivity> signUp;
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
        // The sign-up screen is destroyed before its host, the reverse of the order they were
        // opened; either stays null if the test failed before building it.
        if (signUp != null) {
            signUp.pause().stop().destroy();
        }
        if (host != null) {
            host.pause().stop().destroy();
        }
        // Clears the stored account, switches the network mock interceptor and debug flag off and
        // stops the server, so nothing from this sign-up carries into the next test.
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aTextedCodeSignsANewNumberUp() throws Exception {
        host = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        EPassportSDK.getInstance().startNewSignUpActivity(host.get());
        // getNextStartedActivity takes the intent the SDK fired from the host; Robolectric does
        // not launch it, so the test builds and sets up the sign-up activity from that intent.
        signUp = Robolectric.buildActivity(EPassportSignUpActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup();
        EPassportSignUpActivity screen = signUp.get();
        EPassportFormEditText phoneForm = screen.findViewById(R.id.user_register_phone);
        EPassportFormEditText codeForm = screen.findViewById(R.id.user_register_captcha);
        phoneForm.setText(PHONE);
        // The code button is found by its label string rather than an id, by searching the code
        // field's own view tree.
        withText(codeForm, app.getString(R.string.epassport_retrieve_code)).performClick();
        // Polls until the server has recorded a code for the number; the hit check that follows
        // fails the test if the code was requested more than once.
        AppStart.idleUntil(() -> server.state().smsCode(PHONE) != null);
        assertEquals(1, server.hits("/gw/account/merchantsignup/sendSmsCode"));

        // Types the very code the server recorded, so the submit is expected to succeed.
        codeForm.setText(server.state().smsCode(PHONE));
        ((CheckBox) screen.findViewById(R.id.cb_privacy_check)).setChecked(true);
        screen.findViewById(R.id.user_register_button_submit).performClick();
        // Waits on both the single sign-up call and the success toast together, since the toast
        // only shows after the server replies.
        AppStart.idleUntil(() -> server.hits("/gw/account/merchantsignup") == 1
                && app.getString(R.string.epassport_register_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PHONE, server.state().findAccountByPhone(PHONE).accountName);
    }

    /**
     * Depth-first search for the first TextView, or subclass such as a Button, whose text equals
     * the given string. The view itself is checked before its children, and children in index
     * order. contentEquals compares characters against any CharSequence, so styled text still
     * matches. Returns null when nothing in the tree matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
