package com.meituan.android.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.YodaAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.retrofit.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The risk verification a risky sign-in starts (job: Yoda SMS verification): YodaConfirm asks the
 * server what the request code needs, the verification screen opens and has the code texted, and
 * the texted code passes: the caller gets the server's response code.
 */
@RunWith(RobolectricTestRunner.class)
public class YodaConfirmTest {

    private static final String PHONE = "13800001234";

    private MerchantApiServer server;
    private YodaAnswers yoda;
    private String answered;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        yoda = YodaAnswers.register(server);
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theTextedCodePassesTheVerificationAndTheCallerGetsTheResponseCode() throws Exception {
        final String requestCode = yoda.challenge(PHONE);
        final FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
        }).start(requestCode);

        Intent opened = waitFor(() -> shadowOf(caller).getNextStartedActivity());
        assertEquals(YodaConfirmActivity.class.getName(), opened.getComponent().getClassName());
        YodaConfirmActivity screen = Robolectric.buildActivity(YodaConfirmActivity.class, opened).setup().get();
        String texted = waitFor(() -> server.state().smsCode(PHONE));

        ((EditText) screen.findViewById(R.id.yoda_confirm_code)).setText(texted);
        screen.findViewById(R.id.yoda_confirm_button).performClick();
        waitFor(() -> answered);

        assertNotNull(yoda.responseCode(requestCode));
        assertEquals(yoda.responseCode(requestCode), answered);
    }

    /** Lets the main looper and the clock run until the answer is there (answers come back on the main thread). */
    private static <T> T waitFor(Callable<T> answer) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = answer.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }
}
