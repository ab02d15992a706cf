package com.meituan.android.mrn.component.alert;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.dialog.DialogModule;

/**
 * MRN's alert module for debug pages (JS NativeModules.AlertModule): React Native's dialog module
 * (an alert with a title, a message and up to three buttons, its callback told which button was
 * pressed) under MRN's own name, so a page that also has React Native's dialog module keeps both.
 */
public class AlertModule extends DialogModule {

    public static final String NAME = "AlertModule";

    public AlertModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
