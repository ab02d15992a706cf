package com.meituan.android.common.unionid;

/**
 * Receives the union id once it is known.
 */
public interface IUnionIdCallback {

    void onCall(String unionId);
}
