/*
 * Rx interceptor that, once each response arrives, reads its body as UTF-8 text and stores it with
 * the request URL in a NetRequestInfo. It then hands that info to Recorder when TrackConfig
 * enables request tracking. The body is decoded even when tracking is off, and the chain receives
 * a Response rebuilt through newBuilder.
 */
package com.dianping.http;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.hplus.overwatch.track.action.Recorder;
import com.meituan.android.hplus.overwatch.track.net.NetRequestInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class TrackingInterceptor implements RxInterceptor {
    static {
        com.meituan.android.paladin.Paladin.record("825625b2a192a2aba7deadd53e6900b6");
    }

    @Override
    public rx.Observable<Response> intercept(RxChain chain) {
        final Request request = chain.request();
        // Created per request and captured by the map function, so each response is recorded under
        // its own URL.
        final NetRequestInfo netRequestInfo = new NetRequestInfo();
        netRequestInfo.key = request.url();
        return chain.proceed(request)
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return recordResponse((Response) o);
                    }

                    public Response recordResponse(Response response) {
                        String result = null;
                        try {
                            // A failure while decoding, such as a null body hitting the String
                            // constructor, stores the exception message as the value instead of
                            // breaking the chain.
                            result = readBodyText(response);
                        } catch (Exception e) {
                            result = e.getMessage();
                        }
                        netRequestInfo.value = result;
                        if(TrackConfig.getInstance().isRequestEnabled()) {
                            Recorder.recordRequest(netRequestInfo);
                        }
                        return response.newBuilder().build();
                    }
                });
    }

    private String readBodyText(Response response) throws java.io.UnsupportedEncodingException {
        if (response != null) {
            // Only a successful 200 response is tried as gzip; a body that is not gzip makes
            // GZIPInputStream throw an IOException, and the raw bytes are decoded instead.
            if (response.isSuccess() && (response.statusCode() == 200)) {
                try {
                    return new String(gunzip(response.result()), java.nio.charset.StandardCharsets.UTF_8);
                } catch (java.io.IOException e2) {
                    return new String(response.result(), java.nio.charset.StandardCharsets.UTF_8);
                }
            } else {
                return new String(response.result(), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private byte[] gunzip(byte[] bytes) throws IOException {
        GZIPInputStream zipStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
        int length = 0;
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; the 16384 and 4096 sizes only set
        // initial capacity and chunk size.
        while ((length = zipStream.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        zipStream.close();
        out.close();

        return out.toByteArray();
    }
}
