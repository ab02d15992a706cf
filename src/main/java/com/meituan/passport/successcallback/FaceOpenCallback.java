package com.meituan.passport.successcallback;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The outcome of the face check that turns face sign-in on: passed (with the check's codes),
 * closed by the user, or failed.
 */
public interface FaceOpenCallback<T> {
    void onSuccess(T result);

    void onFailure(String requestCode);

    void onError(String requestCode, Error error);
}
