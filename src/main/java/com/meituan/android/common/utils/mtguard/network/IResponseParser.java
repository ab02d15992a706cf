package com.meituan.android.common.utils.mtguard.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the answer to a guard report: true when the report counts as delivered.
 */
public interface IResponseParser {
    boolean onResponse(Response response);

    boolean onError(Call call, IOException e);
}
