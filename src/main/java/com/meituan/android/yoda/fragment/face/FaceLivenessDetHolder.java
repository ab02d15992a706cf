/*
 * Process-wide singleton holding one FaceLivenessDet, created together with the holder. Every
 * getInstance().getFaceLivenessDet() call therefore returns the same detector object.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.facedetection.algo.FaceLivenessDet;

public class FaceLivenessDetHolder {
    private static final FaceLivenessDetHolder sInstance;
    private FaceLivenessDet faceLivenessDet = new FaceLivenessDet();

    static {
        com.meituan.android.paladin.b.a("fd0c9bd8abfcdd17520600dc20a4ec81");
        // The instance is built during class initialisation, after the preceding call, so
        // getInstance never returns null and needs no locking.
        sInstance = new FaceLivenessDetHolder();
    }

    public FaceLivenessDet getFaceLivenessDet() {
        return this.faceLivenessDet;
    }

    public static FaceLivenessDetHolder getInstance() {
        return sInstance;
    }

    private FaceLivenessDetHolder() {
    }
}
