/*
 * Calls a @ReactMethod of a native module class by name through reflection and delivers the
 * outcome as an RxJava Observable. Nothing runs until subscription. Each subscription builds a
 * fresh module instance on a new ReactApplicationContext around the weakly held context, finds the
 * method, and invokes it on the subscribing thread. Methods that report through a trailing Promise
 * get one appended that forwards resolve and reject to the subscriber.
 */
package com.meituan.android.mrn.debug.utils;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.Callback;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import rx.Observable;
import rx.Subscriber;

public final class ModuleUtils {

    static {
        b.a("5a13617efe676f1df4c502bfe2fe01aa");
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> invoke(final Context context, final Class<? extends NativeModule> moduleClass, final String methodName, final Object... args) {
        // Only a weak reference is captured, so the Observable does not keep the context alive
        // while it waits for a subscriber.
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                if (moduleClass == null || TextUtils.isEmpty(methodName)) {
                    subscriber.onError(new IllegalArgumentException("参数不能为空"));
                    return;
                }
                try {
                    // The module class needs a public constructor taking a
                    // ReactApplicationContext; otherwise reflection throws and the catch below
                    // reports it through onError.
                    NativeModule nativeModule = moduleClass.getConstructor(ReactApplicationContext
                            .class).newInstance(new ReactApplicationContext(contextWeakReference.get()));
                    // Only the first public method with this name that carries @ReactMethod is
                    // tried, and the loop returns after it whatever the outcome, so other
                    // overloads are never considered. getMethods gives no fixed order.
                    for (Method method : moduleClass.getMethods()) {
                        if (TextUtils.equals(method.getName(), methodName)) {
                            ReactMethod reactMethod = method.getAnnotation(ReactMethod.class);
                            if (reactMethod == null) {
                                continue;
                            }
                            Class[] parameterTypes = method.getParameterTypes();
                            if (parameterTypes == null) {
                                parameterTypes = new Class[0];
                            }
                            Object[] params = args;
                            if (args == null) {
                                params = new Object[0];
                            }

                            Class returnType = method.getReturnType();
                            boolean isRet = !void.class.equals(returnType);
                            // With an exact arity match, the method is called synchronously, and
                            // its return value, or null for void methods, is emitted once before
                            // completion.
                            if (parameterTypes.length == params.length) {
                                Object ret = method.invoke(nativeModule, params);
                                if (isRet) {
                                    subscriber.onNext((T) ret);
                                } else {
                                    subscriber.onNext(null);
                                }
                                subscriber.onCompleted();

                            } else if (parameterTypes.length == params.length + 1 && Promise.class.equals(parameterTypes[parameterTypes.length - 1])) {
                                // the last parameter is a promise: append one bound to the subscriber
                                Object[] paramsPlus = new Object[parameterTypes.length];
                                // Example: getString(key, defaultVal, promise) called with args
                                // ("k", "d") has three parameters against two arguments, so both
                                // are copied and a promise fills the third slot.
                                System.arraycopy(params, 0, paramsPlus, 0, params.length);
                                // The subscriber terminates only when the module calls resolve or
                                // reject. Resolve emits its first argument, reject turns the error
                                // map's message into an Exception, and if reading that map fails,
                                // that failure is emitted instead.
                                paramsPlus[params.length] = new PromiseImpl(new Callback() {
                                    @Override
                                    public void invoke(Object... objects) {
                                        subscriber.onNext((T) objects[0]);
                                        subscriber.onCompleted();
                                    }
                                }, new Callback() {
                                    @Override
                                    public void invoke(Object... objects) {
                                        try {
                                            WritableNativeMap writableNativeMap = (WritableNativeMap) objects[0];
                                            subscriber.onError(new Exception(writableNativeMap.getString("message")));
                                        } catch (Throwable throwable) {
                                            subscriber.onError(throwable);
                                        }
                                    }
                                });
                                method.invoke(nativeModule, paramsPlus);
                            } else {
                                // Any other arity mismatch, such as too many arguments, is
                                // reported as an error carrying the expected last index.
                                subscriber.onError(new ArrayIndexOutOfBoundsException(parameterTypes.length - 1));
                            }
                            return;
                        }
                    }
                    // Reached when no public method with this name has @ReactMethod.
                    subscriber.onError(new NoSuchMethodException(methodName));
                } catch (Throwable e) {
                    // Reflection failures end here, and so do exceptions thrown by the invoked
                    // method, which arrive wrapped in InvocationTargetException.
                    subscriber.onError(e);
                }

            }
        });
    }
}
