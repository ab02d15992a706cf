package com.meituan.android.paybase.fingerprint.auth.sign.model;

/** A signed fingerprint check: the check's JSON and its signature by the device's key. */
public class AuthJsonResult {

    private final String authJson;
    private final String signature;

    public AuthJsonResult(String authJson, String signature) {
        this.authJson = authJson;
        this.signature = signature;
    }

    public String getAuthJson() {
        return authJson;
    }

    public String getSignature() {
        return signature;
    }
}
