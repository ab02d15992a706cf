/*
 * Adapts a blocking Interceptor to the RxInterceptor chain. intercept wraps the interceptor call
 * in Observable.defer, and TransferChain.proceed turns the rest of the Rx chain back into a
 * blocking call by waiting for its first Response.
 */
package com.dianping.nvnetwork;

import com.meituan.android.paladin.b;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 将{@link com.dianping.nvnetwork.Interceptor}包装为{@link com.dianping.nvnetwork.RxInterceptor}
 * 保证之前的{@link Interceptor}正常运行。
 * <p/>
 * 注意，为了保证错误信息的传递和结果的返回，在transfer中会进行异常捕获
 */
public class TransferInterceptor implements RxInterceptor {

    static {
        b.a("5c90d4e8cf0e2949c4c6561e3b2a6f67");
    }

    private Interceptor interceptor;

    public TransferInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public Observable<Response> intercept(RxChain rxChain) {
        final Interceptor.Chain chain = new TransferChain(rxChain);
        // defer delays interceptor.intercept until subscription, and an exception it throws
        // reaches the subscriber as an error.
        Observable<Response> source = Observable.defer(new Func0<Observable<Response>>() {
            @Override
            public Observable<Response> call() {
                return Observable.just(interceptor.intercept(chain));
            }
        });

        // Async requests move to the io scheduler because proceed below blocks its thread until
        // the downstream chain responds. Sync requests run on the subscribing thread.
        if (!rxChain.request().isSync()) {
            source = source.subscribeOn(Schedulers.io());
        }

        return source;
    }

    public class TransferChain implements Interceptor.Chain {

        RxChain rxChain;

        public TransferChain(RxChain rxChain) {
            this.rxChain = rxChain;
        }

        @Override
        public Request request() {
            return rxChain.request();
        }

        @Override
        public Response proceed(Request request) {
            // Downstream errors become a Response with status -170 and the Throwable as its error,
            // so the wrapped interceptor receives a value rather than an exception.
            Observable<Response> source = rxChain.proceed(request)
                    .onErrorReturn(new Func1<Throwable, Response>() {
                        @Override
                        public Response call(Throwable throwable) {
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                            return new Response.Builder().statusCode(-170).error(throwable).build();
                        }
                    });

            // If the chain completes without emitting, the default Response, also with status
            // -170, carries a message string as its error.
            return source.toBlocking().firstOrDefault(new Response.Builder().statusCode(-170).error("inner error TransferChain proceed.").build());
        }
    }
}
