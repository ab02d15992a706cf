package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK (absent here): told how the synthesizer started (0 is success). */
public interface InitListener {
    void onInit(int code);
}
