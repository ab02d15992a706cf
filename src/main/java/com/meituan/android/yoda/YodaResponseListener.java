package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * What a caller of the verification hears back for its request code: verified (with the code
 * its server checks), cancelled by the user, or failed.
 */
public interface YodaResponseListener {

    void onYodaResponse(String requestCode, String responseCode);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
