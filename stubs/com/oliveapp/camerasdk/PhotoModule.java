package com.oliveapp.camerasdk;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.oliveapp.face.livenessdetectionviewsdk.verification_controller.VerificationControllerIf;

/** The front camera's preview: none here, so no frame reaches the controller. */
public class PhotoModule {
    private VerificationControllerIf callback;

    public void init(Activity activity, View previewView) {
    }

    public void setPlaneMode(boolean plane, boolean mirror) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        callback = null;
    }

    public void setPreviewDataCallback(VerificationControllerIf callback, Handler handler) {
        if (callback == null) {
            throw new NullPointerException("callback");
        }
        this.callback = callback;
    }
}
