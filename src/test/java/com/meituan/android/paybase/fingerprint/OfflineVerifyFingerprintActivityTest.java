/*
 * Launches OfflineVerifyFingerprintActivity with a VerifyFingerprintParam extra and drives the
 * shadow fingerprint manager of the application's fingerprint service, checking the text the page
 * shows and the result it finishes with. The sensor state is configured before the activity is set
 * up, because the second test expects the activity to finish during setup on a device with no
 * enrolled fingerprints. Authentication outcomes are then triggered directly on the shadow.
 */
package com.meituan.android.paybase.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.paybase.R;
import com.meituan.android.paybase.fingerprint.bean.VerifyFingerprintParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline fingerprint check (extra "param"): on the device's sensor, a matching finger answers
 * RESULT_VERIFIED_OK with the verified mark, one that does not match asks again, and a device
 * whose sensor cannot be used answers RESULT_SENSOR_ERROR.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineVerifyFingerprintActivityTest {

    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The shadow of the application's fingerprint service, which the activity is expected to
        // query.
        sensor = Shadow.extract(DPApplication.instance().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    @Test
    public void matchingFingerAnswersVerifiedAfterOneThatDidNotMatch() {
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint, so the sensor counts as usable and the page waits for a
        // finger.
        sensor.setDefaultFingerprints(1);
        OfflineVerifyFingerprintActivity page = Robolectric.buildActivity(OfflineVerifyFingerprintActivity.class, intent()).setup().get();

        sensor.authenticationFails();
        // A failed match keeps the page open and only changes its prompt.
        assertEquals("指纹不匹配，请再试一次", ((TextView) page.findViewById(R.id.fingerprint_pay_desc)).getText().toString());

        sensor.authenticationSucceeds();
        ShadowActivity shadow = shadowOf(page);
        assertTrue(page.isFinishing());
        assertEquals(OfflineVerifyFingerprintActivity.RESULT_VERIFIED_OK, shadow.getResultCode());
        // The result extra is a serializable map whose is_fingerprint_verify_ok entry is "1" after
        // a match.
        Map<?, ?> result = (Map<?, ?>) shadow.getResultIntent().getSerializableExtra(OfflineVerifyFingerprintActivity.ARG_RESULT);
        assertEquals("1", result.get("is_fingerprint_verify_ok"));
    }

    @Test
    public void deviceWithoutAUsableSensorAnswersSensorError() {
        sensor.setIsHardwareDetected(true);
        // Hardware is present but no fingerprints are enrolled; the activity is expected to finish
        // during setup with a sensor error.
        sensor.setHasEnrolledFingerprints(false);
        OfflineVerifyFingerprintActivity page = Robolectric.buildActivity(OfflineVerifyFingerprintActivity.class, intent()).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(OfflineVerifyFingerprintActivity.RESULT_SENSOR_ERROR, shadowOf(page).getResultCode());
    }

    private static Intent intent() {
        return new Intent(DPApplication.instance(), OfflineVerifyFingerprintActivity.class)
                .putExtra(OfflineVerifyFingerprintActivity.ARG_FINGERPRINT_PARAM,
                        new VerifyFingerprintParam("pay", 1, "验证指纹", "请验证已有指纹", ""));
    }
}
