/*
 * Activity base that replaces the AppCompat delegate with one from GAAppCompatUtil. The delegate
 * is created on the first getDelegate call and returned on every later call, so all lifecycle
 * routing uses one instance.
 */
package com.dianping.judas;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.GAAppCompatUtil;

import com.meituan.android.paladin.b;

public class GAAppCompatActivity extends AppCompatActivity{
    private AppCompatDelegate mDelegate;

    static {
        b.a("6cd2edcb53e06523196c07e9547f7448");
    }

    @Override
    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = GAAppCompatUtil.create(this, this);
        }
        return mDelegate;
    }
}
