/*
 * Subclass of FaceDetectionFragment whose only change is reporting type 109.
 */
package com.meituan.android.yoda.fragment;

public class FaceDetectionFragment2 extends FaceDetectionFragment {

    static {
        com.meituan.android.paladin.b.a("cca500b08eea31df7000666279d978e2");
    }


    @Override
    int getType() {
        return 109;
    }
}
