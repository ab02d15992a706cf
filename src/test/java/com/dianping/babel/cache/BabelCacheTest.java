package com.dianping.babel.cache;

import android.content.Context;

import com.dianping.babel.Request;
import com.dianping.babel.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mapi client's answer cache: what is put in is there for the next start of the app, read from disk.
 */
@RunWith(RobolectricTestRunner.class)
public class BabelCacheTest {

    @Test
    public void anAnswerWithoutHeadersIsKeptOnDisk() {
        Context app = RuntimeEnvironment.getApplication();
        Request request = new Request("https://merchant-api.example/mapi/a.mp", Request.GET, null, 0, null, CacheType.CRITICAL);
        Response answer = new Response.Builder().statusCode(200).result(new byte[]{1, 2}).build();
        assertTrue(new RxDPNetworkCacheService(app).put(request, answer));

        // a new service has nothing in memory
        Response cached = new RxDPNetworkCacheService(app).exec(request).toBlocking().first();
        assertTrue(cached.isSuccess());
        assertArrayEquals(new byte[]{1, 2}, cached.result());
    }
}
