package com.dianping.nvnetwork;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The NV network's request service over RxNVNetworkService (cache, then the interceptors, then
 * the network): the network mock comes first when enabled, then the Rx interceptors, then the
 * plain interceptors, in the order added. exec(Request) gives the response as an Observable;
 * exec(Request, handler) calls the handler back on the main thread (finish for a successful
 * response, failed otherwise) unless the request is aborted first.
 */
public class NVDefaultNetworkService implements NVNetworkService {

    private final Context context;
    private final RxNVNetworkService service;
    private final Map<Request, Subscription> running = new ConcurrentHashMap<>();

    public NVDefaultNetworkService(Context context) {
        this(new Builder(context));
    }

    NVDefaultNetworkService(Builder builder) {
        this.context = builder.context;
        List<RxInterceptor> all = new ArrayList<>();
        if (builder.enableMock) {
            all.add(RxNVNetworkMockInterceptor.instance());
        }
        all.addAll(builder.rxInterceptors);
        for (Interceptor interceptor : builder.interceptors) {
            all.add(new TransferInterceptor(interceptor));
        }
        this.service = new RxNVNetworkService.Builder(builder.context)
                .addInterceptor(all)
                .disableStatistics(builder.disableStatistics)
                .build();
    }

    public Context context() {
        return context;
    }

    public Observable<Response> exec(Request request) {
        return service.exec(request).subscribeOn(Schedulers.io());
    }

    public void exec(final Request request, final RequestHandler handler) {
        if (handler != null) {
            handler.onRequestStart(request);
        }
        Subscriber<Response> s = new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (running.remove(request) != null && handler != null) {
                            handler.onRequestFailed(request, new Response.Builder().statusCode(-100).error(e).build());
                        }
                    }

                    @Override
                    public void onNext(Response response) {
                        if (running.remove(request) == null || handler == null) {
                            return;
                        }
                        if (response.isSuccess()) {
                            handler.onRequestFinish(request, response);
                        } else {
                            handler.onRequestFailed(request, response);
                        }
                    }
                };
        running.put(request, s);
        exec(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    public Response execSync(Request request) {
        return service.exec(request.newBuilder().isSync(true).build()).toBlocking().first();
    }

    public void abort(Request request) {
        Subscription s = running.remove(request);
        if (s != null) {
            s.unsubscribe();
        }
    }

    public static class Builder {
        final Context context;
        final List<RxInterceptor> rxInterceptors = new ArrayList<>();
        final List<Interceptor> interceptors = new ArrayList<>();
        boolean enableMock;
        boolean disableStatistics;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addRxInterceptor(RxInterceptor interceptor) {
            rxInterceptors.add(interceptor);
            return this;
        }

        /** Lets the network mock setting (NVAppMockManager) send requests to the mock server. */
        public Builder enableMock(boolean enable) {
            this.enableMock = enable;
            return this;
        }

        /**
         * The settings the service follows. There is one set for the process (NVGlobalConfig), which
         * every service reads, so this names it and changes nothing.
         */
        public Builder config(NVGlobalConfig config) {
            return this;
        }

        public Builder disableStatistics(boolean disable) {
            this.disableStatistics = disable;
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
