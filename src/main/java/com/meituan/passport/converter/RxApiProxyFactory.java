/*
 * Creates the Retrofit implementation of an API interface and puts a dynamic proxy in front of it.
 * Each call is forwarded to the real implementation. Only Observable results are rebuilt, so that
 * items and completion pass straight through while each error is mapped before it reaches the
 * subscriber.
 */
package com.meituan.passport.converter;

import com.meituan.passport.handler.exception.ErrorHandler;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Wraps a Retrofit API so that errors of the returned Observables pass through the ErrorHandler.
 */
public class RxApiProxyFactory {

    static {
        com.meituan.android.paladin.b.a("a1c71e3cbaa1f7116f87ccd3c9034f3f");
    }

    public static RxApiProxyFactory of(Retrofit retrofit){
        return new RxApiProxyFactory(retrofit);
    }

    private Retrofit retrofit;

    /**
     * Read when an error arrives, not when the proxy is built, so setErrorHandler also affects
     * proxies created earlier by this factory.
     */
    private ErrorHandler errorHandler = ErrorHandler.DEFAULT;

    public RxApiProxyFactory(Retrofit retrofit){
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> apiClass) {
        final T api = retrofit.create(apiClass);
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class[]{apiClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                Object result = method.invoke(api, args);
                if (result instanceof Observable) {
                    // The wrapping defers work: the underlying Observable is subscribed once for
                    // each subscriber of the returned one.
                    return Observable.create(subscriber -> subscribe(result, subscriber));
                }
                return result;
            }

            void subscribe(Object obj, Subscriber subscriber) {
                // Skips subscribing entirely if the subscriber has already unsubscribed by the
                // time this runs.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                Observable observable = ((Observable) obj);
                Action1 onNext = subscriber::onNext;
                Action1 onError = new Action1() {
                    @Override
                    public void call(Object o) {
                        report((Throwable) o);
                    }

                    public void report(Throwable e){
                        try {
                            // An OnErrorNotImplementedException thrown while delivering the mapped
                            // error is swallowed here.
                            subscriber.onError(errorHandler.handleError(e));
                        }catch (OnErrorNotImplementedException ee)
                        {}
                    }
                };
                Action0 onCompleted = subscriber::onCompleted;
                // Adding the inner subscription to the subscriber means unsubscribing from the
                // returned Observable also unsubscribes from the API call's Observable.
                subscriber.add(observable.subscribe(onNext, onError, onCompleted));
            }
        });
    }

    public RxApiProxyFactory setErrorHandler(ErrorHandler errorHandler){
        this.errorHandler = errorHandler;
        return this;
    }

}
