package com.dianping.merchant.main.activity.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dianping.base.app.DPApplication;
import com.dianping.channel.ChannelApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.account.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @After
    public void tearDown() {
        // The account service is reached through a static instance, so a token set by one test
        // would otherwise make the next splash route as signed in.
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void freshInstallRoutesToLoginAfterTheFade() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ChannelApplication);
        // The flavor is read from the preferences file named after the package; a missing key
        // yields null, which would fail here.
        assertEquals("common", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("buildFlavor", null));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.screen));
        // Routing runs only after the splash's timed delay, so the test clock is moved one second
        // ahead; without it no activity has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Pops the most recent start from the shadow's queue, so a second call would not return
        // the same intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://login"), next.getData());
        assertTrue(splash.isFinishing());
        ResolveInfo screen = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(LoginActivity.class.getName(), screen.activityInfo.name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void savedAccountRoutesToUnifyLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the splash built next already sees the stored account
        // name when it decides where to go.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("history_account_", "shop01").commit();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(Uri.parse("dpmer://unifylogin"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void signedInRoutesToTheLaunchPageAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Only a session token is stored; that alone is enough for the splash to treat the user as
        // signed in and skip both sign-in screens.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(Uri.parse("dpmer://launch"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(splash.isFinishing());
    }
}
