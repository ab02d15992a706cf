package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

/** The frames a passed check sends for comparison. */
public class LivenessDetectionFrames {
    public byte[] verificationData;
}
