package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK (absent here): told how a call to the QQ app ended.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
