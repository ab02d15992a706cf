/*
 * Runs the same two GETs through HttpClient over each of its two Client implementations, against a
 * local MerchantApiServer that serves one picture. get builds a new HttpClient for each call with
 * its cache disabled and executes the request synchronously.
 */
package com.dianping.starman2;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.starman2.httpurl.HttpUrlClient;
import com.dianping.starman2.okhttp.OkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The general HTTP client, over OkHttp or over HttpURLConnection: a file comes back with its code,
 * body and timing; a missing one comes back with the server's error code, not as a success.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private MerchantApiServer server;
    private final byte[] picture = "PNG-bytes-of-a-picture".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        // Only this path is registered, so any other path, such as /pic/none.png, gets an error
        // status.
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/deal.png", picture);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Result get(HttpClient.Client client, String path) {
        HttpClient http = new HttpClient.Builder(client).disableCache().build();
        return http.newCall(new HttpRequest.Builder().url(server.baseUrl() + path).build()).execute();
    }

    @Test
    public void bothClientsFetchAFileAndReportAMissingOne() throws Exception {
        // OkClient and HttpUrlClient must behave alike. The client is put into the assertion
        // message so a failure names which one broke.
        for (HttpClient.Client client : new HttpClient.Client[]{new OkClient(), new HttpUrlClient()}) {
            Result found = get(client, "/pic/deal.png");
            assertTrue(client + ": " + found, found.isSuccess());
            assertEquals(200, found.code());
            assertArrayEquals(picture, found.body().bytes());
            // The timing check only needs the response time to be no earlier than the request
            // time.
            assertTrue(found.responseTime() >= found.requestTime());

            Result missing = get(client, "/pic/none.png");
            assertFalse(missing.isSuccess());
            // Any code of 400 or above is accepted, not one exact status.
            assertTrue(missing.code() >= 400);
        }
    }
}
