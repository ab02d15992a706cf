package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AESUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * EpassportInit on the manifest's Application: the sign-in SDK is installed with the app's theme
 * and its EpassportEnv, and the saved-password seed is the install's own.
 */
@RunWith(RobolectricTestRunner.class)
public class EpassportInitTest {

    private MerApplication app;
    private Context savedContext;
    private EPassportTheme savedTheme;
    private String savedKey;

    @Before
    public void setUp() {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedContext = EPassportSDK.getInstance().getContext();
        savedTheme = ThemeHolder.theme;
        savedKey = AESUtil.key;
    }

    @After
    public void tearDown() {
        EPassportSDK.getInstance().setContext(savedContext);
        ThemeHolder.theme = savedTheme;
        AESUtil.key = savedKey;
    }

    @Test
    public void installsTheSdkWithTheAppsThemeAndKeepsOneSeedPerInstall() {
        new EpassportInit().init(app);

        assertSame(app, EPassportSDK.getInstance().getContext());
        assertEquals(R.style.AppThemeActionBar, ThemeHolder.theme.getStyleRes());
        assertEquals(new MerApplication.EpassportEnv().getAppKey(), AccountGlobal.INSTANCE.getAccountParams().getAppKey());
        String seed = AESUtil.key;
        assertFalse(seed.isEmpty());

        // a second start of the app finds the same seed, so passwords saved before still open
        String saved = AESUtil.encrypt(seed, "demo123");
        AESUtil.key = null;
        new EpassportInit().init(app);
        assertEquals(seed, AESUtil.key);
        assertEquals("demo123", AESUtil.decrypt(AESUtil.key, saved));
    }
}
