package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

/** The facial actions, and the name of each one's spoken hint. */
public class FacialActionType {
    public static String getStringResourceName(int action) {
        return "oliveapp_step_hint_" + action;
    }
}
