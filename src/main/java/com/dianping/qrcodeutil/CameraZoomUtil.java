/*
 * Derives a camera zoom factor from a scanned code's result points and the scan frame. It returns
 * 0 when the input is missing or the code is already large.
 */
package com.dianping.qrcodeutil;

import android.graphics.Rect;

import com.google.zxing.ResultPoint;
import com.meituan.android.paladin.b;

public class CameraZoomUtil {

    static {
        b.a("598c6a5746fb476609f5d26720ca4c56");
    }

    public static double getZoom(ResultPoint[] resultPoints, Rect frame){
        if(resultPoints == null || resultPoints.length < 3 || frame == null){
            return 0;
        }
        // distance between the first two result points
        double result = ResultPoint.distance(resultPoints[0], resultPoints[1]);
        double ratio = 0.55;
        // Zoom applies only when the first two points are closer than half the frame width, using
        // integer division. For width 800 and distance 200, 200 < 400, so the result is 800 × 0.55
        // / 200 = 2.2.
        if(result < frame.width()/2){
            return frame.width() * ratio / result;
        }else{
            return 0;
        }
    }

}
