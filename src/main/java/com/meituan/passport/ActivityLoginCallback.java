package com.meituan.passport;

/**
 * What a passport sign-in or phone-binding screen is to the sign-in flow (AbsLoginActivityImpl, the base such
 * screens extend, is one); the flow asks nothing of it beyond being that screen.
 */
public interface ActivityLoginCallback {
}
