/*
 * Chain-of-responsibility step over a fixed list of MCRequestModuleInterceptor. Each proceed call
 * hands the request to the interceptor at mIndex, along with a new chain set to mIndex + 1, so
 * interceptors run in list order and each decides whether to call proceed again. The method and
 * the original request reach every step unchanged, while getRequest returns whatever the previous
 * step passed in.
 */
package com.meituan.doraemon.api.net.interceptors;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.net.request.IRequestCallback;
import com.meituan.doraemon.api.utils.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class MCRequestModuleInterceptorChain implements MCRequestModuleInterceptor.Chain {

    /**
     * 拦截器列表
     */
    private final List<MCRequestModuleInterceptor> mInterceptors;

    /**
     * 当前第几个拦截器
     */
    private final int mIndex;

    /**
     * request 数据
     */
    private final JSONObject mRequest;
    private final JSONObject mOriginalRequest;

    /**
     * 方法
     */
    private final String mMethod;

    static {
        PaladinResources.record("be7f35575da9bcf11bef36fb119624f9");
    }

    public MCRequestModuleInterceptorChain(String method, List<MCRequestModuleInterceptor> interceptors, int index, JSONObject request, JSONObject originRequest) {
        mInterceptors = interceptors;
        mIndex = index;
        mRequest = request;
        mOriginalRequest = originRequest;
        mMethod = method;
    }

    @Override
    public void proceed(JSONObject newRequest, IRequestCallback callback){
        // Past the last interceptor nothing runs and the callback is not invoked; with two
        // interceptors, the step at index 2 returns here.
        if (mIndex >= mInterceptors.size()) {
            return;
        }

        MCRequestModuleInterceptor interceptor = mInterceptors.get(mIndex);
        // The next step carries newRequest as its current request, so an interceptor that calls
        // proceed with a changed object passes that change on.
        MCRequestModuleInterceptorChain next = new MCRequestModuleInterceptorChain(mMethod, mInterceptors, mIndex + 1, newRequest, mOriginalRequest);
        interceptor.intercept(next, callback);

    }

    @Override
    public JSONObject getRequest() {
        return mRequest;
    }

    @Override
    public JSONObject getOriginalRequest() {
        // 这里返回 deep copy, 防止子模块对 request 数据修改, 导致对元数据修改
        return JsonUtil.cloneJSONObject(mOriginalRequest != null ? mOriginalRequest : mRequest);
    }

    @Override
    public String getMethod() {
        return mMethod;
    }
}
