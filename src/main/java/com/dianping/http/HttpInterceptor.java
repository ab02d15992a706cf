/*
 * Post-processes each response on the NV network chain. Responses without a body are reduced to
 * status and error, non-2xx responses with a body are rebuilt carrying ERROR_STATUS, and 2xx
 * responses with a body pass through as they are.
 */
package com.dianping.http;

import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.paladin.b;

public class HttpInterceptor implements Interceptor {

    static {
        b.a("1eff46c52f27f5a0540d614bb610b363");
    }

    @Override
    public Response intercept(Chain chain) {
        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest);
        return processResponse(originalResponse);
    }

    protected Response processResponse(Response originalResponse) {
        Response response = null;

        if (originalResponse.result() != null) {
            response = preprocessSuccessResponse(originalResponse);
        }

        // Reached only when result() is null, since the path with a body never returns null;
        // headers and body are dropped here.
        if (response == null) {
            response = new Response.Builder()
                    .statusCode(originalResponse.statusCode())
                    .error(originalResponse.error())
                    .build();
        }
        return response;
    }

    private Response preprocessSuccessResponse(Response response) {
        // 2xx status codes pass through unchanged
        if (response.statusCode() / 100 == 2) {
            return response != null ? response : null;
        } else {
            // For a 404 with a body, the status 404, the headers and the body are kept, and the
            // error becomes ERROR_STATUS.
            return new Response.Builder()
                    .statusCode(response.statusCode())
                    .headers(response.headers())
                    .rawData(response.result())
                    .error(BasicMApiResponse.ERROR_STATUS)
                    .build();
        }
    }
}
