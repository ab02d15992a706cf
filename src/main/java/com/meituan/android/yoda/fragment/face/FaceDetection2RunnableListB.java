/*
 * Runnable that holds a List and a FaceData array but, unlike its siblings, no callback object. On
 * run it passes both, in that order, to the static handleFaceData of FaceDetectionSubFragment2$2.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.yoda.model.FaceData;

import java.util.List;

final /* synthetic */ class FaceDetection2RunnableListB implements Runnable {
    /**
     * This is a raw List, so nothing here checks the element type.
     */
    private final List list;
    private final FaceData[] faceData;

    private FaceDetection2RunnableListB(List list, FaceData[] faceData) {
        this.list = list;
        this.faceData = faceData;
    }

    public static Runnable lambdaFactory$(List list, FaceData[] faceData) {
        return new FaceDetection2RunnableListB(list, faceData);
    }

    @Override
    public void run() {
        FaceDetectionSubFragment2$2.handleFaceData(this.list, this.faceData);
    }
}
