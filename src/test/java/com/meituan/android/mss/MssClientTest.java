/*
 * Exercises the object-storage client against a local MerchantApiServer whose MssAnswers keep a
 * bucket named photos. setUp saves HostConfig.environment and MssConfig.baseUrl, then points the
 * client at the server with MssClient.setBaseUrl; tearDown stops the server and writes both saved
 * values back. Uploads go through MssClient with a Requester that returns a signature, while reads
 * build IMssService from RetrofitFactory with an AuthInterceptor whose Signer can also capture the
 * string to sign. A bucket name the client rejects is checked to fail before any request leaves.
 */
package com.meituan.android.mss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MssAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mss.model.ListBucketResult;
import com.meituan.android.mss.net.AuthInterceptor;
import com.meituan.android.mss.net.IMssService;
import com.meituan.android.mss.net.RetrofitFactory;
import com.meituan.android.mss.net.error.ErrorResult;
import com.meituan.android.mss.upload.PutObjectRequest;
import com.meituan.android.mss.upload.UploadResult;
import com.meituan.android.mss.utils.HostConfig;
import com.sankuai.meituan.retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The object-storage client against the loopback storage stand-in: a signed upload, then the
 * bucket listed through IMssService and its XML answer decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class MssClientTest {

    private MerchantApiServer server;
    private MssAnswers storage;
    /**
     * Values from before the test, restored in tearDown.
     */
    private int savedEnvironment;
    private String savedBaseUrl;

    @Before
    public void setUp() throws Exception {
        savedEnvironment = HostConfig.environment;
        savedBaseUrl = MssConfig.baseUrl;
        AppStart.settle();
        server = new MerchantApiServer().start();
        // The returned answers object lets the test read back stored bytes.
        storage = server.<MssAnswers>answers(MssAnswers.class).bucket("photos");
        MssClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        HostConfig.environment = savedEnvironment;
        MssConfig.baseUrl = savedBaseUrl;
    }

    @Test
    public void uploadThenListDecodesTheBucketXml() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.jpg");
        byte[] content = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final AtomicReference<Object> outcome = new AtomicReference<>();
        // upload answers through a callback, so the test waits on this latch for up to 10 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        MssClient.create(RuntimeEnvironment.getApplication(), new Requester() {
            @Override
            public String request(String stringToSign) {
                // The result only follows the "MWS key:" form; its number is the hash of the
                // string to sign.
                return "MWS key:" + stringToSign.hashCode();
            }
        }).upload(new PutObjectRequest("photos", "shop/1.jpg"), file.getPath(),
                new Callback2<UploadResult, ErrorResult>() {
                    @Override
                    public void onSuccess(UploadResult result) {
                        // Both callbacks store the outcome and release the latch, so await
                        // succeeds on failure too; the type check below tells them apart.
                        outcome.set(result);
                        done.countDown();
                    }

                    @Override
                    public void onFailure(ErrorResult error) {
                        outcome.set(error);
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // On failure the message shows the outcome's text.
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof UploadResult);
        // The stored object under photos/shop/1.jpg must equal the file's bytes.
        assertArrayEquals(content, storage.object("photos", "shop/1.jpg"));

        // A second Retrofit built apart from MssClient, with its own fixed signer.
        IMssService service = RetrofitFactory.create(RuntimeEnvironment.getApplication(),
                new AuthInterceptor(new AuthInterceptor.Signer() {
                    @Override
                    public String sign(String stringToSign) {
                        return "MWS key:signed";
                    }
                })).getRetrofit().create(IMssService.class);
        // execute runs the request on this thread and returns the decoded response.
        Response<ListBucketResult> listed = service
                .getBucket(HostConfig.getBaseUrl() + "/photos", "/", null, 100, "shop/").execute();
        assertEquals(200, listed.code());
        ListBucketResult list = listed.body();
        assertNotNull(list);
        // Fields decoded from the XML answer; isTruncated stays the string "false", not a boolean.
        assertEquals("photos", list.name);
        assertEquals(1, list.contents.size());
        assertEquals("shop/1.jpg", list.contents.get(0).key);
        assertEquals("false", list.isTruncated);
    }

    @Test
    public void aValuelessSubresourceIsSeparatedFromTheNextInTheSignedResource() throws Exception {
        // Holds the string the interceptor handed to the signer.
        final AtomicReference<String> signed = new AtomicReference<>();
        RetrofitFactory.create(RuntimeEnvironment.getApplication(),
                new AuthInterceptor(new AuthInterceptor.Signer() {
                    @Override
                    public String sign(String stringToSign) {
                        signed.set(stringToSign);
                        return "MWS key:signed";
                    }
                })).getRetrofit().create(IMssService.class)
                .initiateMultipartUpload(HostConfig.getBaseUrl() + "/photos/big.jpg?uploads&versionId=3").execute();
        // uploads keeps no "=" and is joined to versionId=3 by "&", after the newline that ends
        // the earlier parts; the request's own result is not checked.
        assertTrue(signed.get(), signed.get().endsWith("\n/photos/big.jpg?uploads&versionId=3"));
    }

    @Test
    public void uploadToAnInvalidBucketNameFailsWithoutARequest() {
        final AtomicReference<ErrorResult> failure = new AtomicReference<>();
        MssClient.create(RuntimeEnvironment.getApplication(), new Requester() {
            @Override
            public String request(String stringToSign) {
                return "MWS key:signed";
            }
        }).upload(new PutObjectRequest("Photos_Bucket", "a.jpg"), "/nowhere/a.jpg",
                new Callback2<UploadResult, ErrorResult>() {
                    @Override
                    public void onSuccess(UploadResult result) {
                    }

                    @Override
                    public void onFailure(ErrorResult error) {
                        failure.set(error);
                    }
                });
        // No wait precedes this, so onFailure ran before upload returned; "Photos_Bucket" has
        // capitals and an underscore.
        assertEquals(101, failure.get().error.getCode());
        // Zero hits on the object's path shows no request went out.
        assertEquals(0, server.hits("/Photos_Bucket/a.jpg"));
    }
}
