/*
 * A response handler that only logs: non-200 status codes at info level under the "MTGuard" tag,
 * and transport errors through DFPLog.error.
 */
package com.meituan.android.common.utils.mtguard.network;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class EmptyResponseParser implements IResponseParser {
    private final String TAG = "MTGuard";

    public EmptyResponseParser() {
    }

    @Override
    public boolean onResponse(Response response) {
        // Only a null response gives false; any non-null one returns true, even with a non-200
        // code.
        if (response == null) {
            return false;
        } else {
            int code = response.code();
            if (200 != code) {
                DFPLog.info("MTGuard", "response code = " + code);
            }

            return true;
        }
    }

    @Override
    public boolean onError(Call call, IOException e) {
        // Always returns false after logging the exception.
        DFPLog.error(e);
        return false;
    }

    static {
        b.a("1f50c28af317ef7f1ff04ee65cf8e778");
    }
}
