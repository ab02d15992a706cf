package com.meituan.passport.pojo.response;

/**
 * The passport service's answer to turning face sign-in on (FaceOpenService hands it to its
 * callback as it came).
 */
public class FaceOpenResult {
}
