package com.oliveapp.face.livenessdetectionviewsdk.verification_controller;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

import android.app.Activity;
import android.os.Handler;

import com.oliveapp.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.IIndependentLivenessStatusListener;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;

/**
 * Makes the verification controller. Its detector engine (a native library and model) is absent,
 * so each controller tells the screen, on the handler, that it could not be initialised, and
 * refuses every step.
 */
public class VerificationControllerFactory {
    public enum VCType {
        WITH_PRESTART, WITHOUT_PRESTART
    }

    public static VerificationControllerIf createVerificationController(VCType type, Activity activity,
            ImageProcessParameter imageParameter, LivenessDetectorConfig config,
            final ViewUpdateEventHandlerIf events, Handler handler) {
        final UnsupportedOperationException refused =
                new UnsupportedOperationException("the face liveness engine is not available");
        if (events instanceof IIndependentLivenessStatusListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IIndependentLivenessStatusListener) events).onInitializeFail(refused);
                }
            });
        }
        return new VerificationControllerIf() {
            @Override
            public void SetFaceLocation(float xPercent, float yPercent, float widthPercent, float heightPercent) {
            }

            @Override
            public int getCurrentStep() {
                return 0;
            }

            @Override
            public void nextVerificationStep() {
                throw refused;
            }

            @Override
            public void enterLivenessDetection() {
                throw refused;
            }

            @Override
            public LivenessDetectionFrames getLivenessDetectionPackage() {
                return null;
            }

            @Override
            public void uninit() {
            }
        };
    }
}
