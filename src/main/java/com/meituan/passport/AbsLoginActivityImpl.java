/*
 * Login and phone-binding screens build on this base. On creation it looks up the name of the
 * running process, lists the content providers published for that process name and the app's user
 * ID, and throws if any of them has the library's own passport authority. Back presses go through
 * the parent's back handling, and the login state is cleared only when the activity actually ends
 * up finishing. A successful phone-binding result closes the screen with RESULT_OK.
 */
package com.meituan.passport;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.RestrictTo;

import java.util.List;

/**
 * Base login/binding phone activity
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AbsLoginActivityImpl extends BaseActivity implements ActivityLoginCallback {

    public static final int BIND_PHONE_REQUEST_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkApplicationId(this);
    }

    private void checkApplicationId(Context context) {

        // The process name found for the current PID is passed as the process argument; when it
        // cannot be found it is an empty string.
        List<ProviderInfo> providers = context.getPackageManager().queryContentProviders(getAppNameByPID(context, Process.myPid()), Process.myUid(), 0);
        if (providers == null){
            return;
        }

        // One provider with that authority is enough to abort creation with an unchecked
        // exception.
        for (ProviderInfo providerInfo : providers) {
            if ("com.meituan.passport.passport".equals(providerInfo.authority)) {
                throw new RuntimeException("You haven't configure applicationid in your gradle file");
            }
        }
    }

    private String getAppNameByPID(Context context, int pid){
        try {
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == pid) return processInfo.processName;
            }
        }catch (Exception e){
            return "";
        }

        return "";
    }

    @Override
    public void onBackPressed() {
        finishAndNotify();
    }

    protected void finishAndNotify() {
        super.onBackPressed();
        // If a registered back checker consumed the press, the activity is not finishing and the
        // login state is kept.
        if (isFinishing()) {
            UserCenter.getInstance(this).clearLoginState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the phone-binding request is passed back, and this screen
        // then closes with it; any other result leaves it open.
        if (requestCode == BIND_PHONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
