/*
 * Sets wrongPasswords on the demo account and signs in on the older screen. The test waits until a
 * CaptchaDialogFragment holds its dialog and the picture route has been hit once. The first test
 * reads the dialog's captcha_token, looks up the matching code in the server's state, and submits
 * it. It then checks for a second loginv3 request, a reset counter and a signed-in app. The second
 * test listens to the dialog's captchaObservable, presses cancel, and expects a single empty
 * answer. setUp and tearDown save and restore the global login callback, sign out, and reset the
 * stored account, the NV flags and the server.
 */
package com.meituan.epassport.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLogInActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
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
import java.util.Collections;
import java.util.List;

/**
 * The sign-in's picture code (dpmer://unifylogin): after wrong passwords the service asks for the
 * code a picture shows; the dialog loads the picture, and the code typed into it lets the sign-in
 * go on and sign the app in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    /**
     * The global login callback is saved so tearDown can put it back after the sign-in screen may
     * have replaced it.
     */
    private EPassportSDK.ILoginCallback savedCallback;
    private ActivityController<UnifyLogInActivity> login;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedCallback = AccountGlobal.INSTANCE.getLoginCallback();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        if (login != null) {
            login.pause().stop().destroy();
        }
        AccountGlobal.INSTANCE.initLoginCallback(savedCallback);
        app.accountService().logout();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void thePicturesCodeLetsASignInAfterWrongPasswordsGoOn() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // Three wrong passwords on the server's record is the state under which the test expects
        // the server to ask for the picture code.
        demo.wrongPasswords = 3;
        login = Robolectric.buildActivity(UnifyLogInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLogInActivity activity = login.get();
        ((TextView) activity.findViewById(R.id.biz_tv_username)).setText("demo");
        ((TextView) activity.findViewById(R.id.biz_tv_password)).setText(demo.password);
        activity.findViewById(R.id.biz_login_btn_account).performClick();
        // Waiting for both the dialog and exactly one /bizverify/captcha hit means the picture has
        // been requested before the test reads the dialog.
        AppStart.idleUntil(() -> captcha(activity.getSupportFragmentManager()) != null
                && server.hits("/bizverify/captcha") == 1);

        CaptchaDialogFragment dialog = captcha(activity.getSupportFragmentManager());
        // The dialog's captcha_token argument is the key the server filed the picture's code
        // under.
        String code = server.state().captchaCode(dialog.getArguments().getString("captcha_token"));
        dialog.getCaptchaEditText().setText(code);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-in has finished once the account service holds a non-empty edper().
        AppStart.idleUntil(() -> !TextUtils.isEmpty(app.accountService().edper()));

        // Two loginv3 requests: the first, met with the picture code, and the retry that carried
        // it.
        assertEquals(2, server.hits("/bizapi/loginv3"));
        // The server reset the wrong-password count to 0 on the successful sign-in.
        assertEquals(0, demo.wrongPasswords);
        // The app's account service holds the same token as the SDK.
        assertEquals(EPassportSDK.getInstance().getToken(app), app.accountService().edper());
    }

    @Test
    public void cancellingThePicturesCodeEndsTheWaitingSignIn() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        demo.wrongPasswords = 3;
        login = Robolectric.buildActivity(UnifyLogInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLogInActivity activity = login.get();
        ((TextView) activity.findViewById(R.id.biz_tv_username)).setText("demo");
        ((TextView) activity.findViewById(R.id.biz_tv_password)).setText(demo.password);
        activity.findViewById(R.id.biz_login_btn_account).performClick();
        AppStart.idleUntil(() -> captcha(activity.getSupportFragmentManager()) != null
                && server.hits("/bizverify/captcha") == 1);

        CaptchaDialogFragment dialog = captcha(activity.getSupportFragmentManager());
        List<String> answers = new ArrayList<>();
        // The subscription is made before the click, so the answer sent on cancel is caught in the
        // list.
        dialog.captchaObservable().subscribe(answers::add);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's queued work, so the cancel has been handled before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // the cancel button cancels: the waiting sign-in is told with an empty code
        assertEquals(Collections.singletonList(""), answers);
    }

    /** The picture-code dialog the sign-in shows, once the screen's fragments hold it. */
    private static CaptchaDialogFragment captcha(FragmentManager manager) {
        // Depth-first over the fragments and each added fragment's child manager; the first
        // CaptchaDialogFragment that already has its Dialog wins.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof CaptchaDialogFragment && ((CaptchaDialogFragment) f).getDialog() != null) {
                return (CaptchaDialogFragment) f;
            }
            // Null entries and fragments that are not added are skipped before their child
            // managers are read.
            CaptchaDialogFragment inner = f == null || !f.isAdded() ? null : captcha(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
