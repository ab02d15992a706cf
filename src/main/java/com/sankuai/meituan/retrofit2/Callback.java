package com.sankuai.meituan.retrofit2;

/**
 * Told the outcome of Call.enqueue: a response (successful or not) or a failure.
 */
public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
