package com.meituan.fd.xiaodai.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.XiaodaiAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.fd.xiaodai.adapter.BasicAdapter;
import com.meituan.fd.xiaodai.adapter.IAnalysis;
import com.meituan.fd.xiaodai.adapter.IKNB;
import com.meituan.fd.xiaodai.adapter.ThemeConfig;
import com.meituan.fd.xiaodai.adapter.jla.JLAService;
import com.meituan.fd.xiaodai.base.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/**
 * The small-loan sign-in as the loan site's /login link opens it (the login action, with the phone
 * the site knows), against the loan server's stand-in: the adapter is set the way the loan
 * component's init sets it (its theme, and the JLA network service on the chosen host; the host's
 * analysis and web container are not used here). A code is sent to the phone, and signing in with it keeps
 * the token and opens the loan site; a wrong code shows the server's message and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaodaiLoginTest {
    private static final String PHONE = "13800138000";
    private MerchantApiServer server;
    private Map<String, String> sentCodes;

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        sentCodes = server.answers(XiaodaiAnswers.class);
        ApiClient client = ApiClient.getInstance();
        client.init(RuntimeEnvironment.getApplication());
        client.setCurrentUrl(server.baseUrl());
        ThemeConfig theme = new ThemeConfig.ThemeConfigBuilder()
                .imgBack(R.mipmap.jla_xiaodai_ic_back)
                .titleGravity(Gravity.CENTER)
                .build();
        // The analysis and web container are proxies that fail when called, which proves the
        // sign-in never uses them.
        client.setAdapter(new BasicAdapter(theme, new JLAService(client.getHost(), new ArrayList<>()), unused(IAnalysis.class), unused(IKNB.class)));
    }

    @After
    public void tearDown() {
        ApiClient.getInstance().setAdapter(null);
        server.stop();
    }

    private static <T> T unused(Class<T> type) {
        // Every call on the proxy throws AssertionError with the method's name, including equals,
        // hashCode and toString, which Proxy also routes to the handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            throw new AssertionError("not used by the sign-in: " + m.getName());
        }));
    }

    private ActivityController<LoginActivity> openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.meituan.fd.xiaodai.login");
        intent.putExtra("phone", PHONE);
        intent.setPackage(app.getPackageName());
        // Resolving the action through the package manager checks the manifest's routing to this
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), intent.resolveActivity(app.getPackageManager()).getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private String requestCode(LoginActivity login) throws InterruptedException {
        login.findViewById(R.id.txt_get_verify_code).performClick();
        // The wait needs both the stored code and the success toast, so it ends only after the
        // screen has handled the reply.
        AppStart.idleUntil(() -> sentCodes.containsKey(PHONE) && "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        return sentCodes.get(PHONE);
    }

    @Test
    public void signInWithTheCodeSentKeepsTheTokenAndOpensTheLoanSite() throws Exception {
        LoginActivity login = openLogin().get();
        // The login button stays disabled until a code is typed.
        assertFalse(login.findViewById(R.id.txt_login).isEnabled());
        String code = requestCode(login);

        ((EditText) login.findViewById(R.id.edit_verify_code)).setText(code);
        assertTrue(login.findViewById(R.id.txt_login).isEnabled());
        login.findViewById(R.id.txt_login).performClick();
        // The screen finishes after a successful sign-in, which ends the wait.
        AppStart.idleUntil(login::isFinishing);

        Intent site = shadowOf(login).getNextStartedActivity();
        assertEquals("loanapp://loan.example/app_index?url=" + URLEncoder.encode(server.baseUrl()), site.getDataString());
        assertNotNull(ApiClient.getInstance().getFdToken());
        // The phone is kept in the same preferences entry that the site's sign-out later reads and
        // removes.
        assertEquals(PHONE, login.getSharedPreferences("XIAODAI_USER_INFO_PRE", Context.MODE_PRIVATE)
                .getString("USER_INFO_MOBILE_KEY", null));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = openLogin().get();
        String code = requestCode(login);

        ((EditText) login.findViewById(R.id.edit_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.txt_login).performClick();
        AppStart.idleUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed sign-in must leave no token.
        assertEquals(null, ApiClient.getInstance().getFdToken());
    }

    @Test
    public void aCodeCanBeAskedForAgainOnceTheCountdownHasRunOut() throws Exception {
        LoginActivity login = openLogin().get();
        requestCode(login);
        // Advancing the main looper by 61 seconds runs out the send button's countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        EditText phone = login.findViewById(R.id.edit_phone);
        phone.setText(PHONE.substring(1));
        // Changing the phone text away and back makes the screen recompute whether the send button
        // is enabled.
        phone.setText(PHONE);
        assertTrue(login.findViewById(R.id.txt_get_verify_code).isEnabled());
    }

    @Test
    public void aWrongPictureCodeLetsTheCodeBeAskedForAgainAtOnce() throws Exception {
        LoginActivity login = openLogin().get();
        for (int i = 0; i < 2; i++) {
            // The toast is reset before each request, so requestCode's toast check cannot match
            // the previous request's toast.
            ShadowToast.reset();
            requestCode(login);
        }
        View getCode = login.findViewById(R.id.txt_get_verify_code);
        // After two sends, the third request brings up the picture-code step.
        getCode.performClick();
        AppStart.idleUntil(() -> login.findViewById(R.id.lay_img_verify).getVisibility() == View.VISIBLE);

        ((EditText) login.findViewById(R.id.edit_img_verify_code)).setText("abcd");
        getCode.performClick();
        AppStart.idleUntil(() -> "图片验证失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed picture check, the send button is enabled again at once, with no
        // countdown.
        assertTrue(getCode.isEnabled());
    }
}
