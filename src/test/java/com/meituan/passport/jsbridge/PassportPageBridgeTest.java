package com.meituan.passport.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PassportAnswers;
import com.dianping.titans.js.PageCalls;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.oauth.OauthLoginActivity;
import com.sankuai.meituan.oauth.OauthResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A web page in the app's web screen (dpmer://web) calling the passport's bridge method the app
 * names to ServiceLoader: meituan.updateWeixinAvatar takes the signed-in user's avatar again from
 * WeChat, through the OAuth sign-in screen and the passport service; meituan.getUIConfig tells the
 * page passport's colours. The OAuth sign-in screen is the stand-in, which hands back only a test's authorisation.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportPageBridgeTest {
    private static final String PAGE = "https://e.merchant.example/merchant/profile.html";

    private MerchantApiServer server;
    private Context savedContext;
    private NovaTitansActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Saved before any screen is built, because the passport screens can set ContextHolder,
        // and tearDown puts this value back.
        savedContext = ContextHolder.getContext();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Seeds the WeChat account wx-open-7 with token wx-token-7 and the avatar URL the success
        // test looks for in userInfo.
        server.<PassportAnswers>answers(PassportAnswers.class)
                .wechatAccount("wx-open-7", "wx-token-7", "小林", "https://img.example/avatar/7.png");
        // The merchant account service is given an edper before the web screen starts; tearDown's
        // accountService().logout() is its counterpart.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        // After setup() the fragment's view exists, and layout_webview is the WebView the bridge
        // calls run in.
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        UserCenter.getInstance(activity).logout();
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        ContextHolder.setContext(savedContext);
        // Resetting the static authorisation keeps one test's OAuth result from being handed to
        // the next test's OAuth screen.
        OauthLoginActivity.authorise(null);
    }

    private void signIn() {
        User user = new User();
        user.id = 7;
        user.token = "pp-token-7";
        // Only the id and token are set; the avatar and nickname the page gets come from the
        // server's WeChat account, not from this User.
        UserCenter.getInstance(activity).setUser(user, 300);
    }

    /** The page asks; the OAuth screen it opens answers with the WeChat account's token and openid. */
    private void authoriseWith(String accessToken) {
        // The authorisation is set before the request, because the OAuth screen reads it only when
        // it is built inside oauthScreenAnswers.
        OauthLoginActivity.authorise(new OauthResult("weixin", accessToken, "wx-open-7"));
        // Callback id "1" is the one answerWhenGiven waits for and reads.
        PageCalls.request(webView, "meituan.updateWeixinAvatar", "{}", "1");
        oauthScreenAnswers();
    }

    /** The OAuth screen the page opened (found by the manifest) runs and hands the page its result. */
    private void oauthScreenAnswers() {
        ShadowActivity.IntentForResult oauth = shadowOf(activity).getNextStartedActivityForResult();
        // resolveActivity goes through the manifest, so the intent must really reach
        // OauthLoginActivity rather than just name some class.
        assertEquals(OauthLoginActivity.class.getName(), activity.getPackageManager().resolveActivity(oauth.intent, 0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(OauthLoginActivity.class, oauth.intent).setup().get();
        // receiveResult hands the screen's result code and intent to the web activity as
        // onActivityResult would, using the original intent so the request code matches.
        shadowOf(activity).receiveResult(oauth.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private JSONObject answerWhenGiven() throws Exception {
        // String.valueOf turns a null last-loaded URL into "null" so the check cannot throw before
        // any load; matching callback('1' ties the wait to this call's id.
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("callback('1'"));
        return PageCalls.answer(webView, "window.DPApp.callback", "1");
    }

    @Test
    public void signedInUserTakesTheAvatarAgainFromWechat() throws Exception {
        signIn();
        authoriseWith("wx-token-7");

        JSONObject answer = answerWhenGiven();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        assertEquals(true, answer.getString("userInfo").contains("https://img.example/avatar/7.png"));
    }

    @Test
    public void aStaleWechatTokenIsRefusedWithTheServiceMessage() throws Exception {
        signIn();
        // wx-token-old is not the token seeded for wx-open-7, so the service refuses it and its
        // message is expected to reach the page as errorMsg.
        authoriseWith("wx-token-old");

        JSONObject answer = answerWhenGiven();
        assertEquals("fail", answer.getString("status"));
        assertEquals("微信授权已失效，请重新授权", answer.getString("errorMsg"));
    }

    /** meituan.loginByQQ: the QQ authorisation bound to a passport user signs that user in. */
    @Test
    public void aPageSignsInWithQQ() throws Exception {
        server.<PassportAnswers>answers(PassportAnswers.class)
                .user(9, "小周", "13800000009", "pw-9")
                .oauthAccount("tencent", "qq-open-9", "qq-token-9", "小周的QQ", 9);
        OauthLoginActivity.authorise(new OauthResult("tencent", "qq-token-9", "qq-open-9"));
        PageCalls.request(webView, "meituan.loginByQQ", "{}", "1");
        oauthScreenAnswers();

        JSONObject answer = answerWhenGiven();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        // The key is read exactly as "succeed, userid: "; its value must be user 9, the owner of
        // the QQ account.
        assertEquals(9, answer.getLong("succeed, userid: "));
        assertEquals(9, UserCenter.getInstance(activity).getUser().id);
        assertEquals(true, UserCenter.getInstance(activity).isLogin());
    }

    /** No WeChat app here: with no authorisation the OAuth screen hands back "cancelled", and the page hears it. */
    @Test
    public void withoutAnAuthorisationTheWechatSignInIsCancelled() throws Exception {
        // No authorise call precedes this request, so the OAuth screen has no result to give, and
        // the page is expected to get the cancelled message.
        PageCalls.request(webView, "meituan.loginByWechat", "{}", "1");
        oauthScreenAnswers();

        JSONObject answer = answerWhenGiven();
        assertEquals("fail", answer.getString("status"));
        assertEquals("微信授权已取消", answer.getString("errorMsg"));
    }

    /** After a WeChat sign-in (user 10), the page's avatar call's result answers only that call: user 10 stays. */
    @Test
    public void aSecondPassportCallAnswersOnlyItself() throws Exception {
        // Two WeChat accounts are seeded: wx-open-10 belongs to user 10 for the sign-in, and
        // wx-open-7 belongs to user 8 for the later avatar call.
        server.<PassportAnswers>answers(PassportAnswers.class).user(10, "小李", "13800000010", "pw-10")
                .user(8, "小王", "13800000008", "pw-8").oauthAccount("weixin", "wx-open-10", "wx-token-10", "小李", 10)
                .oauthAccount("weixin", "wx-open-7", "wx-token-7", "小林", 8);
        OauthLoginActivity.authorise(new OauthResult("weixin", "wx-token-10", "wx-open-10"));
        // Callback id "0" keeps the sign-in's answer apart from the avatar call's "1" that
        // answerWhenGiven waits for.
        PageCalls.request(webView, "meituan.loginByWechat", "{}", "0");
        oauthScreenAnswers();
        // Waiting for the sign-in to finish first makes the avatar call run while user 10 is
        // signed in.
        AppStart.idleUntil(() -> UserCenter.getInstance(activity).isLogin());
        authoriseWith("wx-token-7");

        assertEquals("success", answerWhenGiven().getString("status"));
        // Exactly one hit on the OAuth login path shows that the avatar call's OAuth result did
        // not sign in again, which would have switched the user to 8.
        assertEquals(1, server.hits("/account/api/user/login/oauth"));
        assertEquals(10, UserCenter.getInstance(activity).getUser().id);
    }

    /**
     * meituan.bindQQ: a QQ account bound to another user moves to the signed-in user once the user
     * confirms it in the dialog the passport shows.
     */
    @Test
    public void aPageBindsAQQAccountHeldByAnotherUserOnceConfirmed() throws Exception {
        PassportAnswers passport = server.<PassportAnswers>answers(PassportAnswers.class)
                .user(7, "小林", "13800000007", "pw-7").user(8, "小王", "13800000008", "pw-8")
                .oauthAccount("tencent", "qq-open-8", "qq-token-8", "老王的QQ", 8);
        User user = new User();
        user.id = 7;
        user.token = passport.session(7);
        UserCenter.getInstance(activity).setUser(user, 200);
        OauthLoginActivity.authorise(new OauthResult("tencent", "qq-token-8", "qq-open-8"));
        PageCalls.request(webView, "meituan.bindQQ", "{}", "1");
        oauthScreenAnswers();

        // The "tips" confirm dialog is shown before anything is bound; the next assert checks that
        // the QQ account still belongs to user 8 at that point.
        AppStart.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tips") != null);
        android.support.v4.app.DialogFragment tips =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tips");
        assertEquals(8, passport.oauthUser("tencent", "qq-open-8"));
        // Clicking agree on the dialog's own view is what lets the bind go on; the account then
        // belongs to user 7.
        tips.getView().findViewById(R.id.passport_warning_agree).performClick();

        JSONObject answer = answerWhenGiven();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        assertEquals("老王的QQ", answer.getString("nickname"));
        assertEquals(7, passport.oauthUser("tencent", "qq-open-8"));
    }

    /** meituan.getUIConfig: the page is told the colours of passport's screens. */
    @Test
    public void aPageIsToldThePassportColours() throws Exception {
        PageCalls.request(webView, "meituan.getUIConfig", "{}", "1");

        JSONObject answer = answerWhenGiven();
        assertEquals(answer.toString(), "success", answer.getString("status"));
        // The expected colours are fixed hex strings, #FFB000 for themeColor and #666666 for
        // textColor, compared as text including case.
        assertEquals("#FFB000", answer.getString("themeColor"));
        assertEquals("#666666", answer.getString("textColor"));
    }

    @Test
    public void withoutASignedInUserThePageIsAskedToSignIn() throws Exception {
        PageCalls.request(webView, "meituan.updateWeixinAvatar", "{}", "1");

        // With no signed-in user no OAuth screen is started at all, and the answer is read without
        // idling, so the refusal is delivered before request returns.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        JSONObject answer = PageCalls.answer(webView, "window.DPApp.callback", "1");
        assertEquals("fail", answer.getString("status"));
        assertEquals("请登录", answer.getString("errorMsg"));
    }
}
