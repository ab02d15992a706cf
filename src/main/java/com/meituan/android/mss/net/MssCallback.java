/*
 * Turns Retrofit callbacks into two outcomes: onSuccess for status 200, 204, 205 or 206, and
 * onError for everything else.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.net.error.ErrorInfo;
import com.meituan.android.mss.net.error.ResponseErrorParser;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

public abstract class MssCallback<T> implements Callback<T> {

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // Any other code, 201 included, goes to onError with a parser over the response and no
        // ErrorInfo.
        if (response.code() == 200 || response.code() == 204 || response.code() == 205 || response.code() == 206) {
            onSuccess(response);
        } else {
            onError(null, new ResponseErrorParser(response));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable throwable) {
        // Transport failures pass 0 and the throwable with no parser, so in both paths exactly one
        // onError argument is non-null.
        onError(new ErrorInfo(0, throwable), null);
    }

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(ErrorInfo networkResponse, ResponseErrorParser mssErrorResponse);
}
