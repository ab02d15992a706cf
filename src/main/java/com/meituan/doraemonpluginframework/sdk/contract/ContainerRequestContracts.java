/*
 * Holds the types of the request pipeline. Request plugins get RequestParams carrying the request
 * JSON and a ResponseCallback. Response plugins get success or failure parameters and return a
 * JSONObject or a NetFailInfo. The MAPI variants mirror the plain ones under separate method
 * names, so one class can implement both sets.
 */
package com.meituan.doraemonpluginframework.sdk.contract;

import org.json.JSONObject;

public class ContainerRequestContracts {
    static {
        com.meituan.android.paladin.b.a("81eecd2cf53f69f81331796e8dd39f1b");
    }

    /**
     * Carrier of a failure code and message with public mutable fields; onResponseFail and
     * onMAPIResponseFail return one, and ContainerResponseFailParams stores one.
     */
    public static class NetFailInfo {
        public int code;
        public String message;

        public NetFailInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

    }

    public interface RequestParams extends ContainerParamsSource {
        /**
         * 获取请求参数
         *
         * @return 请求参数
         */
        JSONObject getRequestParams();

        /**
         * 获取响应回调
         *
         * @return 响应回调
         */
        ResponseCallback getRequestCallback();
    }

    public interface ResponseSuccessParams extends ContainerParamsSource {
    }

    public interface RequestFailParams extends ContainerParamsSource {
    }

    /**
     * 请求回调
     */
    public interface ResponseCallback {
        void onSuccess(JSONObject response);

        void onFail(int failCode, String errorMessage);
    }

    public interface RequestPlugin extends IContainerPlugin {
        boolean onRequestIntercept(RequestParams requestParams);
    }

    public interface MAPIRequestPlugin extends IContainerPlugin {
        boolean onMAPIRequestIntercept(RequestParams requestParams);
    }

    public interface ResponsePlugin extends IContainerPlugin {
        JSONObject onResponseSuccess(ResponseSuccessParams responseSuccessParams);

        NetFailInfo onResponseFail(RequestFailParams requestFailParams);
    }

    public interface MAPIResponsePlugin extends IContainerPlugin {
        JSONObject onMAPIResponseSuccess(ResponseSuccessParams responseSuccessParams);

        NetFailInfo onMAPIResponseFail(RequestFailParams requestFailParams);
    }
}
