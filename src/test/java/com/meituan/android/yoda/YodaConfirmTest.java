/*
 * Drives the risk-verification flow under Robolectric: a plain FragmentActivity calls YodaConfirm
 * with a request code the MerchantApiServer's YodaAnswers issued for one check type. Full-screen
 * checks open YodaConfirmActivity, found through the caller's started Intent, while captcha,
 * slider and nine-grid checks show as dialog fragments on the caller itself. Each test answers its
 * check through the views and then waits for the listener in startOnly to set answered to the
 * server's response code, "cancel" or an error. The page helpers wait for a fragment of a given
 * class, and assertPassed checks the answer against the code YodaAnswers recorded for the request.
 */
package com.meituan.android.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import com.meituan.android.yoda.activity.YodaKNBActivity;
import org.json.JSONObject;
import java.time.Duration;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.YodaAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CompleteIDCardFragment;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.fragment.FaceDetectionLoginFragment;
import com.meituan.android.yoda.fragment.ConfirmListFragment;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.NineDiagramDialogFragment;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.fragment.SliderDialogFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.model.behavior.BehaviorReporter;
import com.meituan.android.yoda.fragment.ThirdPartyVerifyFragment;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.fragment.VoiceFragment;
import com.meituan.android.yoda.fragment.YodaWebViewFragment;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.android.yoda.widget.view.TextInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Random;

/**
 * The risk verification a risky action starts: YodaConfirm asks
 * the server which check the request code needs, the verification screen opens that check's page,
 * and the user's answer passes or fails it on the server; the caller gets the response code.
 */
@RunWith(RobolectricTestRunner.class)
public class YodaConfirmTest {

    /**
     * Phone the SMS and voice challenges are made for; the server's state keeps the code it sent
     * under this number.
     */
    private static final String PHONE = "13800001234";
    /**
     * Address passed as the cancel jump in the timed-out face test, then expected as the web
     * page's loaded URL.
     */
    private static final String HELP = "https://verify.example/face/help.html";

    /**
     * Started and installed as the app's server in setUp, stopped in tearDown.
     */
    private MerchantApiServer server;
    private YodaAnswers yoda;
    /**
     * Plain activity the verification starts from; dialog checks attach to its fragment manager.
     */
    private FragmentActivity caller;
    /**
     * Written only by the listener: the response code, "cancel" or "error " plus the error; null
     * until a callback runs.
     */
    private String answered;

    @Before
    public void setUp() throws Exception {
        // Settles app startup before the server is installed and the caller built.
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        yoda = server.answers(YodaAnswers.class);
        caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The interceptor and NVGlobal are process-wide, so the mocking and debug switches are
        // turned off before the next test.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theTextedCodePassesTheSmsCheck() throws Exception {
        String requestCode = yoda.challenge(PHONE);
        YodaConfirmActivity screen = start(requestCode);
        page(screen, SmsFragment.class);

        screen.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        // Waits until the server has a code for PHONE, proving the send request arrived.
        AppStart.idleUntil(() -> server.state().smsCode(PHONE) != null);
        ((EditText) screen.findViewById(R.id.yoda_sms_voice_editText_code)).setText(server.state().smsCode(PHONE));
        screen.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();

        assertPassed(requestCode);
        // A passed check also closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheCheckStaysOpen() throws Exception {
        String requestCode = yoda.challenge(PHONE);
        YodaConfirmActivity screen = start(requestCode);
        page(screen, SmsFragment.class);

        screen.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        AppStart.idleUntil(() -> server.state().smsCode(PHONE) != null);
        EditText code = (EditText) screen.findViewById(R.id.yoda_sms_voice_editText_code);
        // Picks a code that cannot be the sent one: 000000 unless that is the real code, then
        // 111111.
        code.setText("000000".equals(server.state().smsCode(PHONE)) ? "111111" : "000000");
        screen.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();

        // A refused code clears the field; waiting on that means the server has already answered.
        AppStart.idleUntil(() -> code.getText().length() == 0);
        assertEquals(null, answered);
        assertEquals(null, yoda.responseCode(requestCode));
        // The screen stays open for another try.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void theListOfChecksOffersThePaymentPasswordInstead() throws Exception {
        String requestCode = yoda.challenge(PHONE);
        // Offers the payment password, with value 135790, as a second check for this request.
        yoda.offer(requestCode, YodaAnswers.TYPE_PASSWORD, "135790");
        YodaConfirmActivity screen = start(requestCode);
        page(screen, SmsFragment.class);

        screen.findViewById(R.id.yoda_sms_voice_choose_other_type).performClick();
        page(screen, ConfirmListFragment.class);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.yoda_confirm_list);
        // Two rows, and waits until the second has its click listener, so the click is not lost.
        AppStart.idleUntil(() -> list.getChildCount() == 2 && list.getChildAt(1).hasOnClickListeners());
        list.getChildAt(1).performClick();
        page(screen, PwdFragment.class);
        ((TextInputView) screen.findViewById(R.id.yoda_pwd_textInputView)).getEditText().setText("135790");
        screen.findViewById(R.id.yoda_pwd_btn_next).performClick();

