package com.oliveapp.face.livenessdetectionviewsdk.verification_controller;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

public interface VerificationControllerIf {
    void SetFaceLocation(float xPercent, float yPercent, float widthPercent, float heightPercent);

    int getCurrentStep();

    void nextVerificationStep() throws Exception;

    void enterLivenessDetection();

    LivenessDetectionFrames getLivenessDetectionPackage();

    void uninit();
}
