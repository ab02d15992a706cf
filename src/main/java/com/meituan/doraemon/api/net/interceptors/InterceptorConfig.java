/*
 * Collects retrofit2 interceptors through chainable setters. Each call with true appends one more
 * interceptor, so the order of calls is the order of the list and calling a setter twice adds it
 * twice.
 */
package com.meituan.doraemon.api.net.interceptors;

import com.meituan.android.common.candy.MtRetrofitInterceptor;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.ArrayList;
import java.util.List;

public class InterceptorConfig {
    private List<Interceptor> mInterceptorList = new ArrayList<>();

    static {
        PaladinResources.record("4c65ae13c2398e5448a0c9eb64d467c3");
    }

    public InterceptorConfig setUserIdentification(boolean isAdd) {
        // Skipped when MCEnviroment.getAppCatId() returns 22, even if isAdd is true.
        if (isAdd && MCEnviroment.getAppCatId() != 22) {
            mInterceptorList.add(new MTGuardInterceptor());
        }
        return this;
    }

    public InterceptorConfig setRequestSignature(boolean isAdd) {
        if (isAdd) {
            mInterceptorList.add(new MtRetrofitInterceptor(APIEnviroment.getInstance().getAppContext()));
        }
        return this;
    }

    /**
     * Returns the internal list itself, so changes to it affect this config.
     */
    public List<Interceptor> getInterceptorList() {
        return mInterceptorList;
    }
}
