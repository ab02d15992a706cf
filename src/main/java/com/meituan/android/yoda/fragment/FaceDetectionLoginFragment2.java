/*
 * Subclass of FaceDetectionLoginFragment whose only change is reporting type 109, the same value
 * as FaceDetectionFragment2.
 */
package com.meituan.android.yoda.fragment;

public class FaceDetectionLoginFragment2 extends FaceDetectionLoginFragment {
    static {
        com.meituan.android.paladin.b.a("5b6cd226321e37d01f9f54df3e5631b0");
    }

    @Override
    int getType() {
        return 109;
    }
}
