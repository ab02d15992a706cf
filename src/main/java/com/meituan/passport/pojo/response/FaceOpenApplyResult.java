package com.meituan.passport.pojo.response;

/**
 * The service's answer to a face sign-in application: the request code of the face check to run.
 */
public class FaceOpenApplyResult {
    public String requestCode;
    public String action;
}
