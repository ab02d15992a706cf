/*
 * Observes every response on the Rx chain and, when request tracking is enabled in TrackConfig,
 * records the URL together with the response body as text. The body is gunzipped when the response
 * succeeded with status 200, and kept as raw bytes when it is not valid gzip. It is then decoded
 * as UTF-8.
 */
package com.dianping.http;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.hplus.overwatch.track.action.Recorder;
import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.hplus.overwatch.track.net.NetRequestInfo;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import rx.Observable;
import rx.functions.Func1;

public class NVOverWatchInterceptor implements RxInterceptor {

  static {
    b.a("825625b2a192a2aba7deadd53e6900b6");
  }

  @Override
  public Observable<Response> intercept(final RxChain chain) {
    final Request request = chain.request();
    final NetRequestInfo requestInfo = new NetRequestInfo();
    requestInfo.key = request.url();
    return chain.proceed(request)
        .map(new Func1<Response, Response>() {
          @Override
          public Response call(Response response) {
            String responseBody;
            try {
                responseBody = parseResponse(response);
            } catch (Exception parseException) {
                // Any parse failure, such as a null body, is recorded as the exception message
                // instead, so a bad body does not stop the response.
                responseBody = parseException.getMessage();
            }

            requestInfo.value = responseBody;
            if (TrackConfig.getInstance().isRequestEnabled()) {
                Recorder.recordRequest(requestInfo);
            }

            // Callers receive a newly built Response from newBuilder rather than the object passed
            // in.
            return response.newBuilder().build();
          }
        });
  }

    private String parseResponse(Response response) throws UnsupportedEncodingException {
        byte[] responseBytes = null;
        String responseBody = null;
        int curStatusCode;

        if (response != null) {
            responseBytes = response.result();
            curStatusCode = response.statusCode();

            if (response.isSuccess() && curStatusCode == 200) {
                try {
                    responseBytes = ungzip(responseBytes);
                } catch (IOException e) {
                    // Bodies that are not gzip data fail in ungzip and are kept as received.
                    responseBytes = response.result();
                }
            }

            // A null response yields a null body. A null result here throws, which the caller
            // turns into the exception message.
            responseBody = new String(responseBytes, StandardCharsets.UTF_8);
        }
        return responseBody;
    }

    private byte[] ungzip(byte[] gzippedBytes) throws IOException {
        GZIPInputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(gzippedBytes));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16 * 1024);
        byte[] temp = new byte[4 * 1024];// 4K
        int bytes;
        // Reads 4 KB chunks until read returns 0 or -1, growing a buffer that starts at 16 KB.
        while ((bytes = inputStream.read(temp)) > 0) {
            outputStream.write(temp, 0, bytes);
        }
        inputStream.close();
        outputStream.close();
        return outputStream.toByteArray();
    }
}
