package com.oliveapp.face.livenessdetectionviewsdk.event_interface;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;
import com.oliveapp.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;

import java.util.ArrayList;

/** What the verification tells the screen, step by step. */
public interface ViewUpdateEventHandlerIf {
    void onPrestartSuccess(LivenessDetectionFrames detectionFrames, OliveappFaceInfo faceInfo);

    void onPrestartFail(int failType);

    void onLivenessSuccess(OliveappFaceInfo bestFaceInfo);

    void onLivenessSuccess(LivenessDetectionFrames bestDetectionFrames, OliveappFaceInfo bestFaceInfo);

    void onLivenessFail(int failType, LivenessDetectionFrames detectionFrames);

    void onFrameDetected(int step, int mode, int code, int remainingTime, OliveappFaceInfo faceInfo,
                         ArrayList<Integer> imageQuality);

    void onPrestartFrameDetected(PrestartDetectionFrame detectionFrame, int code, OliveappFaceInfo bestFaceInfo,
                                 ArrayList<Integer> imageQuality);

    void onActionChanged(int step, int mode, int action, int code, OliveappFaceInfo faceInfo);
}
