package com.meituan.epassport.libcore.modules.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.plugins.callbacks.SmsResultCallback;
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

/**
 * The voice-code sign-in dialog over the app's sign-in screen (dpmer://unifylogin): the code
 * button has the sign-in service call the phone with a code, and the number with that code signs
 * the phone's account in; a wrong code signs no one in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLoginTest {

    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> login;
    /**
     * One-slot holders written by the dialog's callback; each stays null until its method fires,
     * which is what the tests poll for.
     */
    private final User[] signedIn = new User[1];
    private final Throwable[] failed = new Throwable[1];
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
        // The plugin registry's account callback is cleared along with the stored account, and the
        // network mock and debug flag are switched off, so nothing from this test reaches the
        // next.
        PluginRegistry.getInstance().clearAccountCallback();
        AccountStore.clearAccount(app);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aVoiceCodeSignsThePhonesAccountIn() throws Exception {
        // The phone comes from the server's own demo account, so the code sent to it can be read
        // back from server state below.
        String phone = server.state().findAccount("demo").phoneNo;
        View dialog = openVoiceLogin(phone);
        ((EditText) dialog.findViewById(R.id.sms_code)).setText(server.state().smsCode(phone));
        dialog.findViewById(R.id.mobile_controller_btn).performClick();
        // Polls until onLoginSuccess has stored a user.
        AppStart.idleUntil(() -> signedIn[0] != null);

        assertEquals("demo", signedIn[0].getLogin());
        // The token the SDK now holds must map to a server session for demo, showing the sign-in
        // reached the server and not only the callback.
        assertEquals("demo", server.state().session(EPassportSDK.getInstance().getToken(app)).accountName);
    }

    @Test
    public void aWrongVoiceCodeSignsNoOneIn() throws Exception {
        String phone = server.state().findAccount("demo").phoneNo;
        View dialog = openVoiceLogin(phone);
        ((EditText) dialog.findViewById(R.id.sms_code)).setText("0" + server.state().smsCode(phone));
        // The leading 0 makes the typed code one character longer than the one sent, e.g. a sent
        // 4821 becomes 04821, so it cannot match.
        dialog.findViewById(R.id.mobile_controller_btn).performClick();
        // Waits for onFailure instead; the hit count then shows the wrong code still went to the
        // server rather than being stopped in the dialog.
        AppStart.idleUntil(() -> failed[0] != null);

        assertEquals(1, server.hits("/bizapi/mobileLoginViaVoiceV2"));
        assertNull(signedIn[0]);
    }

    /** Opens the dialog over the sign-in screen, types the phone and has the code called to it. */
    private View openVoiceLogin(String phone) throws Exception {
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        // The test requires of to report true before going on; both callback methods store into
        // the shared holders and return true.
        assertTrue(EPassportVoiceLoginFragment.of(activity.getSupportFragmentManager(), null, new SmsResultCallback() {
            @Override
            public boolean onLoginSuccess(User user) {
                signedIn[0] = user;
                return true;
            }

            @Override
            public boolean onFailure(Throwable error) {
                failed[0] = error;
                return true;
            }
        }));
        // Runs pending main-looper tasks so the fragment is added and has a view before it is
        // looked up by its tag, the fragment's simple class name.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager()
                .findFragmentByTag(EPassportVoiceLoginFragment.class.getSimpleName()).getView();
        ((EditText) dialog.findViewById(R.id.phone_number)).setText(phone);
        dialog.findViewById(R.id.button_getCode).performClick();
        // Waits for the server to record a code for the phone, then requires exactly one
        // voice-code send for it.
        AppStart.idleUntil(() -> server.state().smsCode(phone) != null);
        assertEquals(1, server.hits("/bizverify/sendMobileLoginVoiceCode"));
        return dialog;
    }
}
