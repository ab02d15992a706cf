package com.meituan.passport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PassportAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.passport.ManagerHolder;
import com.meituan.passport.UserCenter;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.country.SelectCountryCodeActivity;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DualTokenParams;
import com.meituan.passport.pojo.request.FaceLoginParams;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.request.PairParams;
import com.meituan.passport.pojo.request.PasswordLoginParams;
import com.meituan.passport.pojo.request.RegisterParams;
import com.meituan.passport.pojo.request.ResponseTicketParams;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.pojo.request.ThirdPartyLoginParams;
import com.meituan.passport.pojo.request.TokenCollectParams;
import com.meituan.passport.pojo.request.VerifyCodeParams;
import com.meituan.passport.pojo.request.YodaRequest;
import com.meituan.passport.pojo.response.FaceCollectResult;
import com.meituan.passport.pojo.response.FaceLoginApplyResult;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.successcallback.DefaultSuccessCallback;
import com.meituan.passport.yoda.YodaVerifier;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The consumer passport's sign-ins, as its screens run them: the services the passport's
 * ServiceProvider (ManagerHolder) gives by type, on a passport screen, against the passport service
 * stand-in: by password (given no callback it signs the user in and closes the screen), by texted
 * code (and after a risk check), a password reset after the code check, the carriers' one-tap
 * sign-in, by an identity check's ticket, by a session shared from another app, a mobile bound to a
 * WeChat account, turning face sign-in on, signing in by face, the face sign-in offer after a
 * sign-in, and the logout report.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportSignInTest {

    private MerchantApiServer server;
    private Context savedContext;
    private SelectCountryCodeActivity screen;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        savedContext = ContextHolder.getContext();
        server = new MerchantApiServer().start().useAsAppMockServer();
        server.<PassportAnswers>answers(PassportAnswers.class).user(5, "小陈", "13800000005", "secret-5");
        screen = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserCenter.getInstance(screen).logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        ContextHolder.setContext(savedContext);
    }

    private void signIn(String number, String password) {
        PasswordLoginParams params = new PasswordLoginParams();
        params.mobile = ParamHolder.of(mobile(number));
        params.password = ParamHolder.of(password);
        ServiceTask<PasswordLoginParams, ?> task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_ACCOUNT_LOGIN);
        task.setActivity(screen);
        task.setRequest(params);
        task.submit();
    }

    @Test
    public void theRightPasswordSignsTheUserIn() throws Exception {
        signIn("13800000005", "secret-5");

        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        assertEquals(5, UserCenter.getInstance(screen).getUser().id);
        assertEquals("13800000005", UserCenter.getInstance(screen).getUser().mobile);
        assertTrue(screen.isFinishing());
    }

    private static Mobile mobile(String number) {
        Mobile mobile = new Mobile();
        mobile.number = number;
        mobile.countryCode = "86";
        return mobile;
    }

    /**
     * The texted-code check as the code screens run it: the code request (TYPE_SEND_SMS_CODE) opens
     * the service's check and has the code texted; YodaVerifier's SMS verifier checks the code the
     * user read and gives the check's response code.
     */
    private SmsVerifyResult passCodeCheck(String number) throws Exception {
        YodaRequest codeRequest = new YodaRequest();
        codeRequest.mobile = ParamHolder.of(mobile(number));
        AtomicReference<SmsResult> sent = new AtomicReference<>();
        ServiceTask<YodaRequest, SmsResult> task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_SEND_SMS_CODE);
        task.setActivity(screen);
        task.setCallback(sent::set);
        task.setRequest(codeRequest);
        task.submit();
        AppStart.idleUntil(() -> sent.get() != null);

        AtomicReference<SmsResult> checked = new AtomicReference<>();
        YodaVerifier verifier = YodaVerifier.create(screen, codeRequest, 2);
        verifier.setListener(new YodaVerifier.VerifyListener() {
            @Override
            public void onSmsSuccess(SmsResult result) {
                checked.set(result);
            }

            @Override
            public boolean onApiError(ApiException exception) {
                return false;
            }
        });
        ((YodaVerifier.SmsVerifier) verifier).submitCode(server.state().smsCode(number));
        AppStart.idleUntil(() -> checked.get() != null);
        return (SmsVerifyResult) checked.get();
    }

    /** Sign-in by texted code: the check's number is signed in by the code sign-in. */
    @Test
    public void aTextedCodeSignsTheUserIn() throws Exception {
        SmsVerifyResult checked = passCodeCheck("13800000005");

        VerifyCodeParams params = new VerifyCodeParams();
        params.mobile = ParamHolder.of(mobile("13800000005"));
        params.requestCode = ParamHolder.of(checked.requestCode);
        params.code = ParamHolder.of(server.state().smsCode("13800000005"));
        SmsVerifyLoginService login = new SmsVerifyLoginService(checked, "");
        login.setActivity(screen);
        login.setRequest(params);
        login.submit();
        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        assertEquals(5, UserCenter.getInstance(screen).getUser().id);
    }

    /** A forgotten password: after the code check the number's password is set anew. */
    @Test
    public void aPasswordResetAfterTheCodeCheckTakesTheNewPassword() throws Exception {
        SmsVerifyResult checked = passCodeCheck("13800000005");

        RegisterParams params = new RegisterParams();
        params.user = ParamHolder.of("13800000005");
        params.countryCode = ParamHolder.of("86");
        params.ticket = ParamHolder.of("");
        params.requestCode = ParamHolder.of(checked.requestCode);
        params.responseCode = ParamHolder.of(checked.responseCode);
        params.password = ParamHolder.of("new-secret-5");
        AtomicReference<Result> reset = new AtomicReference<>();
        ServiceTask<RegisterParams, Result> task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_RETRIEVE_PASSWORD);
        task.setActivity(screen);
        task.setCallback(reset::set);
        task.setRequest(params);
        task.submit();
        AppStart.idleUntil(() -> reset.get() != null);
        assertNotNull(reset.get().getToken());

        signIn("13800000005", "new-secret-5");
        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        assertEquals(5, UserCenter.getInstance(screen).getUser().id);
    }

    /**
     * Turning face sign-in on: the application (TYPE_FACE_OPEN_APPLY) gives a face check, which the
     * passport runs in YodaConfirm's screen; once the camera's face passes, the face sign-in is
     * turned on (TYPE_FACE_OPEN).
     */
    @Test
    public void aPassedFaceCheckTurnsFaceSignInOn() throws Exception {
        signIn("13800000005", "secret-5");
        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        SelectCountryCodeActivity settings = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
        TokenCollectParams params = new TokenCollectParams();
        params.token = ParamHolder.of(UserCenter.getInstance(screen).getToken());
        params.collectSource = ParamHolder.of(1);
        ServiceTask<TokenCollectParams, ?> task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_FACE_OPEN_APPLY);
        task.setActivity(settings);
        task.setRequest(params);
        task.submit();

        passFaceCheck(settings);

        PassportAnswers passport = server.answers(PassportAnswers.class);
        AppStart.idleUntil(() -> passport.faceLogin(5));
    }

    /**
     * Runs the face check the screen opened in YodaConfirm's screen: the camera starts and shows a
     * face, whose frames go up to the check.
     */
    private static void passFaceCheck(SelectCountryCodeActivity from) throws Exception {
        AppStart.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        YodaConfirmActivity check = Robolectric.buildActivity(YodaConfirmActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        AppStart.idleUntil(() -> check.getSupportFragmentManager().findFragmentById(
                com.dianping.dppos.R.id.yoda_activity_rootView) instanceof FaceDetectionFragment);
        shadowOf(check.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        check.findViewById(com.dianping.dppos.R.id.yoda_face_guide_start).performClick();
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        AppStart.idleUntil(() -> {
            try {
                Camera camera = (Camera) field.get(CameraManager.getInstance());
                return camera != null && shadowOf(camera).isPreviewing();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Camera camera = (Camera) field.get(CameraManager.getInstance());
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < 4; i++) {
            new Random(i).nextBytes(frame);
            shadowOf(camera).invokePreviewCallback(frame.clone());
        }
    }

    /**
     * Face sign-in: the application for a mobile (TYPE_FACE_LOGIN_APPLY) whose user turned face
     * sign-in on gives a face check and a user ticket; once the face passes in YodaConfirm's screen,
     * the ticket with the check's codes signs that user in (TYPE_FACE_LOGIN).
     */
    @Test
    public void aPassedFaceCheckSignsTheFaceLoginUserIn() throws Exception {
        server.<PassportAnswers>answers(PassportAnswers.class).faceLoginOn(5);
        MobileParams params = new MobileParams();
        params.mobile = ParamHolder.of(mobile("13800000005"));
        AtomicReference<FaceLoginApplyResult> applied = new AtomicReference<>();
        ServiceTask<MobileParams, FaceLoginApplyResult> apply = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_FACE_LOGIN_APPLY);
        apply.setActivity(screen);
        apply.setCallback(applied::set);
        apply.setRequest(params);
        apply.submit();
        AppStart.idleUntil(() -> applied.get() != null);

        AtomicReference<String> passed = new AtomicReference<>();
        YodaConfirm.create(screen, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                passed.set(responseCode);
            }

            @Override
            public void onCancel(String requestCode) {
            }

            @Override
            public void onError(String requestCode, Error error) {
            }
        }).start(applied.get().realData.requestCode);
        passFaceCheck(screen);
        AppStart.idleUntil(() -> passed.get() != null);

        AtomicReference<User> signedIn = new AtomicReference<>();
        ServiceTask<FaceLoginParams, User> login = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_FACE_LOGIN);
        login.setActivity(screen);
        login.setCallback(signedIn::set);
        login.setRequest(new FaceLoginParams(applied.get().realData.userTicket, applied.get().realData.requestCode, passed.get()));
        login.submit();
        AppStart.idleUntil(() -> signedIn.get() != null);
        assertEquals(5, signedIn.get().id);
        assertNotNull(signedIn.get().token);
    }

    /**
     * After a password sign-in on a screen that stays open and takes the outcome (its success
     * callback), the chain asks whether the signed-in user is offered face sign-in, and the offer
     * goes to that callback.
     */
    @Test
    public void aSignInOffersFaceSignInWhileItIsOff() throws Exception {
        AtomicReference<Object> offered = new AtomicReference<>();
        PasswordLoginParams params = new PasswordLoginParams();
        params.mobile = ParamHolder.of(mobile("13800000005"));
        params.password = ParamHolder.of("secret-5");
        DefaultSuccessCallback signsIn = new DefaultSuccessCallback(screen);
        signsIn.setDismissOnSuccess(false);
        ServiceTask<PasswordLoginParams, User> task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_ACCOUNT_LOGIN);
        task.setActivity(screen);
        task.setCallback(signsIn);
        task.setSuccessCallback(offered::set);
        task.setRequest(params);
        task.submit();

        AppStart.idleUntil(() -> offered.get() instanceof FaceCollectResult);
        assertTrue(((FaceCollectResult) offered.get()).data.show);
        assertTrue(UserCenter.getInstance(screen).isLogin());
    }

    /** The logout report (TYPE_REPORT_LOGOUT_INFO) ends the signed-in session at the service. */
    @Test
    public void theLogoutReportEndsTheSession() throws Exception {
        signIn("13800000005", "secret-5");
        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        String token = UserCenter.getInstance(screen).getToken();
        ThirdPartyLoginParams params = new ThirdPartyLoginParams();
        params.token = ParamHolder.of(token);
        params.unionId = ParamHolder.of("");
        params.type = ParamHolder.of(1);
        AtomicReference<Result> reported = new AtomicReference<>();
        ServiceTask<ThirdPartyLoginParams, Result> task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_REPORT_LOGOUT_INFO);
        task.setActivity(Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get());
        task.setCallback(reported::set);
        task.setRequest(params);
        task.submit();

        AppStart.idleUntil(() -> reported.get() != null);
        assertFalse(server.<PassportAnswers>answers(PassportAnswers.class).sessionOpen(token));
    }

    /** The ticket of a passed identity check signs its user in (TYPE_IDENTIFY_VERIFICATION). */
    @Test
    public void anIdentityCheckTicketSignsItsUserIn() throws Exception {
        String ticket = server.<PassportAnswers>answers(PassportAnswers.class).identityTicket(5);
        AtomicReference<User> signedIn = new AtomicReference<>();
        ServiceTask<SingleValueParams<String>, User> task =
                ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_IDENTIFY_VERIFICATION);
        task.setActivity(screen);
        task.setCallback(signedIn::set);
        task.setRequest(new SingleValueParams<>(ParamHolder.of(ticket)));
        task.submit();

        AppStart.idleUntil(() -> signedIn.get() != null);
        assertEquals(5, signedIn.get().id);
        assertNotNull(signedIn.get().token);
    }

    /**
     * After an identity check, the user ticket with a passed texted-code check of its user's mobile
     * signs that user in: by the verify-login request (TYPE_VERIFY_LOGIN) and by the identity
     * verification (TYPE_IDENTIFY_VERIFICATION_SERVICE); a ticket signs in once.
     */
    @Test
    public void aTicketWithAPassedCodeCheckSignsItsUserIn() throws Exception {
        assertEquals(5, ticketSignIn(NetWorkServiceType.TYPE_VERIFY_LOGIN).id);
        assertEquals(5, ticketSignIn(NetWorkServiceType.TYPE_IDENTIFY_VERIFICATION_SERVICE).id);
    }

    private User ticketSignIn(NetWorkServiceType type) throws Exception {
        String ticket = server.<PassportAnswers>answers(PassportAnswers.class).identityTicket(5);
        SmsVerifyResult passed = passCodeCheck("13800000005");
        AtomicReference<User> signedIn = new AtomicReference<>();
        ServiceTask<ResponseTicketParams, User> task = ManagerHolder.getManager().getService(type);
        task.setActivity(screen);
        task.setCallback(signedIn::set);
        task.setRequest(new ResponseTicketParams(passed.responseCode, ticket, passed.requestCode));
        task.submit();
        AppStart.idleUntil(() -> signedIn.get() != null);
        return signedIn.get();
    }

    /**
     * A signed-in user binds a new mobile (TYPE_BIND_PHONE) with the code texted for it (the bind
     * code request, TYPE_BP_SEND_SMS_CODE); the signed-in user then has that mobile.
     */
    @Test
    public void aSignedInUserBindsANewMobileWithItsTextedCode() throws Exception {
        signIn("13800000005", "secret-5");
        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        SelectCountryCodeActivity page = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
        MobileParams codeParams = new MobileParams();
        codeParams.mobile = ParamHolder.of(mobile("13900000009"));
        AtomicReference<SmsResult> sent = new AtomicReference<>();
        ServiceTask<MobileParams, SmsResult> codeTask = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_BP_SEND_SMS_CODE);
        codeTask.setActivity(page);
        codeTask.setCallback(sent::set);
        codeTask.setRequest(codeParams);
        codeTask.submit();
        AppStart.idleUntil(() -> sent.get() != null);

        VerifyCodeParams params = new VerifyCodeParams();
        params.mobile = ParamHolder.of(mobile("13900000009"));
        params.requestCode = ParamHolder.of(sent.get().requestCode);
        params.code = ParamHolder.of(server.state().smsCode("13900000009"));
        AtomicReference<User> bound = new AtomicReference<>();
        ServiceTask<VerifyCodeParams, User> bind = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_BIND_PHONE);
        bind.setActivity(page);
        bind.setCallback(bound::set);
        bind.setRequest(params);
        bind.submit();

        AppStart.idleUntil(() -> bound.get() != null);
        assertEquals("13900000009", UserCenter.getInstance(screen).getUser().mobile);
    }

    /** A session another app of the family shares signs the same user in here (TYPE_NEW_SSOLOGIN). */
    @Test
    public void aSharedSessionSignsItsUserIn() throws Exception {
        String[] shared = server.<PassportAnswers>answers(PassportAnswers.class).sharedSession(5);
        DualTokenParams params = new DualTokenParams();
        params.token = ParamHolder.of(shared[0]);
        params.secret = ParamHolder.of(shared[1]);
        AtomicReference<User> signedIn = new AtomicReference<>();
        ServiceTask<DualTokenParams, User> task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_NEW_SSOLOGIN);
        task.setActivity(screen);
        task.setCallback(signedIn::set);
        task.setRequest(params);
        task.submit();

        AppStart.idleUntil(() -> signedIn.get() != null);
        assertEquals(5, signedIn.get().id);
        assertFalse(shared[0].equals(signedIn.get().token));
    }

    /**
     * Binding a mobile to a WeChat account with no user: the bind code request (TYPE_BP_SEND_SMS_CODE)
     * has a code texted to the number; the bind sign-in (TYPE_BIND_MOBILE_LOGIN) of a number another
     * user holds asks in the phone-bound dialog, and "it is my account" binds the WeChat account to
     * that user and signs it in.
     */
    @Test
    public void aMobileBoundToAWechatAccountSignsItsUserInOnceTheUserSaysItIsTheirs() throws Exception {
        PassportAnswers passport = server.<PassportAnswers>answers(PassportAnswers.class)
                .oauthAccount("weixin", "wx-open-3", "wx-token-3", "微信用户", 0);
        String bindTicket = passport.bindTicket("weixin", "wx-open-3");
        MobileParams codeParams = new MobileParams();
        codeParams.mobile = ParamHolder.of(mobile("13800000005"));
        AtomicReference<SmsResult> sent = new AtomicReference<>();
        ServiceTask<MobileParams, SmsResult> codeTask = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_BP_SEND_SMS_CODE);
        codeTask.setActivity(screen);
        codeTask.setCallback(sent::set);
        codeTask.setRequest(codeParams);
        codeTask.submit();
        AppStart.idleUntil(() -> sent.get() != null);

        VerifyCodeParams params = new VerifyCodeParams();
        params.mobile = ParamHolder.of(mobile("13800000005"));
        params.requestCode = ParamHolder.of(sent.get().requestCode);
        params.code = ParamHolder.of(server.state().smsCode("13800000005"));
        params.addField("ticket", ParamHolder.of(bindTicket));
        AtomicReference<User> signedIn = new AtomicReference<>();
        ServiceTask<VerifyCodeParams, User> bind = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_BIND_MOBILE_LOGIN);
        bind.setActivity(screen);
        bind.setCallback(signedIn::set);
        bind.setRequest(params);
        bind.submit();

        AppStart.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("binded") != null);
        assertEquals(0, passport.oauthUser("weixin", "wx-open-3"));
        DialogFragment asked = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("binded");
        clickButton(asked.getDialog().getWindow().getDecorView(), "是我的账号，直接登录");
        AppStart.idleUntil(() -> signedIn.get() != null);
        assertEquals(5, signedIn.get().id);
        assertEquals(5, passport.oauthUser("weixin", "wx-open-3"));
    }

    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String refusalShown() throws Exception {
        AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private void oneTap(NetWorkServiceType type) {
        PairParams params = new PairParams();
        params.first = ParamHolder.of("carrier-number-token");
        params.second = ParamHolder.of("carrier-app");
        ServiceTask<PairParams, ?> task = ManagerHolder.getManager().getService(type);
        task.setActivity(screen);
        task.setRequest(params);
        task.submit();
    }

    /** China Mobile one-tap sign-in: the carrier's number check is not to be had, so it is refused. */
    @Test
    public void chinaMobileOneTapIsRefusedAsNotAvailable() throws Exception {
        oneTap(NetWorkServiceType.TYPE_MOBILE_LOGIN);

        assertEquals("本机号码一键登录暂不可用，请使用其他方式登录", refusalShown());
        assertFalse(UserCenter.getInstance(screen).isLogin());
    }

    /** China Telecom one-tap sign-in, likewise. */
    @Test
    public void chinaTelecomOneTapIsRefusedAsNotAvailable() throws Exception {
        oneTap(NetWorkServiceType.TYPE_TELECOM_LOGIN);

        assertEquals("本机号码一键登录暂不可用，请使用其他方式登录", refusalShown());
        assertFalse(UserCenter.getInstance(screen).isLogin());
    }

    /**
     * A sign-in the service holds for a risk check (121048 with the check's request code): the
     * passport runs the check (YodaConfirm's screen, a code texted to the mobile) and, once it
     * passes, sends the sign-in again with the check's codes.
     */
    @Test
    public void aRiskCheckedSignInGoesOnOnceTheTextedCodePasses() throws Exception {
        server.<PassportAnswers>answers(PassportAnswers.class).riskCheck(5);
        signIn("13800000005", "secret-5");

        AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(YodaConfirmActivity.class.getName(), opened.getComponent().getClassName());
        YodaConfirmActivity check = Robolectric.buildActivity(YodaConfirmActivity.class, opened).setup().get();
        AppStart.idleUntil(() -> check.getSupportFragmentManager().findFragmentById(
                com.dianping.dppos.R.id.yoda_activity_rootView) instanceof SmsFragment);
        check.findViewById(com.dianping.dppos.R.id.yoda_sms_voice_btn_send_code).performClick();
        AppStart.idleUntil(() -> server.state().smsCode("13800000005") != null);
        ((EditText) check.findViewById(com.dianping.dppos.R.id.yoda_sms_voice_editText_code))
                .setText(server.state().smsCode("13800000005"));
        check.findViewById(com.dianping.dppos.R.id.yoda_sms_voice_btn_verify).performClick();

        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        assertEquals(5, UserCenter.getInstance(screen).getUser().id);
    }

    /** Submits the request to the service the passport gives for the type, on the screen: what its callback hears. */
    private <P extends com.meituan.passport.pojo.request.RequestParams, R> AtomicReference<R> submit(
            NetWorkServiceType type, P request) {
        AtomicReference<R> answer = new AtomicReference<>();
        ServiceTask<P, R> task = ManagerHolder.getManager().getService(type);
        task.setActivity(screen);
        task.setCallback(answer::set);
        task.setRequest(request);
        task.submit();
        return answer;
    }

    private static MobileParams mobileParams(String number) {
        MobileParams params = new MobileParams();
        params.mobile = ParamHolder.of(mobile(number));
        return params;
    }

    /**
     * The code request by the carrier's number (TYPE_REQUESTCODE): with no carrier here the service
     * opens a texted-code check for the registered number, whose request code the screen goes on with.
     */
    @Test
    public void aCodeRequestForARegisteredNumberOpensItsCodeCheck() throws Exception {
        AtomicReference<SmsRequestCode> requested = submit(NetWorkServiceType.TYPE_REQUESTCODE, mobileParams("13800000005"));

        AppStart.idleUntil(() -> requested.get() != null);
        assertNotNull(requested.get().value);
        assertEquals(SmsRequestCode.TYPE_SMS, requested.get().type);
    }

    /** A number no user has, where sign-up is not asked for, gets no code check: the refusal shows. */
    @Test
    public void aCodeRequestForAnUnknownNumberIsRefused() throws Exception {
        AtomicReference<SmsRequestCode> requested = submit(NetWorkServiceType.TYPE_REQUESTCODE, mobileParams("13700000077"));

        assertEquals("该手机号尚未注册", refusalShown());
        assertEquals(null, requested.get());
    }

    /**
     * The user-name check (TYPE_CHECK_USER_NAME): a free name passes to the callback, a name another
     * user has is refused with the service's message.
     */
    @Test
    public void aUserNameAnotherUserHasIsRefused() throws Exception {
        AtomicReference<Result> free = submit(NetWorkServiceType.TYPE_CHECK_USER_NAME, new SingleValueParams<>(ParamHolder.of("小周")));
        AppStart.idleUntil(() -> free.get() != null);

        AtomicReference<Result> taken = submit(NetWorkServiceType.TYPE_CHECK_USER_NAME, new SingleValueParams<>(ParamHolder.of("小陈")));
        assertEquals("该用户名已被占用", refusalShown());
        assertEquals(null, taken.get());
    }

    /**
     * A WeChat bind held for an identity check goes on (TYPE_BIND_OAUTH_SECOND_VERFIY) with the
     * user ticket and the codes of a passed texted-code check of the user's mobile: the WeChat
     * account is then the user's.
     */
    @Test
    public void aBindHeldForAnIdentityCheckBindsOnceTheCheckPassed() throws Exception {
        PassportAnswers passport = server.<PassportAnswers>answers(PassportAnswers.class)
                .oauthAccount("weixin", "wx-open-8", "wx-token-8", "微信用户8", 0);
        signIn("13800000005", "secret-5");
        AppStart.idleUntil(() -> UserCenter.getInstance(screen).isLogin());
        screen = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
        String ticket = passport.bindVerifyTicket(5, "weixin", "wx-open-8");
        SmsVerifyResult passed = passCodeCheck("13800000005");

        AtomicReference<BindStatus> bound = submit(NetWorkServiceType.TYPE_BIND_OAUTH_SECOND_VERFIY,
                new ResponseTicketParams(passed.responseCode, ticket, passed.requestCode));

        AppStart.idleUntil(() -> bound.get() != null);
        assertTrue(bound.get().bound);
        assertEquals("微信用户8", bound.get().nickname);
        assertEquals(5, passport.oauthUser("weixin", "wx-open-8"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServiceMessage() throws Exception {
        signIn("13800000005", "guess");

        assertEquals("账号或密码错误", refusalShown());
        assertFalse(UserCenter.getInstance(screen).isLogin());
        assertFalse(screen.isFinishing());
    }
}