        assertPassed(requestCode);
    }

    @Test
    public void theOrdersLastDigitsPassTheTradeNumberCheckOnceAllAreTyped() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_TRADE_NUMBER, "8642");
        YodaConfirmActivity screen = start(requestCode);
        page(screen, MerchantTradeNumber.class);
        View order = screen.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup);
        AppStart.idleUntil(() -> order.getVisibility() == View.VISIBLE);

        ((TextInputView) screen.findViewById(R.id.yoda_merchantTradeNumber_textInputView)).getEditText().setText("8642");

        assertPassed(requestCode);
    }

    @Test
    public void aWrongOrderNumberIsToldOnceAndTheCheckStaysOpen() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_TRADE_NUMBER, "8642");
        YodaConfirmActivity screen = start(requestCode);
        page(screen, MerchantTradeNumber.class);
        View order = screen.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup);
        AppStart.idleUntil(() -> order.getVisibility() == View.VISIBLE);
        // Toast count before typing, so exactly one new toast can be asserted.
        int toasts = ShadowToast.shownToastCount();

        EditText digits = ((TextInputView) screen.findViewById(R.id.yoda_merchantTradeNumber_textInputView)).getEditText();
        digits.setText("1357");

        // A wrong number clears the field once the server has refused it.
        AppStart.idleUntil(() -> digits.getText().length() == 0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(answered);
    }

    @Test
    public void thePlaceTheUserHasBeenPassesTheHistoryAddressCheck() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_HISTORY_ADDRESS, "wx4g0bm");
        YodaConfirmActivity screen = start(requestCode);
        page(screen, HistoryAddressFragment.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.yoda_address_recyclerView);
        // Three address choices are expected.
        AppStart.idleUntil(() -> list.getChildCount() == 3);

        for (int i = 0; i < list.getChildCount(); i++) {
            TextView place = (TextView) list.getChildAt(i).findViewById(R.id.yoda_address_description_textView);
            // Clicks only the row whose text matches the answer registered with the challenge.
            if ("wx4g0bm".contentEquals(place.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        screen.findViewById(R.id.yoda_address_verify_next).performClick();

        assertPassed(requestCode);
    }

    @Test
    public void theCodeTheCallReadsPassesTheVoiceCheck() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_VOICE, PHONE);
        YodaConfirmActivity screen = start(requestCode);
        page(screen, VoiceFragment.class);

        screen.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        // The send button opens a dialog; clicking its option text is what requests the call.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yoda_voice_user_tips2_convenient));
        // The voice check's code is kept in the same per-phone state as the SMS code.
        AppStart.idleUntil(() -> server.state().smsCode(PHONE) != null);
        ((EditText) screen.findViewById(R.id.yoda_sms_voice_editText_code)).setText(server.state().smsCode(PHONE));
        screen.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();

        assertPassed(requestCode);
    }

    @Test
    public void theCodeTheImageShowsPassesTheCaptchaOverTheCallersScreen() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_CAPTCHA, null);
        // startOnly: no screen activity is expected, since this check shows as a dialog on the
        // caller.
        startOnly(requestCode);
        // The dialog is found by tag, its simple class name.
        CaptchaDialogFragment dialog = page(caller, CaptchaDialogFragment.class, CaptchaDialogFragment.class.getSimpleName());
        // Waits until the server has made the captcha image's code, which is then typed.
        AppStart.idleUntil(() -> yoda.captcha(requestCode) != null);

        ((EditText) dialog.getDialog().findViewById(R.id.yoda_captcha_input)).setText(yoda.captcha(requestCode));
        dialog.getDialog().findViewById(R.id.yoda_captcha_right_btn).performClick();

        assertPassed(requestCode);
    }

    @Test
    public void theFaceTheCameraSeesIsUploadedAndPassesTheFaceCheck() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_FACE, null);
        YodaConfirmActivity screen = faceGuide(requestCode, null);

        startCapture(screen);
        Camera camera = previewingCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Byte count of one preview frame at 12 bits per pixel, width × height × 3 / 2; a 640×480
        // preview would give 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < 4; i++) {
            // Seeds 0 to 3 give four different frames; each is cloned so no two callbacks share an
            // array.
            new Random(i).nextBytes(frame);
            shadowOf(camera).invokePreviewCallback(frame.clone());
        }

        assertPassed(requestCode);
        // Four frames are expected to give three uploads.
        assertEquals(3, yoda.uploads(requestCode));
    }

    @Test
    public void cancellingTheTimedOutFaceCheckOpensTheCallersPageInTheWebScreen() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_FACE, null);
        YodaConfirmActivity screen = faceGuide(requestCode,
                YodaUiConfig.create().setExtras(new JSONObject().put("cancelActionJumpURL", HELP)));
        startCapture(screen);
        previewingCamera();

        // no face is shown to the camera: after 30 s the page offers to try again or leave
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        assertEquals("cancel", answered);
        Intent web = shadowOf(screen).getNextStartedActivity();
        // Resolved through the package manager, so the check holds whether the Intent names its
        // class or not.
        ResolveInfo opened = screen.getPackageManager().resolveActivity(web, 0);
        assertEquals(YodaKNBActivity.class.getName(), opened.activityInfo.name);
        YodaKNBActivity page = Robolectric.buildActivity(YodaKNBActivity.class, web).setup().get();
        WebView view = webView(page.getWindow().getDecorView());
        assertEquals(HELP, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aFaceCheckTheServerNoLongerKnowsOffersToTryAgainOrLeave() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_FACE, null);
        YodaConfirmActivity screen = faceGuide(requestCode, null);
        // Expired after the guide opened, so only the capture's request is refused.
        yoda.expire(requestCode);

        startCapture(screen);
        Dialog refused = shownDialog(null);
        // 再试一次 retries; the existing comment says the server refuses again.
        clickText(refused.getWindow().getDecorView(), "再试一次");
        // trying again asks the server again, which refuses again
        Dialog again = shownDialog(refused);
        assertNull(answered);
        // 返回 leaves, which reports cancel to the caller.
        clickText(again.getWindow().getDecorView(), "返回");

        assertEquals("cancel", answered);
    }

    @Test
    public void draggingTheBlockToTheEndPassesTheSliderOverTheCallersScreen() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_SLIDER, null);
        startOnly(requestCode);
        SliderDialogFragment dialog = page(caller, SliderDialogFragment.class, SliderDialogFragment.class.getSimpleName());
        View block = dialog.getDialog().findViewById(R.id.yoda_slider_block);

        // Down at x 10 then 19 moves from x 20 to 200 in steps of 10, with no up: the drag alone
        // passes.
        block.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        for (int x = 20; x <= 200; x += 10) {
            block.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x));
        }

        assertPassed(requestCode);
    }

    @Test
    public void aPathTracedOnThePuzzlePassesTheNineGridCheck() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_NINE_DIAGRAM, null);
        startOnly(requestCode);
        NineDiagramDialogFragment dialog = page(caller, NineDiagramDialogFragment.class, NineDiagramDialogFragment.class.getSimpleName());
        View puzzle = dialog.getDialog().findViewById(R.id.yoda_ninediagram_image);
        // Waits until the puzzle image is loaded, so the touches land on a drawn puzzle.
        AppStart.idleUntil(() -> ((ImageView) puzzle).getDrawable() != null);

        puzzle.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        for (int x = 20; x <= 200; x += 10) {
            puzzle.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x));
        }
        // Unlike the slider, the path ends with an up at x 200.
        puzzle.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));

        assertPassed(requestCode);
    }

    @Test
    public void aRecordingOfTheUserReadingPassesTheVoiceprintCheck() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_VOICEPRINT, null);
        YodaConfirmActivity screen = start(requestCode);
        page(screen, VoicePrintVerifyFragment.class);
        // Microphone granted before the start button, so no permission prompt appears.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        AppStart.idleUntil(() -> screen.findViewById(R.id.btn_start_verify) != null);
        screen.findViewById(R.id.btn_start_verify).performClick();
        AppStart.idleUntil(() -> screen.findViewById(R.id.btn_record) != null);
        // Two clicks on the same button: one starts recording, the second ends it.
        screen.findViewById(R.id.btn_record).performClick();
        screen.findViewById(R.id.btn_record).performClick();

        assertPassed(requestCode);
    }

    @Test
    public void grantingTheMicrophoneAtThePromptMovesTheVoiceprintCheckOnToRecording() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_VOICEPRINT, null);
        YodaConfirmActivity screen = start(requestCode);
        page(screen, VoicePrintVerifyFragment.class);
        AppStart.idleUntil(() -> screen.findViewById(R.id.btn_start_verify) != null);

        screen.findViewById(R.id.btn_start_verify).performClick();
        // Clicking start without the microphone granted asks for it; the request is read from the
        // shadow.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grants first and then delivers the result, as the system would after the user's tap.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The record button appearing proves the check moved on.
        AppStart.idleUntil(() -> screen.findViewById(R.id.btn_record) != null);
    }

    @Test
    public void theCodeTheWeChatSignInHandsBackPassesTheThirdPartyCheck() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_THIRD_PARTY, "wx-7f3a");
        YodaConfirmActivity screen = start(requestCode);
        page(screen, ThirdPartyVerifyFragment.class);
        ViewGroup accounts = (ViewGroup) screen.findViewById(R.id.yoda_third_party_list);
        // The code passed to the challenge gives one account row.
        AppStart.idleUntil(() -> accounts.getChildCount() == 1);

        accounts.getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The row starts the sign-in app for a result, identified by the scheme of its data URI.
        assertEquals("weixin", signIn.intent.getData().getScheme());
        // Returns RESULT_OK with the code the challenge expects.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("code", "wx-7f3a"));

        assertPassed(requestCode);
    }

    @Test
    public void theIdCardsLastDigitsPassTheIdCardCheckOnceAllAreTyped() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_ID_CARD, "12345X");
        YodaConfirmActivity screen = start(requestCode);
        page(screen, CompleteIDCardFragment.class);

        TextInputView input = (TextInputView) screen.findViewById(R.id.text_input_enter_id);
        // Six characters including X; typing the last submits with no button.
        input.getEditText().setText("12345X");

        assertPassed(requestCode);
    }

    @Test
    public void theBirthdayPassesTheBirthdayCheck() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_BIRTHDAY, "19900101");
        YodaConfirmActivity screen = start(requestCode);
        page(screen, CompleteBirthdayFragment.class);

        ((EditText) screen.findViewById(R.id.yoda_completebirthday_editText)).setText("19900101");
        screen.findViewById(R.id.yoda_completebirthday_verify_next).performClick();

        assertPassed(requestCode);
    }

    @Test
    public void aCheckWhoseInfoTheServerLacksShowsTheErrorPage() throws Exception {
        // A null answer leaves the server without the info this check needs.
        String requestCode = yoda.challenge(YodaAnswers.TYPE_BIRTHDAY, null);
        YodaConfirmActivity screen = start(requestCode);

        // The error page opens and the caller hears nothing.
        page(screen, InfoErrorFragment.class);
        assertEquals(null, answered);
    }

    @Test
    public void tapsOnTheCheckScreenAreRecordedForTheRiskModelUntilTheUserLeaves() throws Exception {
        String requestCode = yoda.challenge(PHONE);
        YodaConfirmActivity screen = start(requestCode);
        page(screen, SmsFragment.class);
        // The first comma-separated field of the summary is a click count, read before the tap.
        int clicks = Integer.parseInt(BehaviorReporter.summary().split(",")[0]);

        // a quick tap in place on the screen's window is a click
        screen.getWindow().getCallback().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        screen.getWindow().getCallback().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11));
        assertEquals(clicks + 1, Integer.parseInt(BehaviorReporter.summary().split(",")[0]));
        assertFalse(BehaviorHelper.getBehavior().isEmpty());

        // Back cancels, after which the recorded behavior string is empty.
        screen.onBackPressed();
        AppStart.idleUntil(() -> answered != null);
        assertEquals("cancel", answered);
        assertEquals("", BehaviorHelper.getBehavior());
    }

    @Test
    public void aCheckTheAppHasNoPageForRunsInTheGeneralWebPage() throws Exception {
        // Type 200, for which the test expects the general web page rather than a native page.
        String requestCode = yoda.challenge(200, null);
        YodaConfirmActivity screen = start(requestCode);
        WebView web = webView(page(screen, YodaWebViewFragment.class).getView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must hold the general_page path and this request code; the URL is the failure
        // message.
        assertTrue(url, url.contains("v2/app/general_page?") && url.contains(requestCode));

        // the page ran the check and hands its response code over by a prompt
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        // The JsPromptResult constructor is hidden, so it is built by reflection with a proxy
        // receiver that returns null for any call.
        JsPromptResult prompt = ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(
                receiver, Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null)));
        // The prompt's JSON gives the request code and the response code; onJsPrompt returning
        // true means the client took it.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, url,
                "{\"data\":{\"requestCode\":\"" + requestCode + "\",\"responseCode\":\"web-passed\"}}", "", prompt));
        AppStart.idleUntil(() -> answered != null);
        assertEquals("web-passed", answered);
    }

    /** Waits for the caller's answer: the response code the server gave the passed check. */
    private void assertPassed(String requestCode) throws Exception {
        AppStart.idleUntil(() -> answered != null);
        // The server must have recorded a response code, so two nulls cannot count as a pass.
        assertNotNull(yoda.responseCode(requestCode));
        assertEquals(yoda.responseCode(requestCode), answered);
    }

    /** Starts the verification from the caller as the app does; the screen it opens. */
    private YodaConfirmActivity start(String requestCode) throws Exception {
        return start(requestCode, null);
    }

    /** Starts the check with the caller's UI settings (none: null). */
    private YodaConfirmActivity start(String requestCode, YodaUiConfig uiConfig) throws Exception {
        startOnly(requestCode, uiConfig);
        // Waits for the caller to start an activity, then reads that Intent and opens the screen
        // from it.
        AppStart.idleUntil(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent opened = shadowOf(caller).getNextStartedActivity();
        assertEquals(YodaConfirmActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(YodaConfirmActivity.class, opened).setup().get();
    }

    /** Starts the face check (with the caller's UI settings, none: null) up to its guide; the camera is allowed. */
    private YodaConfirmActivity faceGuide(String requestCode, YodaUiConfig uiConfig) throws Exception {
        YodaConfirmActivity screen = start(requestCode, uiConfig);
        page(screen, FaceDetectionFragment.class);
        // Camera allowed at the guide, before capture starts.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return screen;
    }

    /** The guide's start button opens the capture page. */
    private static void startCapture(YodaConfirmActivity screen) throws Exception {
        screen.findViewById(R.id.yoda_face_guide_start).performClick();
        // Waits for the capture page to replace the guide.
        page(screen, FaceDetectionLoginFragment.class);
    }

    private void startOnly(String requestCode) throws Exception {
        startOnly(requestCode, null);
    }

    private void startOnly(String requestCode, YodaUiConfig uiConfig) throws Exception {
        // Routes the three callbacks into answered, each as a distinct value.
        YodaConfirm.create(caller, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                answered = responseCode;
            }

            @Override
            public void onCancel(String requestCode) {
                answered = "cancel";
            }

            @Override
            public void onError(String requestCode, Error error) {
                answered = "error " + error;
            }
        }).setUiConfig(uiConfig).start(requestCode);
    }

    /** A finger's touch on a touch screen at x. */
    private static MotionEvent touch(int action, float x) {
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = x;
        at.y = 10;
        // downTime 0 and eventTime now, one finger pointer, y fixed at 10, precision 1, from the
        // touchscreen.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, new MotionEvent.PointerProperties[]{finger},
                new MotionEvent.PointerCoords[]{at}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Clicks the view under root that shows the text. */
    private static void clickText(View root, String text) {
        // Every matching view is clicked, not just the first, and children of a match are not
        // searched.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Waits for the face page's camera to show its preview; the camera. */
    private static Camera previewingCamera() throws Exception {
        // Reads the CameraManager singleton's private camera field by reflection.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        AppStart.idleUntil(() -> {
            try {
                Camera camera = (Camera) field.get(CameraManager.getInstance());
                return camera != null && shadowOf(camera).isPreviewing();
            } catch (IllegalAccessException e) {
                // The access failure is rethrown unchecked, so it fails the test from inside the
                // wait's condition.
                throw new AssertionError(e);
            }
        });
        // Read again after the wait, when it is non-null and previewing.
        return (Camera) field.get(CameraManager.getInstance());
    }

    /** Waits for a dialog other than the given one to show; that dialog. */
    private static Dialog shownDialog(Dialog other) throws Exception {
        // A null other accepts any showing dialog.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != other
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The web view under the view. */
    private static WebView webView(View root) {
        // Depth-first: the root itself first, then children in order; null if none.
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the screen to show a dialog of the class under the tag; the dialog. */
    private static <T extends Fragment> T page(FragmentActivity screen, Class<T> type, String tag) throws Exception {
        // Dialog checks are found by tag, not by container.
        AppStart.idleUntil(() -> type.isInstance(screen.getSupportFragmentManager().findFragmentByTag(tag)));
        return type.cast(screen.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** Waits for the screen to show a page of the class; the page. */
    private static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) throws Exception {
        // Screen pages are the fragment in the screen's root view container.
        AppStart.idleUntil(() -> type.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.yoda_activity_rootView)));
        return type.cast(screen.getSupportFragmentManager().findFragmentById(R.id.yoda_activity_rootView));
    }
}
