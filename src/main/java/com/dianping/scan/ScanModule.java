/*
 * Exposes one method to React Native JavaScript that opens the passport SDK's app scan screen. It
 * registers under the string in MODULE_NAME rather than the class name.
 */
package com.dianping.scan;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;

@ReactModule(name = ScanModule.MODULE_NAME)
public class ScanModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript looks the module up by this string. getName returns it and the annotation repeats
     * it, so both must stay in sync if it changes.
     */
    public static final String MODULE_NAME = "MTAAccountModule";

    static {
        b.a("d731e6c1efcdfc25c8ad6481f418c639");
    }

    /**
     * Kept so that scanLogin can pass a context to the SDK on any later call.
     */
    private ReactApplicationContext reactContext;

    public ScanModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void scanLogin() {
        // Passes the application context held since construction, not an activity, so the screen
        // starts in a new task.
        EPassportSDK.getInstance().startAppScanActivity(reactContext, android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
