/*
 * Recovers a failed User request by opening a bind-phone screen inside the app. That screen
 * receives the ticket found in the error's JSON data, plus oauthType and currentPage when they
 * were given.
 */
package com.meituan.passport.handler.resume;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.CrashMonitor;
import com.meituan.passport.pojo.User;

public class BindPhoneResumeHandler extends ActivityResumeHandler<User> {

    private String oauthType;
    private String currentPage;

    static {
        PaladinResources.register("e4f00d46bd7516defd2ddd28b79b3008");
    }

    public BindPhoneResumeHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * oauthType and currentPage are only forwarded as intent extras; the one-argument constructor
     * leaves them null.
     */
    public BindPhoneResumeHandler(FragmentActivity activity, String oauthType, String currentPage) {
        this(activity);
        this.oauthType = oauthType;
        this.currentPage = currentPage;
    }

    @Override
    public rx.Observable<User> handleApiError(ApiException error, FragmentActivity activity) {
        // 101155: the account has to bind a phone; open the bind-phone page with the returned ticket
        if (error.code == 101155 && !TextUtils.isEmpty(error.data)) {
            CrashMonitor.getInstance().report(error);
            // error.data must parse as a JSON object. Malformed text or a non-object value throws
            // here, so the error return below is never reached.
            JsonObject data = new JsonParser().parse(error.data).getAsJsonObject();
            if (data.has("ticket")) {
                String ticket = data.get("ticket").getAsString();
                if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(ticket)) {
                    Intent intent = new Intent("com.meituan.android.intent.action.passport_bind_phone");
                    // Limiting the intent to the app's own package and checking resolveActivity
                    // avoids ActivityNotFoundException. If nothing handles the action, the
                    // original error is re-emitted.
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("oauthType", oauthType);
                    intent.putExtra("currentPage", currentPage);
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        // The screen's outcome comes back to the activity's onActivityResult under
                        // request code 11. The stream itself completes empty, with no User and no
                        // error.
                        activity.startActivityForResult(intent, 11);
                        return rx.Observable.empty();
                    }
                }
            }
        }
        return rx.Observable.error(error);
    }

}
