package com.oliveapp.camerasdk.utils;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

import android.content.Context;

public class CameraUtil {
    public static Context sContext;
}
