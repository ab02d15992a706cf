package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

/*
 * Stand-in for the YITU (Oliveapp) face liveness SDK, a vendor SDK that cannot be had: the camera
 * module shows no preview and the verification controller refuses to start (its detector engine is
 * absent), so the loan's face check runs to its failure path.
 */

import java.util.List;

/** How many actions of which kinds, passes and failures, and the time the check takes. */
public class LivenessDetectorConfig {
    public int totalActions;
    public List<Integer> candidateActionList;
    public int actionOrderSeed;
    public int minPass;
    public int maxFail;
    public int timeoutMs;

    public void validate() throws Exception {
        if (totalActions < 1 || candidateActionList == null || candidateActionList.size() < totalActions) {
            throw new Exception("too few candidate actions");
        }
        if (minPass < 1 || minPass > totalActions || maxFail < 0 || timeoutMs <= 0) {
            throw new Exception("pass, fail or time out of range");
        }
    }
}
