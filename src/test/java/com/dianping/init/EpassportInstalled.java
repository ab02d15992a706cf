/*
 * JUnit rule that saves five sign-in SDK globals (the SDK context, ThemeHolder's theme, the AES
 * key, V2SdkDelegate's application and BizThemeManager's theme), then runs EpassportInit on the
 * Robolectric application before each test. after writes those five back, so a test that declares
 * it as a @Rule does not pass them on to later tests.
 */
package com.dianping.init;

import android.app.Application;
import android.content.Context;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AESUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs EpassportInit on the app for a test, as the app's start does, and puts back the sign-in
 * SDK's globals it sets when the test ends.
 */
public class EpassportInstalled extends ExternalResource {

    private Context savedContext;
    private EPassportTheme savedTheme;
    private String savedKey;
    private Context savedApplication;
    private EPassportTheme savedBizTheme;

    @Override
    protected void before() {
        savedContext = EPassportSDK.getInstance().getContext();
        savedTheme = ThemeHolder.theme;
        savedKey = AESUtil.key;
        savedApplication = V2SdkDelegate.application;
        savedBizTheme = BizThemeManager.THEME;
        // Saving comes first, so the values written back are those from before this init.
        new EpassportInit().init((Application) RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        EPassportSDK.getInstance().setContext(savedContext);
        ThemeHolder.theme = savedTheme;
        AESUtil.key = savedKey;
        V2SdkDelegate.application = savedApplication;
        BizThemeManager.THEME = savedBizTheme;
    }
}
