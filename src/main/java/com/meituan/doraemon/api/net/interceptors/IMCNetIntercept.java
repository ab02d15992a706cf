/*
 * Defines the hooks a network layer calls around plain and MAPI requests: one before sending,
 * which returns a boolean, and one each for a successful and a failed response, which return the
 * value to use. MCNetIntercept forwards every hook to a ContainerPluginManager. It wraps the
 * caller's IRequestCallback in ProxyRequestCallback, so plugins answer through the container
 * contract's ResponseCallback. For the response hooks, a null result from the manager means the
 * value passed in is returned unchanged.
 */
package com.meituan.doraemon.api.net.interceptors;

import com.meituan.doraemon.api.net.request.IRequestCallback;
import com.meituan.doraemonpluginframework.sdk.ContainerPluginManager;
import com.meituan.doraemonpluginframework.sdk.contract.ContainerRequestContracts;

import org.json.JSONObject;

public interface IMCNetIntercept {
    String TAG = "IMCNetIntercept";

    boolean onRequestIntercept(JSONObject request, IRequestCallback iRequestCallback);

    JSONObject onResponseSuccess(JSONObject request, JSONObject response);

    ContainerRequestContracts.NetFailInfo onResponseFail(JSONObject response, ContainerRequestContracts.NetFailInfo failInfo);

    boolean onMAPIRequestIntercept(JSONObject request, IRequestCallback iRequestCallback);

    JSONObject onMAPIResponseSuccess(JSONObject request, JSONObject response);

    ContainerRequestContracts.NetFailInfo onMAPIResponseFail(JSONObject response , ContainerRequestContracts.NetFailInfo failInfo);


    /**
     * Every method delegates to containerPluginManager, so it must be non-null before any hook is
     * called.
     */
    class MCNetIntercept implements IMCNetIntercept {
        private ContainerPluginManager containerPluginManager;

        public MCNetIntercept(ContainerPluginManager containerPluginManager) {
            this.containerPluginManager = containerPluginManager;
        }

        @Override
        public boolean onRequestIntercept(JSONObject request, final IRequestCallback iRequestCallback) {
            // Returns the manager's boolean unchanged; a new ProxyRequestCallback wraps
            // iRequestCallback on every call.
            return containerPluginManager.onRequestIntercept2(request, new ProxyRequestCallback(iRequestCallback));
        }

        @Override
        public JSONObject onResponseSuccess(JSONObject request, JSONObject response) {
            // When the plugin manager returns null, the original response is kept.
            return defIfNull(containerPluginManager.onResponseSuccess2(request,response), response);
        }

        @Override
        public ContainerRequestContracts.NetFailInfo onResponseFail(JSONObject response, ContainerRequestContracts.NetFailInfo failInfo) {
            return defIfNull(containerPluginManager.onResponseFail2(response, failInfo), failInfo);
        }

        @Override
        public boolean onMAPIRequestIntercept(JSONObject request, final IRequestCallback iRequestCallback) {
            return containerPluginManager.onMAPIRequestIntercept2(request, new ProxyRequestCallback(iRequestCallback));
        }

        @Override
        public JSONObject onMAPIResponseSuccess(JSONObject request, JSONObject response) {
            return defIfNull(containerPluginManager.onMAPIResponseSuccess2(request, response), response);
        }

        @Override
        public ContainerRequestContracts.NetFailInfo onMAPIResponseFail(JSONObject response, ContainerRequestContracts.NetFailInfo failInfo) {
            return defIfNull(containerPluginManager.onMAPIResponseFail2(response, failInfo), failInfo);
        }

        /**
         * def is returned only when data is null; a non-null data, even an empty JSON object,
         * wins.
         */
        private static <DATA> DATA defIfNull(DATA data, DATA def) {
            return null == data ? def : data;
        }
    }

    /**
     * Adapts the container contract's ResponseCallback to IRequestCallback by passing onSuccess
     * and onFail arguments straight through. A null wrapped callback throws only when a plugin
     * answers.
     */
    class ProxyRequestCallback implements ContainerRequestContracts.ResponseCallback {
        private IRequestCallback requestCallback;

        public ProxyRequestCallback(IRequestCallback requestCallback) {
            this.requestCallback = requestCallback;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            requestCallback.onSuccess(jsonObject);
        }

        @Override
        public void onFail(int i, String s) {
            requestCallback.onFail(i, s);
        }
    }
}
