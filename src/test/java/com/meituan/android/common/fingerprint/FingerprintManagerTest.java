/*
 * Checks the fingerprint DeviceInfo.getFingerprint builds for a business: a fixed prefix followed
 * by Base64 of gzipped UTF-8 JSON. The test decodes that JSON and checks the business, brand, SDK
 * level, package name and the Wi-Fi scan list, which is ordered strongest signal first. setUp
 * clears DeviceInfo's cached manager and grants Wi-Fi state access. tearDown empties the scan
 * results and denies the permission again, so no state carries into other tests.
 */
package com.meituan.android.common.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import com.dianping.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

/**
 * The device fingerprint the sign-in sends: DeviceInfo.getFingerprint
 * for a business, as the app's sign-in asks for it, reads each field through its getter.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintManagerTest {

    /**
     * Every fingerprint must begin with this prefix; decode strips it before the Base64 step.
     */
    private static final String MAGIC = "021012";

    private WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Before
    public void setUp() {
        // DeviceInfo keeps its manager for the process: one an earlier test's Application made reads that app's Wi-Fi
        ReflectionHelpers.setStaticField(DeviceInfo.class, "fingerprintManager", null);
        // a normal permission the manifest asks for: a device grants it at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    @After
    public void tearDown() {
        // Emptied so a later test in the same process sees no access points.
        shadowOf(wifi()).setScanResults(Collections.<ScanResult>emptyList());
        // Denied again, so a test that relies on the permission has to grant it itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
    }

    @Test
    public void theSignInFingerprintCarriesTheBusinessTheDeviceAndTheStrongestAccessPointsFirst() throws Exception {
        // Levels are in dBm, so -40 is the strongest; they are listed out of order to show that
        // the result is sorted.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                scan("00:00:00:00:00:01", -80), scan("00:00:00:00:00:02", -40), scan("00:00:00:00:00:03", -60)));

        JSONObject json = decode(DeviceInfo.getFingerprint("epassport"));

        assertEquals("epassport", json.getString("business"));
        assertEquals(Build.BRAND, json.getString("brand"));
        assertEquals(Build.VERSION.SDK_INT, json.getInt("sdkInt"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), json.getString("packageName"));
        JSONArray wifi = json.getJSONArray("wifiList");
        // Each entry is "BSSID,level", sorted by level from highest to lowest: -40, then -60, then
        // -80.
        assertEquals("00:00:00:00:00:02,-40", wifi.getString(0));
        assertEquals("00:00:00:00:00:03,-60", wifi.getString(1));
        assertEquals("00:00:00:00:00:01,-80", wifi.getString(2));
    }

    /**
     * Only BSSID and level are set; the fingerprint's Wi-Fi entries read just these two fields.
     */
    private static ScanResult scan(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    private static JSONObject decode(String fingerprint) throws Exception {
        assertTrue(fingerprint.startsWith(MAGIC));
        // NO_WRAP is used because the encoded text carries no line breaks.
        byte[] zipped = Base64.decode(fingerprint.substring(MAGIC.length()), Base64.NO_WRAP);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk read is
            // copied as it arrives.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The unzipped bytes are UTF-8 JSON.
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
