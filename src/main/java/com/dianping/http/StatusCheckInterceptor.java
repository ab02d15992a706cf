/*
 * Proceeds down the chain and normalizes the response. A response with a body and a 2xx status
 * passes through as is. A body with any other status is rebuilt with DefaultErrors.HTTP_ERROR. A
 * response without a body becomes a new one carrying only status and error, so its headers are
 * dropped.
 */
package com.dianping.http;

import com.dianping.dataservice.mapi.impl.DefaultErrors;
import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

public class StatusCheckInterceptor implements Interceptor {
    static {
        com.meituan.android.paladin.Paladin.record("1eff46c52f27f5a0540d614bb610b363");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        Request request = chain.request();
        Response response = chain.proceed(request);
        return validateResponse(response);
    }

    // 虚方法，获取网络请求返回结果后，对异常情况进行处理
    protected Response validateResponse(Response response) {
        Response result = null;
        if (response.result() != null) result = filterHttpError(response);

        if (result == null) result = new Response.Builder().statusCode(response.statusCode()).error(response.error()).build();
        return result;
    }

    // 代理拦截HttpError
    private Response filterHttpError(Response response) {

        // Integer division takes the status class: 204 / 100 gives 2 and passes, while 404 / 100
        // gives 4 and is flagged as an HTTP error.
        if ((response.statusCode() / 100) == 2) {
            return (response != null) ? response : null;
        } else {
            return new Response.Builder().statusCode(response.statusCode()).headers(response.headers()).result(response.result()).error(DefaultErrors.HTTP_ERROR).build();
        }
    }
}
