/*
 * The app start settles and both guard flags are checked to be false. Then a POST mapi request is
 * passed through signRequestForBabel, and its URL and its body are compared with the original's.
 */
package com.meituan.android.common.mtguard;

import com.dianping.nvnetwork.Request;
import com.dianping.utils.ApiModelTools;
import com.meituan.android.aurora.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MTGuardTest {

    /** The start's MtGuardInit finds no guard library here, so a mapi request keeps its URL and its body. */
    @Test
    public void appStartLeavesTheGuardUnloadedAndRequestsGoOutUnsignedWithTheirBody() throws Exception {
        AppStart.settle();
        assertFalse(MTGuard.isLoaded);
        assertFalse(MTGuard.initSuccess);

        // A known byte body lets the signed request's input be compared byte for byte.
        byte[] body = "shopid=42&date=2026-12-15".getBytes(StandardCharsets.UTF_8);
        Request request = new Request.Builder().url("https://mapi.example/mapi/shop/info.bin").method("POST")
                .input(new ByteArrayInputStream(body)).build();
        Request signed = ApiModelTools.signRequestForBabel(request);

        // The URL is compared whole, so no added query or changed path passes.
        assertEquals(request.url(), signed.url());
        assertArrayEquals(body, ApiModelTools.transferBody(signed.input()));
    }
}
