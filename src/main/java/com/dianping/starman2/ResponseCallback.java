package com.dianping.starman2;

/**
 * Receives the progress of a {@link Call2} run with {@link Call2#enqueue(ResponseCallback)}.
 */
public interface ResponseCallback {
    void onExecuteStart(Call2 call);

    void onResult(Call2 call, Response2 response);
}
