/*
 * Runs a list of interceptors in order, then hands the params to a final processor. Each proceed
 * builds a chain one index further that carries the given params and gives it to the interceptor
 * at the current index. All chains share the same list and real processor.
 */
package com.meituan.android.mrn.network;

import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.paladin.b;

import java.util.List;

import org.json.JSONObject;

public class MRNRequestModuleInterceptorChain implements MRNRequestModuleInterceptor.Chain {

    private final MRNRequestModuleInterceptor.Processor mRealProcessor;
    private final List<MRNRequestModuleInterceptor> mInterceptors;
    private final JSONObject mRequest;
    private final int mIndex;
    private final String mMethod;

    static {
        b.a("f2f8bb6a77864fbb9dd74c56390ec797");
    }

    public MRNRequestModuleInterceptorChain(MRNRequestModuleInterceptor.Processor realProcessor,
                                            String method,
                                            List<MRNRequestModuleInterceptor> interceptors,
                                            int index,
                                            JSONObject request) {
        mRealProcessor = realProcessor;
        mInterceptors = interceptors;
        mIndex = index;
        mRequest = request;
        mMethod = method;
    }

    @Override
    public void proceed(JSONObject newOptions, MRNModuleCallback callback) {
        proceedInternal(newOptions, callback);
    }

    private void proceedInternal(
            JSONObject params,
            MRNModuleCallback callback) {

        // With two interceptors, a chain at index 2 is past the end, so the params go straight to
        // the real processor. An empty list does this at index 0.
        if (mIndex >= mInterceptors.size()) {
            mRealProcessor.proceed(params, callback);
            return;
        }

        // The next chain stores params as its request, so that interceptor sees the params passed
        // here, not this chain's request.
        MRNRequestModuleInterceptor.Chain chain = new MRNRequestModuleInterceptorChain(
                mRealProcessor,
                mMethod,
                mInterceptors,
                mIndex + 1,
                params);
        mInterceptors.get(mIndex).intercept(chain, callback);
    }

    public JSONObject getRequest() {
        return mRequest;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }
}
