package com.meituan.android.paybase.retrofit;

/** Hears a pay base request, by the request code it was created with. */
public interface RequestCallback {

    void onRequestSucc(int requestCode, Object data);

    void onRequestException(int requestCode, Exception exception);

    void onRequestFinal(int requestCode);

    void onRequestStart(int requestCode);
}
