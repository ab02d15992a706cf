package com.meituan.passport.handler.resume;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.CrashMonitor;

import rx.Observable;

/**
 * Sends a sign-in the service holds back for an identity check (a number given out again to a new
 * owner: codes 101202, 101203, 101211, with the check's ticket in the data) to the app's identity
 * verification page, with the number, country code, sign-in type and the carrier values the page
 * signs in with. With no such page in the app (or no ticket) the refusal goes on.
 */
public class VerifyResumeHandler<T> extends ActivityResumeHandler<T> {

    public static final String ACTION = "com.meituan.android.intent.action.passport_identify_verification";

    private final String mobile;
    private final String countryCode;
    private final String type;
    private final String first;
    private final String second;

    public VerifyResumeHandler(FragmentActivity activity) {
        this(activity, "", "", "", null);
    }

    public VerifyResumeHandler(FragmentActivity activity, String mobile, String countryCode, String type,
                               SuccessCallback<T> callback) {
        this(activity, mobile, countryCode, type, "", "", callback);
    }

    /** callback is the sign-in's own: the page signs in itself and answers the screen. */
    public VerifyResumeHandler(FragmentActivity activity, String mobile, String countryCode, String type,
                               String first, String second, SuccessCallback<T> callback) {
        super(activity);
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.type = type;
        this.first = first;
        this.second = second;
    }

    protected boolean handles(int code) {
        return code == 101202 || code == 101203 || code == 101211;
    }

    @Override
    public Observable<T> handleApiError(ApiException error, FragmentActivity activity) {
        if (!handles(error.code) || TextUtils.isEmpty(error.data) || activity.isFinishing()) {
            return Observable.error(error);
        }
        JsonObject data;
        try {
            data = new JsonParser().parse(error.data).getAsJsonObject();
        } catch (RuntimeException e) {
            return Observable.error(error);
        }
        if (!data.has("ticket")) {
            return Observable.error(error);
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("ticket", data.get("ticket").getAsString());
        intent.putExtra("mobile", mobile);
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("type", type);
        intent.putExtra("code", error.code);
        intent.putExtra("first", first);
        intent.putExtra("second", second);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return Observable.error(error);
        }
        CrashMonitor.getInstance().report(error);
        activity.startActivityForResult(intent, 12);
        return Observable.empty();
    }
}
