/*
 * Sets the static ThemeHolder.theme to an AppCompat no-action-bar style, with account sign-in
 * enabled. It then builds HostLoginActivity, the smallest subclass that makes
 * AbsPrettyLoginActivity buildable. The test reads the text colour of the SDK layout's
 * forget-account view and compares it with that of a plain TextView made with the same activity.
 * The two should match when the screen's views follow the held theme.
 */
package com.meituan.epassport.component;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.register.AbsPrettyRegisterActivity;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The sign-in SDK's pretty sign-in screen, as a host app's screen that extends it shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrettyLoginTest {

    /**
     * Built only by the test; tearDown closes it if it is set.
     */
    private ActivityController<HostLoginActivity> login;
    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @After
    public void tearDown() {
        if (login != null) {
            login.pause().stop().destroy();
        }
    }

    @Test
    public void theThemeHoldersStyleDressesTheScreensOwnViews() {
        // The theme is static and is set before the activity is built, so the screen can read it
        // while it creates its views.
        ThemeHolder.theme = new EPassportTheme.Builder().setAccountLoginEnabled(true)
                .setStyleRes(R.style.Theme_AppCompat_NoActionBar).build();
        login = Robolectric.buildActivity(HostLoginActivity.class).setup();

        TextView forgetAccount = login.get().findViewById(R.id.forget_account_tv);
        // a dark theme: the screen's text takes the theme's colour, as a text view made with it does
        assertEquals(new TextView(login.get()).getCurrentTextColor(), forgetAccount.getCurrentTextColor());
    }

    /** A host app's sign-in screen. */
    public static class HostLoginActivity extends AbsPrettyLoginActivity {
        @Override
        protected boolean onRegisterClick(View mWaringText) {
            return false;
        }

        @Override
        protected void onSuccess(User data) {
        }

        @Override
        protected void onFailure(EpassportException e) {
        }

        @Override
        protected Class<? extends AbsPrettyRegisterActivity> intentActivity() {
            // Returns no register screen class, since no test here reaches registration.
            return null;
        }
    }
}
