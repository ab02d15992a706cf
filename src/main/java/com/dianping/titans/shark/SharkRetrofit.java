/*
 * Lazily builds one process-wide Retrofit client whose calls go through the factory registered on
 * Shark and whose bodies are converted with Gson.
 */
package com.dianping.titans.shark;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public final class SharkRetrofit {

    private Retrofit retrofit;

    private volatile static SharkRetrofit instance;

    static {
        b.a("46056a0b1bd55d11f0bb203cfcb99198");
    }

    /**
     * Shark.setFactoryProvider must be called before the first getInstance, because a null
     * provider here throws NullPointerException and no instance is stored.
     */
    private SharkRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example")
                .callFactory(Shark.getFactoryProvider().getCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static SharkRetrofit getInstance() {
        if (instance == null) {
            // Double-checked locking: the outer check skips the lock once built, the inner check
            // stops two waiting threads from both constructing, and volatile publishes the
            // finished object.
            synchronized (SharkRetrofit.class) {
                if (instance == null) {
                    instance = new SharkRetrofit();
                }
            }
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

}
