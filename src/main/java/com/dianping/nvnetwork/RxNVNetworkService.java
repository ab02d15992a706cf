/*
 * Serves requests through an Rx pipeline. exec first adjusts the request with
 * CompatibleRequestUtil, then returns an Observable whose subscription runs OnSubscribeWithCache
 * with the fork HTTP service, this service's own cache service, the interceptor list and the
 * statistics flag. Configuration comes from the nested Builder, which gathers interceptors in the
 * order they are added.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.cache.RxDPNetworkCacheService;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.util.CompatibleRequestUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 网络库融合缓存服务类，对外网络接口。
 */
public class RxNVNetworkService implements RxHttpService {

    static {
        b.a("c29d90e85be0d029339701a5b848a47a");
    }

    private final List<RxInterceptor> interceptors;
    private RxForkHttpService forkHttpService;
    private RxDPNetworkCacheService cacheService;
    private Context context;
    private boolean disableStatistics;

    public RxNVNetworkService(Context context) {
        this(new Builder(context));
    }

    public RxNVNetworkService(Builder builder) {
        context = builder.context;
        // Keeps the Builder's list itself, not a copy, so interceptors added to the Builder after
        // build() are seen by this service too.
        interceptors = builder.interceptors;
        disableStatistics = builder.disableStatistics;
        // The fork service comes from RxForkHttpService.instance, while each RxNVNetworkService
        // creates its own RxDPNetworkCacheService, which cacheService() exposes.
        forkHttpService = RxForkHttpService.instance(context);
        cacheService = new RxDPNetworkCacheService(context);
    }

    /**
     * request 统一封装处理 返回 observable 流，监听response
     *
     * @param request 请求
     * @return 响应的observable流
     */
    @Override
    public Observable<Response> exec(Request request) {
        //兼容老业务
        CompatibleRequestUtil.revise(request);
        // The request is revised at once, during exec. Observable.create runs OnSubscribeWithCache
        // only on subscription, and again for each subscriber.
        return Observable.create(new OnSubscribeWithCache(request, forkHttpService, cacheService, interceptors, disableStatistics));
    }

    public RxCacheService cacheService() {
        return cacheService;
    }

    public static final class Builder {
        final List<RxInterceptor> interceptors = new ArrayList<>();
        boolean disableStatistics;
        Context context;

        public Builder(Context context) {
            // Only the application context is kept, so the service does not hold a shorter-lived
            // context such as an Activity. A null context fails here with NullPointerException.
            this.context = context.getApplicationContext();
        }

        /**
         * 增加拦截器
         * <p>
         * 拦截器可拦截请求和请求的返回
         *
         * @param interceptor 拦截器
         * @return build对象
         */
        public Builder addInterceptor(RxInterceptor interceptor) {
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        /**
         * 增加拦截器
         * <p>
         * 拦截器可拦截请求和请求的返回
         *
         * @param interceptor 拦截器
         * @return build对象
         */
        public Builder addInterceptor(List<RxInterceptor> interceptor) {
            // A null list is ignored, but its elements are added as they are, without the per-item
            // null check that the single-interceptor form makes.
            if (interceptor != null) {
                interceptors.addAll(interceptor);
            }
            return this;
        }

        /**
         * 统计监控信息
         * <p>
         * 关闭或者开启统计监控信息，默认开启
         *
         * @param status 状态
         * @return build对象
         */
        public Builder disableStatistics(boolean status) {
            disableStatistics = status;
            return this;
        }

        /**
         * 创建对象
         * @return 对象
         */
        public RxNVNetworkService build(){
            return new RxNVNetworkService(this);
        }
    }
}
