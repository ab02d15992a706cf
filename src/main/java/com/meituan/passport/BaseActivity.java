/*
 * Base activity for the passport screens: it applies the library theme, registers crash monitoring
 * and initialises the service locator before anything else. It then gives each instance an
 * argument map held in a process-wide pool under the activity's hash code. The key is saved in the
 * instance state so a recreated instance can take over the entry, and finish drops it. Back
 * presses first go through a registry of checkers, and subclasses hook in through initVariables
 * and initViews, which run after the framework's onCreate.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AppCompatActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.base.argument.ArgumentHolder;
import com.meituan.passport.base.argument.ArgumentMap;
import com.meituan.passport.base.argument.ArgumentPool;
import com.meituan.passport.base.argument.ArgumentSource;
import com.meituan.passport.exception.monitor.CrashMonitor;
import com.meituan.passport.service.ServiceLocator;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BaseActivity extends AppCompatActivity implements ArgumentSource {
    private ConditionRegistry backClickCompat;

    private ArgumentHolder argumentsCompat;
    Bundle bundle;

    static {
        PaladinResources.init("d9b3621eb8778ae277d8b76a334b0b18");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the framework builds
        // the window and views.
        setTheme();
        CrashMonitor.register(this);
        ServiceLocator.getInstance().init(this.getApplicationContext());
        int key = this.hashCode();
        // A recreated activity gets a new hash code, so the key saved by onSaveInstanceState, say
        // 12345, is passed with the new one, say 67890, to rename before the pool is queried under
        // 67890.
        if (savedInstanceState != null && savedInstanceState.get("hashCode") != null) {
            int oldKey = savedInstanceState.getInt("hashCode", key);
            ArgumentPool.getInstance().rename(Integer.toString(oldKey), Integer.toString(this.hashCode()));
        }
        argumentsCompat = new ArgumentHolder(this.getClass().getName());
        argumentsCompat.setValues(ArgumentPool.getInstance().getOrCreate(Integer.toString(this.hashCode())));
        backClickCompat = new ConditionRegistry();
        if (getIntent() != null) {
            // Stays null when there is no launch intent, and getExtras can also leave it null.
            bundle = getIntent().getExtras();
        }
        super.onCreate(savedInstanceState);
        initVariables(savedInstanceState);
        initViews(savedInstanceState);
        configContextConfiguration(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable e) {
        }
    }

    protected void setTheme() {
        this.setTheme(R.style.PassportTheme);
    }

    public void addToBackList(Object owner, ConditionRegistry.Checker checker) {
        backClickCompat.registerChecker(owner, checker);
    }

    @Override
    public void onBackPressed() {
        // check reports whether a registered checker handled the press; only when none did does
        // the framework's default back handling run.
        boolean backHandled = backClickCompat.check();
        if (!backHandled) {
            super.onBackPressed();
        }
    }

    public void onResume(Object owner) {
        backClickCompat.setOwner(owner);
    }

    protected void initViews(Bundle savedInstanceState) {

    }

    protected void initVariables(Bundle savedInstanceState) {

    }

    public void finishDelay() {
        // The Handler is bound to the calling thread's looper, and the finisher runs one second
        // later.
        new Handler().postDelayed(DelayedFinisher.create(this), 1000);
    }

    @Override
    public <T> T getArgument(String key) {
        return argumentsCompat.getArgument(key);
    }

    public <T> T getArgument(String key, T defaultValue) {
        return argumentsCompat.getArgumentOrDefault(key, defaultValue);
    }

    public ArgumentMap getArgument() {
        return argumentsCompat.getValues();
    }

    public void putArgument(String key, Object object) {
        argumentsCompat.putArgument(key, object);
    }

    @Override
    public void finish() {
        // Removing the pool entry here stops a finished activity from leaving its argument map in
        // the pool; a recreated instance keeps it through the saved key instead.
        ArgumentPool.getInstance().remove(Integer.toString(this.hashCode()));
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("hashCode", this.hashCode());
        super.onSaveInstanceState(outState);
    }

    public void removeArgument(String key) {
        argumentsCompat.removeArgument(key);
    }

    public boolean hasArgument(String key) {
        return argumentsCompat.hasArgument(key);
    }

    // Forces the default font scale so system font size settings don't affect layouts
    private void configContextConfiguration(Context context) {
        try {
            Resources res = context.getResources();
            Configuration configuration = res.getConfiguration();
            // Only a scale other than 1.0, for example 1.3 from a large system font, triggers the
            // update; any failure while updating is ignored.
            if (configuration.fontScale != 1.0F) {
                configuration.fontScale = 1.0F;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        } catch (Throwable e) {
        }
    }
}
