/*
 * Base screen for the verification activities. On creation it applies a configured theme, sets the
 * layout a subclass returns for type 0, turns off automatic page statistics and registers itself
 * as a messenger. It implements CallbackHost with one lifecycle callback slot and a set of
 * messengers that other code can add to, remove from and read. Resume and pause are reported to
 * BehaviorHelper, and restore-state calls are guarded so that a failure is printed rather than
 * thrown.
 */
package com.meituan.android.yoda.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AppCompatActivity;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.callbacks.CallbackHost;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.LifecycleCallback;
import com.meituan.android.yoda.interfaces.Messenger;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;

import java.util.Set;

import org.json.JSONObject;

abstract class BaseActivity extends AppCompatActivity implements CallbackHost, Messenger {

    /**
     * Layout type in use; onCreate sets it to 0 after setting the content view.
     */
    protected int uiType;
    /**
     * Single slot: add replaces any earlier callback, and remove clears the slot whatever callback
     * is passed and returns true.
     */
    protected LifecycleCallback mActivityLifecycleCallback;
    /**
     * Set semantics mean that adding the same messenger twice keeps one entry; 8 is only the
     * starting capacity.
     */
    private Set<Messenger> mActivityMessengers = new ArraySet<>(8);

    /**
     * Returns the layout resource for a UI type; onCreate calls it with 0.
     */
    protected abstract int getContentView(int type);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A failure in the superclass onCreate is printed and creation goes on.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int theme = UiConfigManager.getConfig().getThemeRes();
        // -1 means no theme is configured, so the activity keeps the theme it already has.
        if (theme != -1) {
            try {
                setTheme(theme);
            } catch (Exception ignored) {
            }
        }

        getIntent().getIntExtra("first_type", 0);
        int contentView = getContentView(0);
        setContentView(contentView);
        uiType = 0;

        // disable pd auto ping
        String pageKey = AppUtil.generatePageInfoKey(this);
        Statistics.disablePageIdentify(pageKey);
        Statistics.disableAutoPVPD(pageKey);
        // Registering itself makes this activity part of the set that getMessengers returns.
        this.addMessenger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BehaviorHelper.onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BehaviorHelper.onPagePause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void add(@NonNull LifecycleCallback callback) {
        mActivityLifecycleCallback = callback;
    }

    @Override
    public boolean remove(@NonNull LifecycleCallback callback) {
        mActivityLifecycleCallback = null;
        return true;
    }

    @Override
    public void addMessenger(@NonNull Messenger messenger) {
        mActivityMessengers.add(messenger);
    }

    @Override
    public void removeMessenger(@NonNull Messenger messenger) {
        mActivityMessengers.remove(messenger);
    }

    /**
     * Returns the field itself, not a copy, so calls to addMessenger and removeMessenger show up
     * in the returned set.
     */
    @Override
    public Set<? extends Messenger> getMessengers() {
        return mActivityMessengers;
    }

    @Override
    public void setCountryCode(JSONObject codeArray) {
        // 国家码
    }

    public void setCountryCode(String[] countryCode) {
        // 国家码
    }
}
