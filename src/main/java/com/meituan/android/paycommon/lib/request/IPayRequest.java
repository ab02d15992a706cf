package com.meituan.android.paycommon.lib.request;

/** A pay request that runs where it is called and gives its answer, or throws its failure. */
public interface IPayRequest<T> {
    T execute() throws Exception;
}
