package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the statistics SDK's AppCompat hook: the delegate of an activity whose views the
 * SDK would track. The stand-in hands out the support library's own delegate.
 */
public class GAAppCompatUtil {
    public static AppCompatDelegate create(Activity activity, AppCompatCallback callback) {
        return AppCompatDelegate.create(activity, callback);
    }
}
