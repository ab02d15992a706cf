package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * One HTTP exchange on a network stack; Factory makes one for each request.
 */
public interface RawCall {
    Request request();

    RawResponse execute() throws IOException;

    void cancel();

    interface Factory {
        RawCall get(Request request);
    }
}
