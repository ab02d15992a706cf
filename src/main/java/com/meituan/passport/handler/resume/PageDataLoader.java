package com.meituan.passport.handler.resume;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.utils.RxUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Takes a sign-in on to the verification page the service asks for: the service answers PAGE_CODE
 * with the page's ticket as the data; the page data is fetched with it, and the verification page
 * opens with that data, the number, the scene (100 password, 200 code, 600 shared, 700 OAuth or
 * bind) and the caller's extras. With no verification page in the app the refusal goes on.
 */
public class PageDataLoader<T> extends ActivityResumeHandler<T> {

    public static final int PAGE_CODE = 101190;
    public static final String ACTION = "com.meituan.android.intent.action.passport_page_verification";

    private final WeakReference<FragmentActivity> activityRef;
    private final String mobile;
    private final int scene;
    private final String[] extras;

    public PageDataLoader(FragmentActivity activity, String mobile, int scene, String... extras) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
        this.mobile = mobile;
        this.scene = scene;
        this.extras = extras;
    }

    @Override
    public Observable<T> handleApiError(final ApiException error, FragmentActivity activity) {
        if (error.code != PAGE_CODE || TextUtils.isEmpty(error.data)) {
            return Observable.error(error);
        }
        final Intent intent = new Intent(ACTION);
        intent.setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return Observable.error(error);
        }
        @SuppressWarnings("unchecked")
        Observable<YodaResult> pageData = RxUtils.zipWithToken(PageDataFunc.create(error.data));
        return pageData.observeOn(AndroidSchedulers.mainThread())
                .flatMap(result -> {
                    FragmentActivity current = activityRef.get();
                    if (current == null || current.isFinishing()) {
                        return Observable.<T>error(error);
                    }
                    intent.putExtra("ticket", error.data);
                    intent.putExtra("pageData", new Gson().toJson(result == null ? null : result.data));
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("scene", scene);
                    intent.putExtra("extras", extras);
                    current.startActivityForResult(intent, 13);
                    return Observable.<T>empty();
                });
    }
}
